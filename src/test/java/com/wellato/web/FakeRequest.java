/*
 * Builds HttpServletRequest and HttpSession objects over plain maps with java.lang.reflect.Proxy,
 * so that helpers reading a request can be tested without a server. Tests fill the public maps and
 * fields, then call request(). The proxies read those maps at call time, so a change made after
 * request() still shows through. Only the methods in the two switches answer; any other throws
 * UnsupportedOperationException naming the method.
 */
package com.wellato.web;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** A request without a server, for the parts that read one: parameters, headers, cookies, session. */
public class FakeRequest {

	/**
	 * Insertion order keeps getParameterNames listing the names as they were given.
	 */
	public final Map<String, String[]> params = new LinkedHashMap<String, String[]>();
	/**
	 * Header names are case-insensitive, as in HTTP, so User-Agent and user-agent find the same
	 * entry.
	 */
	public final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	public final Map<String, Object> attributes = new HashMap<String, Object>();
	public final List<Cookie> cookies = new ArrayList<Cookie>();
	/** The session's attributes; null for a request without a session. */
	public Map<String, Object> session;
	public String method = "GET";
	public String scheme = "http";

	/** Parameters as name, value pairs; a name given twice has both values. */
	public FakeRequest(String... nameValues) {
		// Arguments are read in pairs; an odd count fails when the last name's value is read.
		for (int i = 0; i < nameValues.length; i += 2) {
			// A repeated name grows its array by one: a,1,a,2 gives a the values 1 and 2.
			String[] old = params.getOrDefault(nameValues[i], new String[0]);
			String[] values = Arrays.copyOf(old, old.length + 1);
			values[old.length] = nameValues[i + 1];
			params.put(nameValues[i], values);
		}
	}

	/**
	 * Starts with an empty session map; calling it again drops any earlier attributes.
	 */
	public FakeRequest withSession() {
		session = new HashMap<String, Object>();
		return this;
	}

	public HttpServletRequest request() {
		return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getParameter":
						// Answers only the first value of a repeated name, as the servlet API
						// does.
						return params.containsKey(args[0]) ? params.get(args[0])[0] : null;
					case "getParameterValues":
						return params.get(args[0]);
					case "getParameterNames":
						return Collections.enumeration(params.keySet());
					case "getParameterMap":
						return params;
					case "getHeader":
						return headers.get(args[0]);
					case "getHeaderNames":
						return Collections.enumeration(headers.keySet());
					case "getAttribute":
						return attributes.get(args[0]);
					case "setAttribute":
						return attributes.put((String) args[0], args[1]);
					case "getCookies":
						// With no cookies this answers null rather than an empty array, as the
						// servlet API specifies.
						return cookies.isEmpty() ? null : cookies.toArray(new Cookie[0]);
					case "getSession":
						// Each call answers a new session proxy over the same map, with or without
						// the create flag; without withSession it answers null.
						return session == null ? null : session();
					case "getMethod":
						// this.method is the field, because the lambda's own parameter is also
						// named method.
						return this.method;
					case "getScheme":
						return scheme;
					case "getRemoteAddr":
						return "127.0.0.1";
					case "getRequestURI":
						return "/app";
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	private HttpSession session() {
		return (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpSession.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getAttribute":
						return session.get(args[0]);
					case "setAttribute":
						return session.put((String) args[0], args[1]);
					case "removeAttribute":
						return session.remove(args[0]);
					case "getId":
						// A fixed id; DeviceIdentifierActionHelperTest expects it as tcsession.
						return "s1";
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}
}
