// Stand-in for the host.
package org.prinevik.workflow.model;

import java.util.HashMap;
import java.util.Map;

public class WorkflowAssignment {
	private final Map<String, String> variables = new HashMap<String, String>();

	public Map<String, String> getVariables() {
		return variables;
	}
}
