// Stand-in for the host.
package org.prinevik.apps.datalist.model;

import org.prinevik.apps.app.model.DefaultPlugin;

public abstract class DataListActionDefault extends DefaultPlugin {

	public abstract DataListActionResult executeAction(DataList dataList, String[] rowKeys);
}
