/*
 * Feeds a datalist from an API connector's JSON result. call builds a parameter map from the
 * datalist's query, paging and filter state, fills in defaults, and runs the configured connector
 * once. It caches the result in the jsonResult property so later calls on the same instance reuse
 * it instead of calling the API again. getColumns instead stores the connector's sample result as
 * sampleResponse, so column setup needs no live call.
 */
package org.prinevik.connector.lib;

import java.util.HashMap;
import java.util.Map;

import org.prinevik.apps.app.service.AppPluginUtil;
import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.apps.datalist.lib.JsonApiDatalistBinder;
import org.prinevik.apps.datalist.model.DataList;
import org.prinevik.apps.datalist.model.DataListColumn;
import org.prinevik.apps.datalist.model.DataListFilter;
import org.prinevik.connector.Activator;
import org.prinevik.connector.ApiConnectorBuilder;

public class ApiConnectorDatalistBinder extends JsonApiDatalistBinder {
    
    @Override
    public String getName() {
        return "apiConnectorDatalistBinder";
    }

    @Override
    public String getDescription() {
        return AppPluginUtil.getMessage(getName() + ".desc", getClassName(), Activator.PLUGINS_MESSAGE_PATH);
    }

    @Override
    public String getLabel() {
        return AppPluginUtil.getMessage(getName() + ".label", getClassName(), Activator.PLUGINS_MESSAGE_PATH);
    }

    @Override
    public String getVersion() {
        return Activator.VERSION;
    }

    @Override
    public String getClassName() {
        return this.getClass().getName();
    }

    @Override
    public String getPropertyOptions() {
        return AppUtil.readPluginResource(getClass().getName(), "/properties/app/apiConnectorDatalistBinder.json", null, true, Activator.PLUGINS_MESSAGE_PATH);
    }
    
    @Override
    public DataListColumn[] getColumns() {
        // Stored before delegating, so the parent's column build runs with sampleResponse already
        // set to the connector's sample output.
        Object apiConnector = getProperty("apiConnector");
        String sample = ApiConnectorBuilder.getApiConnectorSampleResult(apiConnector);
        setProperty("sampleResponse", sample);
        
        return super.getColumns();
    }
    
    @Override
    protected Map<String, Object> call(DataList dataList) {
        Map<String, Object> result = null;

        // Once jsonResult is set it is never cleared here, so later paging or filter changes on
        // this instance return the same cached data.
        if (!getProperties().containsKey("jsonResult")) {
            Map<String, String> params = new HashMap<String, String>();
            if (dataList != null) {
                params = getQueryParam(dataList);
                
                String page = dataList.getDataListParamString("p");
                // When both of these datalist parameters are present, the page is forced to the
                // first one.
                if (dataList.getDataListParam("e") != null && dataList.getDataListParam("6578706f7274") != null) {
                    page = "1";
                }
                params.put("page", page);
            }
            
            // Runs even when dataList is null, so the connector always sees the sort, size and
            // range keys; without a datalist no page key is added.
            setDefaultParam(params, dataList);
            
            Object apiConnector = getProperty("apiConnector");
            result = ApiConnectorBuilder.getApiConnectorResult(apiConnector, params);
            setProperty("jsonResult", result);
        } else {
            result = (Map<String, Object>) getProperty("jsonResult");
        }

        return result;
    }
    
    /**
     * Adds only keys that are absent, so values already taken from the datalist query always win
     * over these defaults.
     */
    protected void setDefaultParam(Map<String, String> params, DataList dataList) {
        //add default columns name
        if (!params.containsKey("sort")) {
            params.put("sort", "");
        }
        if (!params.containsKey("desc")) {
            params.put("desc", "false");
        }
        if (!params.containsKey("size")) {
            params.put("size", "10");
        }
        if (!params.containsKey("rows")) {
            params.put("rows", "10");
        }
        if (!params.containsKey("start")) {
            params.put("start", "0");
        }
        if (!params.containsKey("end")) {
            // Derived from start and size after both have defaults, e.g. start 20 and size 10 give
            // end 30; a non-numeric start or size makes Integer.valueOf throw
            // NumberFormatException.
            params.put("end", Integer.toString(Integer.valueOf(params.get("start")) + Integer.valueOf(params.get("size"))));
        }
        if (!params.containsKey("order")) {
            // Only a desc of exactly false yields asc; any other text, such as true, yields desc.
            params.put("order", "false".equals(params.get("desc")) ? "asc" : "desc");
        }

        //add filter name
        if (dataList != null) {
            // Every filter name ends up as a key, with an empty value when the query gave none for
            // it.
            DataListFilter[] filterList = dataList.getFilters();
            if (filterList != null) {
                for (int i = 0; i < filterList.length; i++) {
                    DataListFilter filter = filterList[i];
                    if (!params.containsKey(filter.getName())) {
                        params.put(filter.getName(), "");
                    }
                }
            }
        }
    }
}
