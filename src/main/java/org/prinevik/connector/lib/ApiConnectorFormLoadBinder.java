/*
 * Loads form data from an API connector. load sends the record id as the primaryKey parameter,
 * then maps the JSON result into form rows. It makes one row from the whole result, or one row per
 * element of a named array when multirowBaseObject is set. Each row then goes through
 * convertArrayToGridJson, which flattens array-valued fields into strings: arrays of maps become
 * JSON array text and other arrays become semicolon-joined text.
 */
package org.prinevik.connector.lib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.prinevik.apps.app.service.AppPluginUtil;
import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.apps.app.service.JsonApiUtil;
import org.prinevik.apps.form.lib.JsonApiFormLoadBinder;
import org.prinevik.apps.form.model.Element;
import org.prinevik.apps.form.model.FormData;
import org.prinevik.apps.form.model.FormRow;
import org.prinevik.apps.form.model.FormRowSet;
import org.prinevik.connector.Activator;
import org.prinevik.connector.ApiConnectorBuilder;
import org.json.JSONArray;

public class ApiConnectorFormLoadBinder extends JsonApiFormLoadBinder {
    @Override
    public String getName() {
        return "apiConnectorFormLoadBinder";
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
        return AppUtil.readPluginResource(getClass().getName(), "/properties/app/apiConnectorFormLoadBinder.json", null, true, Activator.PLUGINS_MESSAGE_PATH);
    }

    @Override
    public FormRowSet load(Element element, String primaryKey, FormData formData) {
        FormRowSet rows = new FormRowSet();
        Map<String, String> params = new HashMap<String, String>();

        // A null id is treated as empty, so the connector always receives a primaryKey parameter,
        // possibly empty.
        if (primaryKey == null) {
            primaryKey = "";
        }
        // With doNotExecuteWhenNoRecordId set to true, an empty id skips the API call and returns
        // null rather than an empty row set.
        if (primaryKey.isEmpty() && "true".equalsIgnoreCase(getPropertyString("doNotExecuteWhenNoRecordId"))) {
            return null;
        }
        params.put("primaryKey", primaryKey);
        
        Object apiConnector = getProperty("apiConnector");
        Map results = ApiConnectorBuilder.getApiConnectorResult(apiConnector, params);
        
        // A null result yields an empty, non-multirow row set.
        if (results != null) {
            String multirowBaseObjectName = getPropertyString("multirowBaseObject");
            if (!multirowBaseObjectName.isEmpty()) {
                rows.setMultiRow(true);
                // Only a value that is a Java array is expanded; any other value at that path, or
                // a missing one, leaves the multirow set empty. Each element must be a Map, as it
                // is cast to one.
                Object baseObject = JsonApiUtil.getObjectFromMap(multirowBaseObjectName, results);
                if (baseObject != null && baseObject.getClass().isArray()) {
                    Object[] baseObjectArray = (Object[]) baseObject;
                    if (baseObjectArray.length > 0) {
                        for (Object rowObj : baseObjectArray) {
                            rows.add(convertArrayToGridJson(getRow((Map<String, Object>) rowObj, multirowBaseObjectName)));
                        }
                    }
                }
            } else {
                rows.add(convertArrayToGridJson(getRow(results, "")));
            }
        }
        
        return rows;
    }
    
    /**
     * Changes only values that are Object[], in place, and returns the same row; e.g. ["a","b"]
     * becomes a;b and an empty array becomes an empty string.
     */
    public FormRow convertArrayToGridJson(FormRow row) {
        for (Object key: row.keySet()) {
            Object value = row.get(key);
            if (value instanceof Object[]) {
                Object[] array = (Object[]) value;
                if(array.length > 0) {
                    //check if it is grid
                    if (array[0] instanceof Map) {
                        JSONArray jsonarray = new JSONArray();
                        for (Object a: array) {
                            jsonarray.put(a);
                        }
                        row.setProperty(key.toString(), jsonarray.toString());
                    } else {
                        Collection<String> stringArray = new ArrayList<String>();
                        for (Object a : array) {
                            stringArray.add(a.toString());
                        }

                        row.setProperty(key.toString(), StringUtils.join(stringArray, ";"));
                    }
                } else {
                    row.setProperty(key.toString(), "");
                }
            }
        }
        return row;
    }
}
