// Stand-in for the host.
package org.prinevik.apps.datalist.service;

import java.util.Map;

public class DataListService {

	public static Object evaluateColumnValueFromRow(Object row, String columnName) {
		return row instanceof Map ? ((Map) row).get(columnName) : null;
	}
}
