// Stand-in for the host.
package org.prinevik.apps.form.lib;

import java.util.Map;
import org.prinevik.apps.app.model.DefaultPlugin;
import org.prinevik.apps.form.model.Element;
import org.prinevik.apps.form.model.FormData;
import org.prinevik.apps.form.model.FormRow;
import org.prinevik.apps.form.model.FormRowSet;

public abstract class JsonApiFormLoadBinder extends DefaultPlugin {

	public abstract FormRowSet load(Element element, String primaryKey, FormData formData);

	protected FormRow getRow(Map<String, Object> data, String multirowBaseObjectName) {
		FormRow row = new FormRow();
		addFields(row, data, "");
		return row;
	}

	private void addFields(FormRow row, Map<String, Object> data, String prefix) {
		for (Map.Entry<String, Object> field : data.entrySet()) {
			Object value = field.getValue();
			if (value instanceof Map) {
				addFields(row, (Map<String, Object>) value, prefix + field.getKey() + ".");
			} else if (value instanceof Object[]) {
				row.put(prefix + field.getKey(), value);
			} else if (value != null) {
				row.setProperty(prefix + field.getKey(), value.toString());
			}
		}
	}
}
