// Stand-in for the host.
package org.prinevik.apps;

import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.DispatcherType;
import org.apache.felix.framework.Felix;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.json.JSONObject;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.prinevik.apps.app.lib.JsonTool;
import org.prinevik.apps.app.model.DefaultPlugin;
import org.prinevik.apps.app.model.PluginWebFilterAbstract;
import org.prinevik.apps.app.service.JsonApiUtil;
import org.prinevik.apps.datalist.lib.JsonApiDatalistBinder;
import org.prinevik.apps.datalist.model.DataList;
import org.prinevik.apps.datalist.model.DataListActionDefault;
import org.prinevik.apps.form.lib.JsonApiFormLoadBinder;
import org.prinevik.apps.form.lib.JsonApiFormStoreBinder;
import org.prinevik.apps.form.model.Form;
import org.prinevik.apps.form.model.FormData;
import org.prinevik.apps.form.model.FormRowSet;
import org.prinevik.apps.form.service.FormUtil;
import org.prinevik.connector.Activator;
import org.prinevik.workflow.model.WorkflowAssignment;

public class PluginHost {

	public static void main(String[] args) throws Exception {
		Felix felix = start();
		BundleContext context = felix.getBundleContext();
		if (args.length == 0) {
			for (DefaultPlugin plugin : getPlugins(context, null)) {
				System.out.println(plugin.getName() + " " + plugin.getVersion() + " " + plugin.getLabel());
			}
			Server server = serve(context, Integer.getInteger("port", 8080));
			Runtime.getRuntime().addShutdownHook(new Thread(() -> stop(felix)));
			server.join();
		} else {
			Map properties = (Map) JsonApiUtil.toObject(new JSONObject(new String(Files.readAllBytes(Paths.get(args[1])), "UTF-8")));
			try {
				System.out.println(JSONObject.wrap(run(getPlugins(context, args[0]).get(0), properties, args.length > 2 ? args[2] : null)));
			} finally {
				stop(felix);
			}
		}
	}

	static void stop(Felix felix) {
		try {
			felix.stop();
			felix.waitForStop(0);
			System.out.println("Bundle stopped, plug-ins unregistered");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Felix start() throws Exception {
		Map<String, Object> config = new HashMap<String, Object>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
		config.put("felix.systembundle.activators", Collections.singletonList(new Activator()));
		Felix felix = new Felix(config);
		felix.start();
		return felix;
	}

	public static List<DefaultPlugin> getPlugins(BundleContext context, String name) throws Exception {
		List<DefaultPlugin> plugins = new ArrayList<DefaultPlugin>();
		for (ServiceReference reference : context.getServiceReferences((String) null, null)) {
			Object service = context.getService(reference);
			if (service instanceof DefaultPlugin && (name == null || name.equals(((DefaultPlugin) service).getName()))) {
				plugins.add((DefaultPlugin) service);
			}
		}
		return plugins;
	}

	public static Server serve(BundleContext context, int port) throws Exception {
		Server server = new Server(port);
		ServletContextHandler handler = new ServletContextHandler();
		handler.addServlet(DefaultServlet.class, "/");
		for (DefaultPlugin plugin : getPlugins(context, null)) {
			if (plugin instanceof PluginWebFilterAbstract) {
				for (String pattern : ((PluginWebFilterAbstract) plugin).getUrlPatterns()) {
					handler.addFilter(new FilterHolder((PluginWebFilterAbstract) plugin), pattern.replace("/**", "/*"), EnumSet.of(DispatcherType.REQUEST));
				}
			}
		}
		server.setHandler(handler);
		server.start();
		return server;
	}

	public static Object run(DefaultPlugin plugin, Map properties, String arg) throws Exception {
		plugin.setProperties(properties);
		if (plugin instanceof JsonApiDatalistBinder) {
			Map<String, String> params = new HashMap<String, String>();
			for (String pair : arg == null ? new String[0] : arg.split("&")) {
				String[] param = pair.split("=", 2);
				params.put(param[0], param.length > 1 ? URLDecoder.decode(param[1], "UTF-8") : "");
			}
			JsonApiDatalistBinder binder = (JsonApiDatalistBinder) plugin;
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("columns", binder.getColumns());
			result.put("rows", binder.getData(new DataList(params)));
			return result;
		} else if (plugin instanceof JsonApiFormLoadBinder) {
			return ((JsonApiFormLoadBinder) plugin).load(new Form(), arg, new FormData());
		} else if (plugin instanceof JsonApiFormStoreBinder) {
			FormRowSet rows = FormUtil.jsonToFormRowSet("[" + arg + "]");
			FormData formData = new FormData();
			formData.setPrimaryKeyValue(rows.get(0).getId());
			formData.setRequestParameter("_FORM_META_ORIGINAL_ID", rows.get(0).getId());
			return ((JsonApiFormStoreBinder) plugin).store(new Form(), rows, formData);
		} else if (plugin instanceof DataListActionDefault) {
			return ((DataListActionDefault) plugin).executeAction(new DataList(new HashMap<String, String>()), arg.split(","));
		} else if (plugin instanceof JsonTool) {
			WorkflowAssignment assignment = new WorkflowAssignment();
			properties.put("workflowAssignment", assignment);
			((JsonTool) plugin).execute(properties);
			return assignment.getVariables();
		}
		throw new IllegalArgumentException(plugin.getName() + " is not run on its own");
	}
}
