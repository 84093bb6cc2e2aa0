// Stand-in for the host.
package org.prinevik.apps.form.model;

public class Form extends Element {

	public String getPrimaryKeyValue(FormData formData) {
		return formData.getPrimaryKeyValue();
	}
}
