/*
 * Workflow tool that runs the configured API connector with no extra parameters. When the
 * connector returns a result, it hands that result with the current workflow assignment to the
 * parent class's storeToForm and then storeToWorkflowVariable. Any exception from the call or from
 * the storing steps is logged under this class name and swallowed, and execute always returns
 * null.
 */
package org.prinevik.connector.lib;

import java.util.Map;

import org.prinevik.apps.app.lib.JsonTool;
import org.prinevik.apps.app.service.AppPluginUtil;
import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.commons.util.LogUtil;
import org.prinevik.connector.Activator;
import org.prinevik.connector.ApiConnectorBuilder;
import org.prinevik.workflow.model.WorkflowAssignment;

public class ApiConnectorTool extends JsonTool {
    
    @Override
    public String getName() {
        return "apiConnectorTool";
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
        return AppUtil.readPluginResource(getClass().getName(), "/properties/app/apiConnectorTool.json", null, true, Activator.PLUGINS_MESSAGE_PATH);
    }

    @Override
    public Object execute(Map properties) {
        // Taken from the runtime properties and may be null; it is passed unchanged to both
        // storing steps.
        WorkflowAssignment wfAssignment = (WorkflowAssignment) properties.get("workflowAssignment");

        try {
            Object apiConnector = getProperty("apiConnector");
            Map object = ApiConnectorBuilder.getApiConnectorResult(apiConnector, null);
            // A null result skips both storing steps.
            if (object != null) {
                storeToForm(wfAssignment, properties, object);
                storeToWorkflowVariable(wfAssignment, properties, object);
            }
        } catch (Exception e) {
            LogUtil.error(getClassName(), e, "");
        }

        return null;
    }
}
