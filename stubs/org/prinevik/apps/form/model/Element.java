// Stand-in for the host.
package org.prinevik.apps.form.model;

public class Element {
	protected Element parent;

	public Element getParent() {
		return parent;
	}
}
