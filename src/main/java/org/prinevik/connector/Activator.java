/*
 * Registers the connector's plugin services with the OSGi framework when the bundle starts and
 * withdraws them when it stops. start builds a fresh list of every ServiceRegistration it obtains,
 * and stop walks that same list to unregister each one, so stop relies on start having run first
 * on this instance. Each service is published under its own class name with no service properties,
 * and start creates one new instance of each class.
 */
package org.prinevik.connector;

import java.util.ArrayList;
import java.util.Collection;

import org.prinevik.connector.lib.ApiConnectorDatalistAction;
import org.prinevik.connector.lib.ApiConnectorDatalistBinder;
import org.prinevik.connector.lib.ApiConnectorFormLoadBinder;
import org.prinevik.connector.lib.ApiConnectorFormOptionsBinder;
import org.prinevik.connector.lib.ApiConnectorFormStoreBinder;
import org.prinevik.connector.lib.ApiConnectorTool;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {
    /**
     * Message bundle base paths; the binders and the tool in lib pass PLUGINS_MESSAGE_PATH to look
     * up their labels and descriptions and to read their property option files.
     */
    public static final String MESSAGE_PATH = "messages/ApiConnectorBuilder";
    public static final String PLUGINS_MESSAGE_PATH = "messages/ApiConnectorPlugins";
    public static final String VERSION = "8.0-BETA2";
    
    /**
     * Filled by start and drained by stop; it is null until start runs.
     */
    protected Collection<ServiceRegistration> registrationList;

    public void start(BundleContext context) {
        registrationList = new ArrayList<ServiceRegistration>();

        //Register plugin here
        registrationList.add(context.registerService(ApiConnectorBuilder.class.getName(), new ApiConnectorBuilder(), null));
	    registrationList.add(context.registerService(ApiConnectorWebFilter.class.getName(), new ApiConnectorWebFilter(), null));
        
        registrationList.add(context.registerService(ApiConnectorTool.class.getName(), new ApiConnectorTool(), null));

        // plugin components
        registrationList.add(context.registerService(ApiConnectorDatalistBinder.class.getName(), new ApiConnectorDatalistBinder(), null));
        registrationList.add(context.registerService(ApiConnectorFormLoadBinder.class.getName(), new ApiConnectorFormLoadBinder(), null));
        registrationList.add(context.registerService(ApiConnectorFormOptionsBinder.class.getName(), new ApiConnectorFormOptionsBinder(), null));
        registrationList.add(context.registerService(ApiConnectorFormStoreBinder.class.getName(), new ApiConnectorFormStoreBinder(), null));
        registrationList.add(context.registerService(ApiConnectorDatalistAction.class.getName(), new ApiConnectorDatalistAction(), null));
    }

    public void stop(BundleContext context) {
        for (ServiceRegistration registration : registrationList) {
            registration.unregister();
        }
    }
}
