/*
 * Integration tests that start a loopback HTTP server imitating an items API and write a
 * definition pointing at it into a temporary builder directory. They boot the plugins through
 * PluginHost and run each one with connector properties assembled by run. The fake server logs
 * every request as "METHOD URI X-Api-Key body" into requests, which the tests compare; clear
 * empties that log before each test. The tests rely on the static state that start sets: apiUrl,
 * context and the builder.dir system property.
 */
package org.prinevik.connector;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.eclipse.jetty.server.Server;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.prinevik.apps.PluginHost;
import org.prinevik.apps.app.model.DefaultPlugin;
import org.prinevik.apps.app.service.JsonApiUtil;
import org.prinevik.apps.datalist.model.DataListActionResult;
import org.prinevik.apps.datalist.model.DataListColumn;
import org.prinevik.apps.form.model.FormRowSet;

public class ApiConnectorTest {
    /**
     * Written in org.json's lenient syntax without quotes. Item 1 has a string array and a nested
     * object array, and item 2 has an empty array, to cover the binders' array handling.
     */
    static final JSONArray items = new JSONArray("[{id:'1',name:One,tags:[a,b],parts:[{n:p1}]},{id:'2',name:Two,tags:[]}]");
    static final List<String> requests = new ArrayList<String>();
    static String apiUrl;
    static BundleContext context;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        api.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The body is read first so that a request carrying one can be echoed back.
            String body = ApiConnectorBuilder.read(exchange.getRequestBody());
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("X-Api-Key") + " " + body);
            // "/items/N" picks item N-1, and opt gives null past the end, so /items/9 finds
            // nothing; every other path gets the whole array.
            Object item = path.startsWith("/items/") ? items.opt(Integer.parseInt(path.substring(7)) - 1) : items;
            // No item gives "broken" with status 500, a request with a body gets that body back,
            // and otherwise the item itself is sent. So PUT /items/1 with {"name":"Uno"} returns
            // {"name":"Uno"}.
            byte[] response = String.valueOf(item == null ? "broken" : body.isEmpty() ? item : body).getBytes("UTF-8");
            exchange.sendResponseHeaders(item == null ? 500 : 200, response.length);
            exchange.getResponseBody().write(response);
            exchange.close();
        });
        api.start();
        apiUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + api.getAddress().getPort();
        Path builderDir = Files.createTempDirectory("builder");
        // listItems has query and header parameters and an array schema of $ref Item, addItem has
        // no parameters, getItem has a path id and an inline example, and updateItem has a path
        // id.
        Files.write(builderDir.resolve("items.json"), ("{servers:[{url:'" + apiUrl + "'}],paths:{'/items':{get:{operationId:listItems,"
                + "parameters:[{name:page,in:query},{name:size,in:query},{name:order,in:query},{name:X-Api-Key,in:header}],"
                + "responses:{200:{content:{'application/json':{schema:{type:array,items:{'$ref':'#/components/schemas/Item'}}}}}}},post:{operationId:addItem}},"
                + "'/items/{id}':{get:{operationId:getItem,parameters:[{name:id,in:path}],responses:{200:{content:{'application/json':{example:{id:'1'}}}}}},"
                + "put:{operationId:updateItem,parameters:[{name:id,in:path}]}}},"
                + "components:{schemas:{Item:{properties:{id:{type:string},age:{type:integer},tags:{type:array,items:{}}}}}}}").getBytes("UTF-8"));
        // Definitions are found by apiId, so apiId items resolves to items.json in this directory.
        System.setProperty("builder.dir", builderDir.toString());
        context = PluginHost.start().getBundleContext();
    }

    @Before
    public void clear() {
        requests.clear();
    }

    /**
     * The properties argument must end with a comma and connector must start with one, since both
     * are spliced into the JSON text. For example, "", "getItem", ",getItem_id:'{primaryKey}'"
     * gives
     * {apiConnector:{properties:{apiId:items,apiOperatorId:getItem,getItem_id:'{primaryKey}'}}}.
     * Only the first plugin with the given name is run.
     */
    static Object run(String name, String properties, String operationId, String connector, String arg) throws Exception {
        properties = "{" + properties + "apiConnector:{properties:{apiId:items,apiOperatorId:" + operationId + connector + "}}}";
        return PluginHost.run(PluginHost.getPlugins(context, name).get(0), (Map) JsonApiUtil.toObject(new JSONObject(properties)), arg);
    }

    @Test
    public void activatorRegistersAndUnregistersThePlugins() throws Exception {
        // A second Activator on the same context adds its plugins to the 8 already registered,
        // making 16, and stopping it removes just its own, leaving 8.
        Activator activator = new Activator();
        activator.start(context);
        assertEquals(16, PluginHost.getPlugins(context, null).size());
        activator.stop(context);
        assertEquals(8, PluginHost.getPlugins(context, null).size());
    }

    @Test
    public void sampleIsBuiltFromTheSchema() {
        // The 200 response of listItems is an array of Item, so the sample is one placeholder item
        // wrapped under data.
        assertEquals("{\"data\":[{\"id\":\"\",\"age\":0,\"tags\":[\"\"]}]}", ApiConnectorBuilder.getApiConnectorSampleResult(JsonApiUtil.toObject(new JSONObject("{properties:{apiId:items,apiOperatorId:listItems}}"))));
    }

    @Test
    public void listBinderGivesColumnsAndAPageOfRows() throws Exception {
        // With p=2 and size=5 the single request is expected as page=2&size=5&order=asc, carrying
        // the configured X-Api-Key value and no body.
        Map result = (Map) run("apiConnectorDatalistBinder", "multirowBaseObject:data,", "listItems", ",listItems_page:'{page}',listItems_size:'{size}',listItems_order:'{order}',listItems_X-Api-Key:secret", "p=2&size=5");
        assertEquals("tags", ((DataListColumn[]) result.get("columns"))[2].getName());
        assertEquals(2, ((Object[]) result.get("rows")).length);
        assertEquals("[GET /items?page=2&size=5&order=asc secret ]", requests.toString());
    }

    @Test
    public void formLoadBinderLoadsARecordOrRows() throws Exception {
        // Three runs with two requests: getItem with key 1 loads One, and the list keeps an object
        // array as JSON text while joining a string array with ";". doNotExecuteWhenNoRecordId
        // with a null key returns null without calling.
        FormRowSet rows = (FormRowSet) run("apiConnectorFormLoadBinder", "", "getItem", ",getItem_id:'{primaryKey}'", "1");
        assertEquals("One", rows.get(0).getProperty("name"));
        rows = (FormRowSet) run("apiConnectorFormLoadBinder", "multirowBaseObject:data,", "listItems", "", null);
        assertEquals("[{\"n\":\"p1\"}] a;b ", rows.get(0).getProperty("parts") + " " + rows.get(0).getProperty("tags") + " " + rows.get(1).getProperty("tags"));
        assertNull(run("apiConnectorFormLoadBinder", "doNotExecuteWhenNoRecordId:true,", "listItems", "", null));
        assertEquals(2, requests.size());
    }

    @Test
    public void formStoreBinderCreatesAndUpdatesRecords() throws Exception {
        // Row fields fill the body template, the dotted key owner.name reaches the nested object,
        // and {id} takes the row's generated id.
        FormRowSet rows = (FormRowSet) run("apiConnectorFormStoreBinder", "autoPopulateRequestBody:true,", "addItem",
                ",addItem_requestBody:'{\"id\":\"{id}\",\"name\":\"\",\"age\":0,\"active\":false,\"owner\":{\"name\":\"\"}}'", "{name:Three,age:31,active:true,'owner.name':Ann}");
        assertEquals("POST /items null {\"owner\":{\"name\":\"Ann\"},\"name\":\"Three\",\"active\":true,\"id\":\"" + rows.get(0).getId() + "\",\"age\":31}", requests.get(0));
        // With an existing id and useDifferentApiForUpdate, the update connector sends PUT
        // /items/1 with its own body.
        run("apiConnectorFormStoreBinder", "useDifferentApiForUpdate:true,updateApiConnector:{properties:{apiId:items,apiOperatorId:updateItem,"
                + "updateItem_id:'{primaryKey}',updateItem_requestBody:'{\"name\":\"{name}\"}'}},", "addItem", "", "{id:'1',name:Uno}");
        assertEquals("PUT /items/1 null {\"name\":\"Uno\"}", requests.get(1));
        // Id 9 is past the end of items, so the server answers 500 and the store is expected to
        // return null.
        assertNull(run("apiConnectorFormStoreBinder", "", "updateItem", ",updateItem_id:'9',updateItem_requestBody:'{}'", "{}"));
    }

    @Test
    public void optionsBinderGivesValuesAndLabels() throws Exception {
        Object options = run("apiConnectorFormOptionsBinder", "multirowBaseObject:data,valueColumn:id,labelColumn:name,", "listItems", "", null);
        assertEquals("[{label=One, value=1}, {label=Two, value=2}]", options.toString());
    }

    @Test
    public void listActionCallsTheApiForEachRowKey() throws Exception {
        // "1,2" becomes two row keys, giving one GET each, followed by a redirect result.
        Object result = run("apiConnectorDatalistAction", "", "getItem", ",getItem_id:'{primaryKey}'", "1,2");
        assertEquals("[GET /items/1 null , GET /items/2 null ]", requests.toString());
        assertEquals(DataListActionResult.TYPE_REDIRECT, ((DataListActionResult) result).getType());
    }

    @Test
    public void toolSetsWorkflowVariables() throws Exception {
        // The name field of item 2 is expected to land in the workflow variable item.
        Object variables = run("apiConnectorTool", "wfVariableMapping:[{variable:item,jsonObjectName:name}],", "getItem", ",getItem_id:'2'", null);
        assertEquals("{item=Two}", variables.toString());
    }

    @Test
    public void webFilterServesTheCallbackAndHttpDocumentsOnly() throws Exception {
        // The callback page must echo code abc before state xyz, and discovery is expected to give
        // an empty body both for an http URL and for a file URL.
        Server server = PluginHost.serve(context, 0);
        String url = "http://localhost:" + server.getURI().getPort() + "/apiconnector/";
        assertTrue(ApiConnectorBuilder.read(new URL(url + "callback?code=abc&state=xyz").openStream()).matches("(?s).*\"abc\".*\"xyz\".*"));
        assertEquals("", ApiConnectorBuilder.read(new URL(url + "openIdDiscovery?url=" + apiUrl + "/items/1").openStream()));
        assertEquals("", ApiConnectorBuilder.read(new URL(url + "openIdDiscovery?url=file:///etc/hostname").openStream()));
        server.stop();
    }

    @Test
    public void everyPluginHasItsTextsAndPropertyOptions() throws Exception {
        for (DefaultPlugin plugin : PluginHost.getPlugins(context, null)) {
            // A label or description ending in its key suffix would mean the message was never
            // found in the bundle.
            assertFalse(plugin.getLabel().endsWith(".label") || plugin.getDescription().endsWith(".desc"));
            assertFalse(plugin.getPropertyOptions().contains("@@"));
            // Property options must have no leftover @@ markers and must parse as a JSON array,
            // with an empty string counted as [].
            new JSONArray(plugin.getPropertyOptions().isEmpty() ? "[]" : plugin.getPropertyOptions());
        }
    }
}
