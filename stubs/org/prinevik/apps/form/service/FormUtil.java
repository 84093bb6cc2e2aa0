// Stand-in for the host.
package org.prinevik.apps.form.service;

import org.json.JSONArray;
import org.json.JSONObject;
import org.prinevik.apps.form.model.Element;
import org.prinevik.apps.form.model.Form;
import org.prinevik.apps.form.model.FormRow;
import org.prinevik.apps.form.model.FormRowSet;

public class FormUtil {

	public static Form findRootForm(Element element) {
		while (element != null && !(element instanceof Form)) {
			element = element.getParent();
		}
		return (Form) element;
	}

	public static FormRowSet jsonToFormRowSet(String json) {
		FormRowSet rows = new FormRowSet();
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			FormRow row = new FormRow();
			for (String key : object.keySet()) {
				row.setProperty(key, object.get(key).toString());
			}
			rows.add(row);
		}
		return rows;
	}
}
