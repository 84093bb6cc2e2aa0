/*
 * Turns the rows loaded by the parent ApiConnectorFormLoadBinder into options. Each row gives one
 * option whose value and label are read from the row properties named by the valueColumn and
 * labelColumn settings, with an empty string where the row lacks them. For example, with
 * valueColumn id and labelColumn name, items One and Two become value 1 label One and value 2
 * label Two.
 */
package org.prinevik.connector.lib;

import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.apps.form.model.Element;
import org.prinevik.apps.form.model.FormData;
import org.prinevik.apps.form.model.FormLoadOptionsBinder;
import org.prinevik.apps.form.model.FormRow;
import org.prinevik.apps.form.model.FormRowSet;
import org.prinevik.connector.Activator;

public class ApiConnectorFormOptionsBinder extends ApiConnectorFormLoadBinder implements FormLoadOptionsBinder {
    @Override
    public String getName() {
        return "apiConnectorFormOptionsBinder";
    }

    @Override
    public String getPropertyOptions() {
        return AppUtil.readPluginResource(getClass().getName(), "/properties/app/apiConnectorFormOptionsBinder.json", null, true, Activator.PLUGINS_MESSAGE_PATH);
    }

    @Override
    public FormRowSet load(Element element, String primaryKey, FormData formData) {
        FormRowSet options = new FormRowSet();
        options.setMultiRow(true);
        // Options keep the order of the loaded rows, and only the value and label fields are
        // copied to them.
        for (FormRow row : super.load(element, primaryKey, formData)) {
            FormRow option = new FormRow();
            option.setProperty("value", row.getProperty(getPropertyString("valueColumn"), ""));
            option.setProperty("label", row.getProperty(getPropertyString("labelColumn"), ""));
            options.add(option);
        }
        return options;
    }
}
