// Stand-in for the host.
package org.prinevik.apps.form.model;

import java.util.HashMap;
import java.util.Map;

public class FormData {
	private String primaryKeyValue;
	private final Map<String, String> requestParameters = new HashMap<String, String>();

	public String getPrimaryKeyValue() {
		return primaryKeyValue;
	}

	public void setPrimaryKeyValue(String primaryKeyValue) {
		this.primaryKeyValue = primaryKeyValue;
	}

	public String getRequestParameter(String name) {
		return requestParameters.get(name);
	}

	public void setRequestParameter(String name, String value) {
		requestParameters.put(name, value);
	}
}
