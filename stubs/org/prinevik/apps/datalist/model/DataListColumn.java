// Stand-in for the host.
package org.prinevik.apps.datalist.model;

public class DataListColumn {
	private final String name;

	public DataListColumn(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
