// Stand-in for the host.
package org.prinevik.apps.app.service;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class AppPluginUtil {

	public static String getMessage(String key, String className, String messagePath) {
		try {
			return ResourceBundle.getBundle(messagePath).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
