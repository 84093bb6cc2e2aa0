// Stand-in for the host.
package org.prinevik.apps.datalist.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.prinevik.apps.app.model.DefaultPlugin;
import org.prinevik.apps.app.service.JsonApiUtil;
import org.prinevik.apps.datalist.model.DataList;
import org.prinevik.apps.datalist.model.DataListColumn;

public abstract class JsonApiDatalistBinder extends DefaultPlugin {

	protected abstract Map<String, Object> call(DataList dataList);

	public DataListColumn[] getColumns() {
		List<DataListColumn> columns = new ArrayList<DataListColumn>();
		String sample = getPropertyString("sampleResponse");
		if (!sample.isEmpty()) {
			Object[] rows = getRows((Map) JsonApiUtil.toObject(new JSONObject(sample)));
			if (rows.length > 0) {
				for (Object name : ((Map) rows[0]).keySet()) {
					columns.add(new DataListColumn(name.toString()));
				}
			}
		}
		return columns.toArray(new DataListColumn[0]);
	}

	public Object[] getData(DataList dataList) {
		return getRows(call(dataList));
	}

	protected Object[] getRows(Map result) {
		Object rows = JsonApiUtil.getObjectFromMap(getPropertyString("multirowBaseObject"), result);
		return rows instanceof Object[] ? (Object[]) rows : new Object[0];
	}

	protected Map<String, String> getQueryParam(DataList dataList) {
		return new HashMap<String, String>(dataList.getParams());
	}
}
