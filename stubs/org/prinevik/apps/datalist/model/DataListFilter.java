// Stand-in for the host.
package org.prinevik.apps.datalist.model;

public class DataListFilter {
	private String name;

	public String getName() {
		return name;
	}
}
