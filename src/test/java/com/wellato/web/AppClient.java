package com.wellato.web;

import com.wellato.web.filter.KonyImageFilter;

import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

/**
 * The servlet and the image filter in process, as web.xml joins them, with a test app script, and
 * one browser's cookies, started for each test. The web app's files and src/test/resources are both
 * served.
 */
public class AppClient extends ExternalResource {

	public static final String PALM = "Mozilla/5.0 (webOS/2.2.4; U; en-US)";
	public static final String IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X)";

	private static final Pattern SESSION_COOKIE = Pattern.compile("Set-Cookie: (JSESSIONID=[^;\r\n]*)");

	private final String appScript;
	private final Server server = new Server();
	private final LocalConnector connector = new LocalConnector(server);
	private final ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
	private String cookies = "";
	private String sessionCookie;

	public String userAgent = "curl/8";
	public int status;
	public String head;
	public String body;

	public AppClient(String appScript) {
		this.appScript = appScript;
	}

	protected void before() throws Exception {
		server.addConnector(connector);
		context.setContextPath("/ctx");
		context.setBaseResource(new ResourceCollection(Resource.newResource("src/main/webapp"),
				Resource.newResource("src/test/resources")));
		ServletHolder holder = new ServletHolder("app", ThinClientServlet.class);
		holder.setInitParameter("appId", "test");
		holder.setInitParameter("appScript", appScript);
		holder.setInitParameter("httpPort", "8080");
		holder.setInitParameter("httpsPort", "8443");
		for (String folder : new String[] { "iphone", "android", "bb", "nth" }) {
			context.addFilter(KonyImageFilter.class, "/" + folder + "/checkdpi/*", EnumSet.of(DispatcherType.REQUEST));
		}
		context.addServlet(holder, "/app");
		context.addServlet(DefaultServlet.class, "/");
		server.setHandler(context);
		server.start();
	}

	/** Adds a cookie to the ones this browser sends, such as "konydpi=2". */
	public void cookie(String cookie) {
		cookies += "; " + cookie;
	}

	public String get(String path) throws Exception {
		return send("GET " + path + " HTTP/1.0\r\n", "");
	}

	/** A GET of the servlet with the query string. */
	public String query(String query) throws Exception {
		return get("/ctx/app?" + query);
	}

	public String post(String form) throws Exception {
		return send("POST /ctx/app HTTP/1.0\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Length: "
				+ form.length() + "\r\n", form);
	}

	private String send(String requestLine, String content) throws Exception {
		String sent = sessionCookie == null ? cookies : sessionCookie + cookies;
		String raw = connector.getResponse(requestLine + "Host: localhost\r\nUser-Agent: " + userAgent + "\r\nX-Trace: t1\r\n"
				+ (sent.isEmpty() ? "" : "Cookie: " + sent.replaceFirst("^; ", "") + "\r\n") + "\r\n" + content);
		int end = raw.indexOf("\r\n\r\n");
		head = raw.substring(0, end);
		body = raw.substring(end + 4);
		status = Integer.parseInt(head.substring(9, 12));
		Matcher matcher = SESSION_COOKIE.matcher(head);
		if (matcher.find()) {
			sessionCookie = matcher.group(1);
		}
		return body;
	}

	/** This browser's session on the server. */
	public HttpSession session() {
		SessionHandler sessions = context.getSessionHandler();
		return sessions.getSession(sessions.getSessionIdManager().getId(sessionCookie.substring("JSESSIONID=".length())));
	}

	public WebUIState uiState() {
		return (WebUIState) session().getAttribute("uiState");
	}

	protected void after() {
		try {
			server.stop();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Submits frmMain with btnRun, which runs the test app's step named in the text field. */
	public String run(String step) throws Exception {
		return post("formid=frmMain&txtName=" + step.replace(" ", "+") + "&event=frmMain.btnRun");
	}

	/** The id of the form that an answer shows. */
	public static String form(String answer) {
		return new JSONObject(answer).getString("currentFormId");
	}

	/** A widget's text in an answer. */
	public static String text(String answer, String form, String widget) {
		return new JSONObject(answer).getJSONObject(form).getJSONObject(widget).optString("text");
	}
}
