/*
 * Saves form rows by calling an API connector once per row. store decides for each row whether it
 * is an update or a new record, sets audit fields and copies the row into a parameter map. When
 * autoPopulateRequestBody is enabled, it also rewrites the connector's request body from its JSON
 * template before the call. populateData walks the template's keys, filling each from a
 * placeholder substitution or from the row's value at that path, and getValue converts text to the
 * template value's type.
 */
package org.prinevik.connector.lib;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.prinevik.apps.app.service.AppPluginUtil;
import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.apps.app.service.JsonApiUtil;
import org.prinevik.apps.datalist.service.DataListService;
import org.prinevik.apps.form.lib.JsonApiFormStoreBinder;
import org.prinevik.apps.form.model.Element;
import org.prinevik.apps.form.model.Form;
import org.prinevik.apps.form.model.FormData;
import org.prinevik.apps.form.model.FormRow;
import org.prinevik.apps.form.model.FormRowSet;
import org.prinevik.apps.form.service.FormUtil;
import org.prinevik.commons.util.LogUtil;
import org.prinevik.commons.util.UuidGenerator;
import org.prinevik.connector.Activator;
import org.prinevik.connector.ApiConnectorBuilder;
import org.prinevik.connector.ApiConnectorExecutionException;
import org.prinevik.directory.model.User;
import org.prinevik.directory.model.service.DirectoryUtil;
import org.prinevik.workflow.model.service.WorkflowUserManager;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApiConnectorFormStoreBinder extends JsonApiFormStoreBinder {
     @Override
    public String getName() {
        return "apiConnectorFormStoreBinder";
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
        return AppUtil.readPluginResource(getClass().getName(), "/properties/app/apiConnectorFormStoreBinder.json", null, true, Activator.PLUGINS_MESSAGE_PATH);
    }

    @Override
    public FormRowSet store(Element element, FormRowSet rows, FormData formData) {
        // The root form's primary key is read once and applies to every row.
        Form form = FormUtil.findRootForm(element);
        String primaryKey = form.getPrimaryKeyValue(formData);
        Map<String, String> params = null;
        Date currentDate = new Date();
        
        // Creator and modifier details come from the current workflow user; name stays null when
        // there is no user object.
        WorkflowUserManager workflowUserManager = (WorkflowUserManager) AppUtil.getApplicationContext().getBean("workflowUserManager");
        User user = workflowUserManager.getCurrentUser();
        String name = null;
        String username = workflowUserManager.getCurrentUsername();
        if (user != null) {
            name = DirectoryUtil.getUserFullName(user);
        }
        
        for (FormRow r : rows) {
            params = new HashMap();
            // handle existing ID
            if (primaryKey == null || primaryKey.isEmpty()) {
                // do nothing
            } else if (rows.isMultiRow()) {
                // In a multirow set the form's key is sent as primaryKey; it is replaced below
                // when the row has its own id, so it only reaches the API for rows without one.
                params.put("primaryKey", primaryKey);
            } else {
                if (r.getId() == null || r.getId().isEmpty()) {
                    r.setId(primaryKey);
                }
            }
            
            // generate new ID
            boolean isUpdate = true;
            // A row counts as an update when it has an id and either the set is multirow or the id
            // equals the _FORM_META_ORIGINAL_ID request parameter; e.g. original A with row id A
            // is an update, but row id B with original A gets a new UUID and is treated as new.
            if (r.getId() != null && !r.getId().isEmpty() && (rows.isMultiRow() || r.getId().equals(formData.getRequestParameter("_FORM_META_ORIGINAL_ID")))) {
                params.put("primaryKey", r.getId());
            } else { 
                r.setId(UuidGenerator.getInstance().getUuid());
                r.setCreatedBy(username);
                r.setCreatedByName(name);
                r.setDateCreated(currentDate);
                isUpdate = false;
            }

            Object apiConnector = getProperty("apiConnector");
            // The update connector replaces the main one only for updates and only when
            // useDifferentApiForUpdate is true.
            if (isUpdate && "true".equalsIgnoreCase(getPropertyString("useDifferentApiForUpdate"))) {
                apiConnector = getProperty("updateApiConnector");
            }
            
            r.setModifiedBy(username);
            r.setModifiedByName(name);
            r.setDateModified(currentDate);
            
            // Row values are copied after primaryKey is set, so a row field named primaryKey
            // overrides it.
            for (Object key: r.keySet()) {
                params.put(key.toString(), r.getProperty(key.toString()));
            }
                
            if ("true".equalsIgnoreCase(getPropertyString("autoPopulateRequestBody"))) {
                autoPopulateRequestBody(apiConnector, r, params);
            }

            // On an ApiConnectorExecutionException, store returns null at once; rows already sent
            // stay sent and later rows are not sent. Other exceptions propagate.
            try {
                ApiConnectorBuilder.getApiConnectorResult(apiConnector, params);
            } catch(ApiConnectorExecutionException e) {
                return null;
            }
        }
        return rows;
    }
    
     /**
      * Reads apiOperatorId from the connector's properties map and rewrites that operation's
      * _requestBody entry in place. The first body seen is kept under _orgRequestBody and used as
      * the template on later calls with the same map, so each row starts from the unfilled
      * template rather than from the previous row's output. Nothing changes when apiConnector is
      * not a Map, the id is missing or the body is empty.
      */
     public void autoPopulateRequestBody(Object apiConnector, FormRow r, Map<String, String> params) {
        // auto populate request body
        if (apiConnector != null && apiConnector instanceof Map) {
            Map connectorMap = (Map) apiConnector;
            Map pluginProperties = (Map) (connectorMap.containsKey("properties") ? connectorMap.get("properties") : new HashMap());
            String pathId = (String) pluginProperties.get("apiOperatorId");
            if (pathId != null && !pathId.isEmpty()) {
                String requestBody = (String) pluginProperties.get(pathId + "_orgRequestBody");
                
                if (requestBody == null) {
                    requestBody = (String) pluginProperties.get(pathId + "_requestBody");
                    if(requestBody != null){
                        pluginProperties.put(pathId + "_orgRequestBody", requestBody);
                    }
                }
                
                if (requestBody != null && !requestBody.isEmpty()) {
                    JSONObject o = new JSONObject(requestBody);
                    
                    JSONObject newRequestBody = new JSONObject();
                    populateData(o, newRequestBody, r, "", params);
                    
                    pluginProperties.put(pathId + "_requestBody", newRequestBody.toString());
                }
            }
        }
    }
    
    /**
     * Writes into result only keys whose value resolves or whose template is an object. e.g.
     * template {"address":{"city":""}} with no address value recurses with prefix address., so
     * city is read from the data at address.city.
     */
    public void populateData(JSONObject sample, JSONObject result, Object data, String prefix, Map<String, String> params) {
        Iterator keys = sample.keys();
        while (keys.hasNext()) {
            String key = keys.next().toString();
            Object sampleValue = sample.get(key);
            Object value = null;
            // Text in braces goes through parameter substitution and is used only if substitution
            // changed it; otherwise the value comes from the data at prefix plus key.
            if (sampleValue instanceof String && sampleValue.toString().startsWith("{") && sampleValue.toString().endsWith("}")) {
                String paramValue = JsonApiUtil.replaceParam(sampleValue.toString(), params);
                if(!paramValue.equals(sampleValue)){
                   value = paramValue;
                }
            } 
            
            if(value == null){
                value = DataListService.evaluateColumnValueFromRow(data, prefix + key);
            }
            
            if (value != null) {
                try {
                    if (sampleValue instanceof JSONArray) {
                        JSONArray sampleValues = (JSONArray) sampleValue;
                        Object sampleArrayValue = null;
                        if (!sampleValues.isEmpty()) {
                            // The first template element decides how every array item is built.
                            sampleArrayValue = sampleValues.get(0);
                        } 

                        JSONArray resultValues = new JSONArray();
                        // Only non-empty text fills an array: JSON array text is parsed into rows,
                        // each filled from an object template or converted directly, and other
                        // text is split on semicolons, e.g. 1;2;3 with template [0] gives [1,2,3].
                        if (value instanceof String && !value.toString().isEmpty()) {
                            if (value.toString().startsWith("[") && value.toString().endsWith("]")) {
                                FormRowSet rows = FormUtil.jsonToFormRowSet(value.toString());
                                for (int i = 0; i < rows.size(); i++) {
                                    Object v = rows.get(i);
                                    if (sampleArrayValue instanceof JSONObject) {
                                        JSONObject newData = new JSONObject();
                                        populateData((JSONObject) sampleArrayValue, newData, v, "", params);
                                        resultValues.put(newData);
                                    } else {
                                        resultValues.put(getValue(sampleArrayValue, v.toString()));
                                    }
                                }
                            } else {
                                String[] arrayValues = value.toString().split(";");
                                for (String v : arrayValues) {
                                    resultValues.put(getValue(sampleArrayValue, v));
                                }
                            }
                        }
                        result.put(key, resultValues);
                    } else {
                        result.put(key, getValue(sampleValue, value.toString()));
                    }
                } catch (Exception e) {
                    // A conversion failure, such as bad number text, is logged with the key, and
                    // that key is left out of the result.
                    LogUtil.error(getClassName(), e, key);
                }
            } else if (sampleValue instanceof JSONObject) {
                JSONObject newData = new JSONObject();
                populateData((JSONObject) sampleValue, newData, data, key + ".", params);
                result.put(key, newData);
            }
        }
    }
    
    /**
     * The template value's type picks the conversion: Double, Integer or Boolean parse the text,
     * e.g. yes becomes false for a Boolean template, and any other type returns the text
     * unchanged. Parse failures are thrown to the caller.
     */
    public Object getValue(Object sample, String value) {
        if (sample instanceof Double) {
            return Double.valueOf(value);
        } else if (sample instanceof Integer) {
            return Integer.valueOf(value);
        } else if (sample instanceof Boolean) {
            return Boolean.valueOf(value);
        } else {
            return value;
        }
    }
}
