// Stand-in for the host.
package org.prinevik.directory.model.service;

import org.prinevik.directory.model.User;

public class DirectoryUtil {

	public static String getUserFullName(User user) {
		return (user.getFirstName() + " " + user.getLastName()).trim();
	}
}
