// Stand-in for the host.
package org.prinevik.commons.util;

public class LogUtil {

	public static void error(String className, Throwable e, String message) {
		System.err.println(className + ": " + message);
		e.printStackTrace();
	}
}
