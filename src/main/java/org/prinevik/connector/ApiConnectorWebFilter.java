/*
 * Serves two helper endpoints under /apiconnector/. A URL containing /apiconnector/callback gets
 * an HTML page rendered from the oauth2callback template with the request's code, state and error
 * parameters. A URL containing /apiconnector/openIdDiscovery has the document at the url parameter
 * fetched and copied into the response. The filter writes the response itself and does not pass
 * the request down the chain.
 */
package org.prinevik.connector;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.prinevik.apps.app.model.PluginWebFilterAbstract;
import org.prinevik.apps.app.service.CustomBuilderUtil;
import org.prinevik.commons.util.SecurityUtil;

public class ApiConnectorWebFilter extends PluginWebFilterAbstract {
	
	@Override
	public String getName() {
		return "ApiConnectorWebFilter";
	}

	@Override
	public String getVersion() {
		return Activator.VERSION;
	}

	@Override
	public String getDescription() {
		return "";
	}
	
	@Override
	public String[] getUrlPatterns() {
		return new String[] { "/apiconnector/**" };
	}

	@Override
	public boolean isPositionAfterSecurityFilter() {
		return false;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		
		String requestURL = httpRequest.getRequestURL().toString();
		
		// Matched with contains on the request URL without its query string, so the fragment may
		// appear anywhere in the path.
		if (requestURL.contains("/apiconnector/callback")) {
			// get code
			String code = httpRequest.getParameter("code");
			// Each value goes through the input validator, and a missing one becomes an empty
			// string, so the template always receives all three keys.
			code = SecurityUtil.validateStringInput(code);

			// get state
			String state = httpRequest.getParameter("state");
			state = SecurityUtil.validateStringInput(state);

			// get error
			String error = httpRequest.getParameter("error");
			error = SecurityUtil.validateStringInput(error);

			response.setContentType("text/html; charset=utf-8");
			Map<String, Object> model = new HashMap<String, Object>();
			model.put("code", code != null ? code : "");
			model.put("state", state != null ? state : "");
			model.put("error", error != null ? error : "");
			String html = CustomBuilderUtil.generateHtml(new ApiConnectorBuilder(), "templates/oauth2callback.ftl", model, httpRequest);
			httpResponse.getWriter().write(html);
		} else if (requestURL.contains("/apiconnector/openIdDiscovery")) {
			String url = httpRequest.getParameter("url");
			
			URL providerConfigurationURL = new URL(url);
			// only web locations may be fetched, never local resources or internal hosts
			String protocol = providerConfigurationURL.getProtocol();
			// The host is resolved here, and the resulting address's loopback, site-local,
			// link-local and wildcard flags are tested below; if any is set or the scheme is not
			// http or https, the response is left empty.
			InetAddress address = InetAddress.getByName(providerConfigurationURL.getHost());
			if (("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol)) && !address.isLoopbackAddress()
					&& !address.isSiteLocalAddress() && !address.isLinkLocalAddress() && !address.isAnyLocalAddress()) {
				try (InputStream stream = providerConfigurationURL.openStream()) {
					// Copies in 1 KB chunks until read returns -1; no content type is set for this
					// branch.
					byte[] buffer = new byte[1024];
					int length = 0;
					while ((length = stream.read(buffer)) != -1) {
						httpResponse.getOutputStream().write(buffer, 0, length);
					}
				}
			}
		}
	}
	
}
