// Stand-in for the host.
package org.prinevik.workflow.model.service;

import org.prinevik.directory.model.User;

public class WorkflowUserManager {

	public User getCurrentUser() {
		return null;
	}

	public String getCurrentUsername() {
		return "roleAnonymous";
	}
}
