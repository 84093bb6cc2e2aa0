// Stand-in for the host.
package org.prinevik.apps.form.lib;

import org.prinevik.apps.app.model.DefaultPlugin;
import org.prinevik.apps.form.model.Element;
import org.prinevik.apps.form.model.FormData;
import org.prinevik.apps.form.model.FormRowSet;

public abstract class JsonApiFormStoreBinder extends DefaultPlugin {

	public abstract FormRowSet store(Element element, FormRowSet rows, FormData formData);
}
