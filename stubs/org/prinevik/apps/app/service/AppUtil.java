// Stand-in for the host.
package org.prinevik.apps.app.service;

import java.io.InputStream;
import java.util.ResourceBundle;
import java.util.Scanner;
import org.prinevik.workflow.model.service.WorkflowUserManager;

public class AppUtil {

	public static class ApplicationContext {
		private final WorkflowUserManager workflowUserManager = new WorkflowUserManager();

		public Object getBean(String name) {
			return "workflowUserManager".equals(name) ? workflowUserManager : null;
		}
	}

	private static final ApplicationContext APPLICATION_CONTEXT = new ApplicationContext();

	public static ApplicationContext getApplicationContext() {
		return APPLICATION_CONTEXT;
	}

	public static String readPluginResource(String className, String resourcePath, Object[] arguments, boolean translate, String messagePath) {
		InputStream stream = AppUtil.class.getResourceAsStream(resourcePath);
		if (stream == null) {
			return null;
		}
		String content = new Scanner(stream, "UTF-8").useDelimiter("\\A").next();
		if (translate) {
			ResourceBundle bundle = ResourceBundle.getBundle(messagePath);
			for (String key : bundle.keySet()) {
				content = content.replace("@@" + key + "@@", bundle.getString(key));
			}
		}
		return content;
	}
}
