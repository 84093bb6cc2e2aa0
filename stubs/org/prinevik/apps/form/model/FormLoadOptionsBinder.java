// Stand-in for the host.
package org.prinevik.apps.form.model;

public interface FormLoadOptionsBinder {

	FormRowSet load(Element element, String primaryKey, FormData formData);
}
