// Stand-in for the host.
package org.prinevik.apps.app.model;

import java.util.HashMap;
import java.util.Map;

public abstract class DefaultPlugin {
	private Map properties = new HashMap();

	public abstract String getName();

	public abstract String getVersion();

	public abstract String getDescription();

	public String getLabel() {
		return getName();
	}

	public String getClassName() {
		return getClass().getName();
	}

	public String getPropertyOptions() {
		return "";
	}

	public Map getProperties() {
		return properties;
	}

	public void setProperties(Map properties) {
		this.properties = properties;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public String getPropertyString(String name) {
		Object value = properties.get(name);
		return value == null ? "" : value.toString();
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}
}
