package com.wellato.web;

import javax.servlet.ServletConfig;

/**
 * The app's settings, read from the start servlet's init parameters: the HTTP and HTTPS ports
 * that secure-call URLs name, the servlet's path under the context, the session type ("0" keeps
 * the browser history on the server), whether the app runs behind a secure front end, and whether
 * the device list is looked up to pick the markup.
 */
public class KonyAppConfig {

	private final String httpPort;
	private final String httpsPort;
	private final String servletName;
	private final String sessionType;
	private final boolean smSecure;
	private final String deviceDBLookup;

	public KonyAppConfig(ServletConfig config) {
		httpPort = setting(config, "httpPort", "80");
		httpsPort = setting(config, "httpsPort", "443");
		servletName = setting(config, "servletName", config.getServletName());
		sessionType = setting(config, "sessionType", "0");
		smSecure = Boolean.parseBoolean(config.getInitParameter("smSecure"));
		deviceDBLookup = setting(config, "deviceDBLookup", "true");
	}

	private static String setting(ServletConfig config, String name, String defaultValue) {
		String value = config.getInitParameter(name);
		return value == null || value.trim().length() == 0 ? defaultValue : value.trim();
	}

	public String getHttpPort() {
		return httpPort;
	}

	public String getHttpsPort() {
		return httpsPort;
	}

	public String getServletName() {
		return servletName;
	}

	public String getSessionType() {
		return sessionType;
	}

	public boolean isSMSecure() {
		return smSecure;
	}

	public String getDeviceDBLookup() {
		return deviceDBLookup;
	}
}
