/*
 * Runs the configured API connector once for each selected row key, passing the key as the
 * primaryKey placeholder, and then returns a redirect result. Texts come from
 * Activator.PLUGINS_MESSAGE_PATH under keys built from the name, and property options come from a
 * JSON resource read with translation on.
 */
package org.prinevik.connector.lib;

import java.util.HashMap;
import java.util.Map;

import org.prinevik.apps.app.service.AppPluginUtil;
import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.apps.datalist.model.DataList;
import org.prinevik.apps.datalist.model.DataListActionDefault;
import org.prinevik.apps.datalist.model.DataListActionResult;
import org.prinevik.connector.Activator;
import org.prinevik.connector.ApiConnectorBuilder;

public class ApiConnectorDatalistAction extends DataListActionDefault {

    @Override
    public String getName() {
        return "apiConnectorDatalistAction";
    }

    @Override
    public String getDescription() {
        return AppPluginUtil.getMessage(getName() + ".desc", getClassName(), Activator.PLUGINS_MESSAGE_PATH);
    }

    @Override
    public String getLabel() {
        return AppPluginUtil.getMessage(getName() + ".label", getClassName(), Activator.PLUGINS_MESSAGE_PATH);
    }

    @Override
    public String getVersion() {
        return Activator.VERSION;
    }

    @Override
    public String getClassName() {
        return this.getClass().getName();
    }

    @Override
    public String getPropertyOptions() {
        return AppUtil.readPluginResource(getClass().getName(), "/properties/app/apiConnectorDatalistAction.json", null, true, Activator.PLUGINS_MESSAGE_PATH);
    }

    @Override
    public DataListActionResult executeAction(DataList dataList, String[] rowKeys) {
        // The same connector settings serve every row, and each call's result is discarded; an
        // exception on one row ends the loop, so rows already sent stay sent and later ones are
        // not called.
        Object apiConnector = getProperty("apiConnector");
        for (String rowKey : rowKeys) {
            // A fresh map per row keeps one row's key out of the next call; for example, keys "1"
            // and "2" with getItem_id '{primaryKey}' give GET /items/1 and then GET /items/2.
            Map<String, String> params = new HashMap<String, String>();
            params.put("primaryKey", rowKey);
            ApiConnectorBuilder.getApiConnectorResult(apiConnector, params);
        }

        DataListActionResult result = new DataListActionResult();
        result.setType(DataListActionResult.TYPE_REDIRECT);
        result.setUrl("REFERER");
        return result;
    }
}
