// Stand-in for the host.
package org.prinevik.apps.datalist.model;

import java.util.Map;

public class DataList {
	private final Map<String, String> params;
	private DataListFilter[] filters;

	public DataList(Map<String, String> params) {
		this.params = params;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public Object getDataListParam(String name) {
		return params.get(name);
	}

	public String getDataListParamString(String name) {
		return params.get(name);
	}

	public DataListFilter[] getFilters() {
		return filters;
	}
}
