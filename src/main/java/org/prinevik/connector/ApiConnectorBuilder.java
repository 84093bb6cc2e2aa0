/*
 * Turns a stored connector setting into a call against an OpenAPI-style JSON definition.
 * getApiConnectorResult reads the connector's properties map and loads the definition named by
 * apiId through getDefinition. It then uses findOperation to locate the path and method whose
 * operationId equals apiOperatorId. It fills path, query and header parameters and an optional
 * JSON body from properties keyed "<operationId>_<name>", with {placeholders} replaced from
 * params, then sends the request and turns the reply into a map with read and toMap.
 * getApiConnectorSampleResult walks the same definition to build a sample reply from a 2xx JSON
 * response's example or schema via getSample.
 */
package org.prinevik.connector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.prinevik.apps.app.model.CustomBuilder;
import org.prinevik.apps.app.service.AppPluginUtil;
import org.prinevik.apps.app.service.CustomBuilderUtil;
import org.prinevik.apps.app.service.JsonApiUtil;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plugin texts come from the message bundle at Activator.MESSAGE_PATH under keys prefixed
 * apiConnectorBuilder; the static methods are the part that other connector plugins call.
 */
public class ApiConnectorBuilder extends CustomBuilder {

    @Override
    public String getName() {
        return AppPluginUtil.getMessage("apiConnectorBuilder.name", getClassName(), Activator.MESSAGE_PATH);
    }

    @Override
    public String getDescription() {
        return AppPluginUtil.getMessage("apiConnectorBuilder.desc", getClassName(), Activator.MESSAGE_PATH);
    }

    @Override
    public String getLabel() {
        return AppPluginUtil.getMessage("apiConnectorBuilder.label", getClassName(), Activator.MESSAGE_PATH);
    }

    @Override
    public String getVersion() {
        return Activator.VERSION;
    }

    @Override
    public String getClassName() {
        return this.getClass().getName();
    }

    /**
     * Returns null when no definition or operation can be found. Throws
     * ApiConnectorExecutionException, which must be unchecked since no throws clause is declared,
     * for HTTP status 400 and up or any I/O failure.
     */
    public static Map getApiConnectorResult(Object apiConnector, Map<String, String> params) {
        // A connector that is not a Map gives null properties, which makes getDefinition return
        // null, so the method returns null instead of throwing.
        Map properties = apiConnector instanceof Map ? (Map) ((Map) apiConnector).get("properties") : null;
        JSONObject definition = getDefinition(properties);
        String[] operation = definition == null ? null : findOperation(properties, definition);
        if (operation == null) {
            return null;
        }
        String path = operation[0];
        String method = operation[1];
        // Per-parameter values are stored under this id plus an underscore, e.g. getItem_id for
        // the id parameter of getItem.
        String operationId = (String) properties.get("apiOperatorId");
        Map<String, String> headers = new HashMap<String, String>();
        // Starts empty so that the first query parameter gets "?" and every later one gets "&".
        String query = "";
        try {
            // The parameters array is optional; a missing one leaves parameters null, and the
            // loop's guard then skips straight to the call.
            JSONArray parameters = definition.getJSONObject("paths").getJSONObject(path).getJSONObject(method).optJSONArray("parameters");
            for (int i = 0; parameters != null && i < parameters.length(); i++) {
                String name = parameters.getJSONObject(i).getString("name");
                // For example, a property getItem_id of "{primaryKey}" with params primaryKey=1
                // gives "1"; a null value skips the parameter.
                String value = JsonApiUtil.replaceParam((String) properties.get(operationId + "_" + name), params);
                String in = parameters.getJSONObject(i).optString("in");
                if (value == null) {
                    continue;
                } else if ("path".equals(in)) {
                    // URLEncoder applies form encoding, where a space becomes "+", which would be
                    // a literal plus in a path, so it is turned into %20: "a b" becomes "a+b" and
                    // then "a%20b".
                    path = path.replace("{" + name + "}", URLEncoder.encode(value, "UTF-8").replace("+", "%20"));
                } else if ("query".equals(in)) {
                    // Parameters join in the definition's order: page=2 and size=5 give
                    // "?page=2&size=5"; here "+" for a space is valid.
                    query += (query.isEmpty() ? "?" : "&") + URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
                } else if ("header".equals(in)) {
                    // Parameters with any other "in" value, such as cookie, are silently dropped.
                    headers.put(name, value);
                }
            }

            // Only the first servers entry is used, and base URL, path and query are joined by
            // plain concatenation.
            String url = definition.getJSONArray("servers").getJSONObject(0).getString("url") + path + query;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Definition method keys are lower case, as in "get", while HttpURLConnection expects
            // upper case names.
            connection.setRequestMethod(method.toUpperCase());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            String requestBody = JsonApiUtil.replaceParam((String) properties.get(operationId + "_requestBody"), params);
            // A missing or empty body sends neither a body nor a Content-Type header; setDoOutput
            // has to come before getOutputStream.
            if (requestBody != null && !requestBody.isEmpty()) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(requestBody.getBytes("UTF-8"));
                }
            }

            // getResponseCode sends the request if it has not gone yet; for error statuses
            // getInputStream throws, so the error stream is read instead.
            int status = connection.getResponseCode();
            String response = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (status >= 400) {
                throw new ApiConnectorExecutionException(response);
            }
            return toMap(response);
        } catch (IOException e) {
            throw new ApiConnectorExecutionException(e.toString());
        }
    }

    /**
     * Returns null when the connector, definition or operation can't be found or no 2xx
     * application/json response exists. With several matching responses, the first met in the key
     * set's order wins.
     */
    public static String getApiConnectorSampleResult(Object apiConnector) {
        Map properties = apiConnector instanceof Map ? (Map) ((Map) apiConnector).get("properties") : null;
        JSONObject definition = getDefinition(properties);
        String[] operation = definition == null ? null : findOperation(properties, definition);
        if (operation == null) {
            return null;
        }
        // Unlike the null returns above, an operation without a responses object makes
        // getJSONObject throw.
        JSONObject responses = definition.getJSONObject("paths").getJSONObject(operation[0]).getJSONObject(operation[1]).getJSONObject("responses");
        for (String status : responses.keySet()) {
            // In a JSON Pointer "~1" stands for "/", so this reaches the "application/json" key;
            // optQuery gives null when any step is missing.
            Object media = responses.optQuery("/" + status + "/content/application~1json");
            if (status.startsWith("2") && media instanceof JSONObject) {
                JSONObject json = (JSONObject) media;
                // An explicit example is preferred over a sample built from the schema.
                Object sample = json.has("example") ? json.get("example") : getSample(definition, json.optJSONObject("schema"));
                // An array is wrapped as {"data":[...]}, matching what toMap returns for an array
                // reply.
                return sample instanceof JSONArray ? new JSONObject().put("data", sample).toString() : sample.toString();
            }
        }
        return null;
    }

    /**
     * Builds a placeholder value for a schema. Objects recurse over their properties, arrays hold
     * one item, numbers give 0, booleans false, and anything else or a null schema "". With the
     * Item schema {id:string, age:integer, tags:array of {}} this gives
     * {"id":"","age":0,"tags":[""]}, because the empty items schema falls back to string.
     */
    protected static Object getSample(JSONObject definition, JSONObject schema) {
        if (schema == null) {
            return "";
        }
        if (schema.has("$ref")) {
            // Dropping the leading "#" turns "#/components/schemas/Item" into the pointer
            // "/components/schemas/Item" within the same definition.
            schema = (JSONObject) definition.query(schema.getString("$ref").substring(1));
        }
        // Without a type, a schema that has properties counts as an object and any other as a
        // string.
        String type = schema.optString("type", schema.has("properties") ? "object" : "string");
        if ("object".equals(type)) {
            JSONObject sample = new JSONObject();
            JSONObject fields = schema.optJSONObject("properties");
            // With no properties it loops over the still empty sample's keys, so the result is an
            // empty object rather than a null loop.
            for (String name : fields == null ? sample.keySet() : fields.keySet()) {
                sample.put(name, getSample(definition, fields.getJSONObject(name)));
            }
            return sample;
        } else if ("array".equals(type)) {
            return new JSONArray().put(getSample(definition, schema.optJSONObject("items")));
        } else if ("integer".equals(type) || "number".equals(type)) {
            return 0;
        } else if ("boolean".equals(type)) {
            return false;
        }
        return "";
    }

    /**
     * Checks every path and every key under it against apiOperatorId and returns {path, method}
     * for the first match, or null. String.valueOf turns a missing id into the text "null".
     */
    protected static String[] findOperation(Map properties, JSONObject definition) {
        for (String path : definition.getJSONObject("paths").keySet()) {
            for (String method : definition.getJSONObject("paths").getJSONObject(path).keySet()) {
                // "/items/{id}" is escaped to "~1items~1{id}" so the path can be one token of the
                // pointer.
                if (String.valueOf(properties.get("apiOperatorId")).equals(definition.optQuery("/paths/" + path.replace("/", "~1") + "/" + method + "/operationId"))) {
                    return new String[] {path, method};
                }
            }
        }
        return null;
    }

    /**
     * Null properties or a definition that can't be found give null; text that is not valid JSON
     * makes the JSONObject constructor throw.
     */
    protected static JSONObject getDefinition(Map properties) {
        String definition = properties == null ? null : CustomBuilderUtil.getJsonDefinition((String) properties.get("apiId"));
        return definition == null ? null : new JSONObject(definition);
    }

    /**
     * The "\\A" delimiter matches only at the start of input, so the single token is the whole
     * stream decoded as UTF-8; an empty or null stream gives "".
     */
    protected static String read(InputStream stream) {
        if (stream == null) {
            return "";
        }
        Scanner scanner = new Scanner(stream, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * An object reply becomes its map, an array reply becomes {"data": array}, and anything else,
     * such as an empty or plain-text body, becomes an empty map.
     */
    protected static Map toMap(String response) {
        String json = response.trim();
        if (json.startsWith("{")) {
            return (Map) JsonApiUtil.toObject(new JSONObject(json));
        }
        Map result = new HashMap();
        if (json.startsWith("[")) {
            result.put("data", JsonApiUtil.toObject(new JSONArray(json)));
        }
        return result;
    }
}
