// Stand-in for the host.
package org.prinevik.apps.app.model;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;

public abstract class PluginWebFilterAbstract extends DefaultPlugin implements Filter {

	public abstract String[] getUrlPatterns();

	public abstract boolean isPositionAfterSecurityFilter();

	public void init(FilterConfig filterConfig) {
	}

	public void destroy() {
	}
}
