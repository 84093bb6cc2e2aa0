// Stand-in for the host.
package org.prinevik.apps.app.lib;

import java.util.Map;
import org.prinevik.apps.app.model.DefaultPlugin;
import org.prinevik.apps.app.service.JsonApiUtil;
import org.prinevik.workflow.model.WorkflowAssignment;

public abstract class JsonTool extends DefaultPlugin {

	public abstract Object execute(Map properties);

	// the host's form storage is not rebuilt here
	protected void storeToForm(WorkflowAssignment wfAssignment, Map properties, Map object) {
	}

	protected void storeToWorkflowVariable(WorkflowAssignment wfAssignment, Map properties, Map object) {
		Object[] mappings = (Object[]) properties.get("wfVariableMapping");
		if (mappings != null && wfAssignment != null) {
			for (Object mapping : mappings) {
				Map row = (Map) mapping;
				Object value = JsonApiUtil.getObjectFromMap((String) row.get("jsonObjectName"), object);
				if (value != null) {
					wfAssignment.getVariables().put((String) row.get("variable"), value.toString());
				}
			}
		}
	}
}
