// Stand-in for the host.
package org.prinevik.apps.datalist.model;

public class DataListActionResult {
	public static final String TYPE_REDIRECT = "REDIRECT";
	private String type;
	private String url;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
