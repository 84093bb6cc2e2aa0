// Stand-in for the host.
package org.prinevik.commons.util;

import org.apache.commons.lang.StringEscapeUtils;

public class SecurityUtil {

	public static String validateStringInput(String input) {
		return StringEscapeUtils.escapeHtml(input);
	}
}
