/*
 * Drives the servlet through an AppClient rule and checks navigation and session handling: browser
 * back, secure forms, deep links, logout, idle timeouts and the krfid request tokens. Each test
 * launches the app with an empty query, changes state through posts, queries or app commands, and
 * then compares the answer, the form it names, a label's log, or the session id before and after.
 * A changed session id is how a restart is detected. The token tests read krfid from markup
 * answers, which is why they set the PALM agent, and check status 403 when a token is refused.
 */
package com.wellato.web;

import static com.wellato.web.AppClient.PALM;
import static com.wellato.web.AppClient.form;
import static com.wellato.web.AppClient.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;

/** Navigation and session jobs through the servlet. */
public class NavigationTest {

	@Rule
	public final AppClient client = new AppClient("/apps/test.js");

	@Test
	public void browserBackShowsTheFormTakenFromTheHistory() throws Exception {
		client.userAgent = PALM;
		client.query("");
		// After the url call, an empty query redisplays frmMain, taken from the page history.
		assertEquals("<konysecurecall url=\"http://example.com/x[---]\" krfid=\"\"/>", client.run("url http://example.com/x"));
		assertEquals("frmMain", form(client.query("")));
	}

	@Test
	public void browserBackFallsBackToTheCurrentFormAndRestartsOnASecureMismatch() throws Exception {
		client.query("");
		// frmOther was never shown, so browser back falls back to the current form frmMain.
		assertEquals("frmMain", form(client.query("browser_back_formid=frmOther")));
		client.run("show frmSecure");
		String session = client.session().getId();
		// Going back to the shown frmSecure through this request restarts the app: the log starts
		// with initThinClient again and the session id changes.
		String answer = client.query("browser_back_formid=frmSecure");
		assertEquals("frmMain", form(answer));
		assertTrue(text(answer, "frmMain", "lblLog").startsWith("initThinClient"));
		assertNotEquals(session, client.session().getId());
	}

	@Test
	public void aSecureFormShownOverAjaxIsReachedThroughTheSecureCallUrl() throws Exception {
		client.userAgent = PALM;
		client.query("");
		// An ajax post that shows a secure form answers with a call to the https address on port
		// 8443, carrying stpp=true and the form id; the next query follows that address.
		String answer = client.post("ajax=1&formid=frmMain&txtName=show+frmSecure&event=frmMain.btnRun");
		assertEquals("<konysecurecall url=\"https://localhost:8443/ctx/app?stpp=true&formid=frmSecure#_frmSecure[---]\""
				+ " krfid=\"\" />", answer);
		assertEquals("frmSecure", form(client.query("stpp=true&formid=frmSecure")));
	}

	@Test
	public void deepLinkDuringTheSessionShowsTheFormTheAppPicks() throws Exception {
		client.query("");
		// show and name arrive as deep-link parameters; the app service logs the name, which is
		// read from frmMain's log afterwards.
		String answer = client.query("show=frmOther&name=Bo");
		assertEquals("frmOther", form(answer));
		assertTrue(text(client.query("formid=frmMain"), "frmMain", "lblLog").endsWith("appservice Bo;"));
	}

	@Test
	public void sessionInvalidationRestartsTheAppAndShowsTheFormShownBefore() throws Exception {
		client.query("");
		String session = client.session().getId();
		// logout with a form name restarts the session and shows that form, and the text carried
		// set before the restart survives on its label.
		String answer = client.run("logout frmOther");
		assertEquals("carried", text(answer, "frmOther", "lblOther"));
		assertNotEquals(session, client.session().getId());
		// A log starting with initThinClient shows the app was launched again.
		assertTrue(text(client.query("formid=frmMain"), "frmMain", "lblLog").startsWith("initThinClient"));
	}

	@Test
	public void sessionInvalidationWithAUrlHandsOnTheUrl() throws Exception {
		client.userAgent = PALM;
		client.query("");
		String session = client.session().getId();
		// With a URL, logout answers a secure call to that URL, and the next query finds a new
		// session.
		assertEquals("<konysecurecall url=\"http://example.com/bye[---]\" krfid=\"\"/>", client.run("logout http://example.com/bye"));
		client.query("formid=frmMain");
		assertNotEquals(session, client.session().getId());
	}

	@Test
	public void idleTimeoutRunsTheCallbackAndRestartsOnlyOnceTheTimeHasPassed() throws Exception {
		client.query("");
		client.run("idle 10");
		// A timeout of 10 has not passed, so the form displays normally.
		assertEquals("frmMain", form(client.query("formid=frmMain")));
		// The test relies on the 50 ms sleep outlasting a timeout of 0.0001, so the next request
		// finds it passed, runs the callback on frmOther and restarts.
		client.run("idle 0.0001");
		Thread.sleep(50);
		String session = client.session().getId();
		String answer = client.query("formid=frmMain");
		assertEquals("idle", text(answer, "frmOther", "lblOther"));
		assertNotEquals(session, client.session().getId());
		client.run("idle 0.0001");
		Thread.sleep(50);
		session = client.session().getId();
		// A widget service request also runs the idle callback and restarts, just as a form
		// display does.
		answer = client.query("rtype=01&wttype=KTEXTFIELD&wid=txtSearch&formid=frmMain&event=1&txtSearch.0.0event_.Ktextfield=ab");
		assertEquals("idle", text(answer, "frmOther", "lblOther"));
		assertNotEquals(session, client.session().getId());
	}

	/**
	 * Pulls the krfid attribute value out of a markup answer; if there is none, the assertion
	 * fails with the whole answer as its message.
	 */
	private static String krfid(String answer) {
		Matcher matcher = Pattern.compile("krfid=\"([^\"]*)\"").matcher(answer);
		assertTrue(answer, matcher.find());
		return matcher.group(1);
	}

	@Test
	public void aSessionScopeTokenIsHandedOutOnceAndAnotherTokenIsRefused() throws Exception {
		client.userAgent = PALM;
		client.query("");
		// SESSION scope hands out one token for the session: the same value comes back after a
		// valid post, and any other value gets 403.
		client.run("secure SESSION");
		String token = krfid(client.run("alert ALERT_TYPE_INFO"));
		assertTrue(token.length() > 0);
		client.post("krfid=bad&formid=frmMain");
		assertEquals(403, client.status);
		assertEquals(token, krfid(client.post("krfid=" + token + "&formid=frmMain&txtName=alert+ALERT_TYPE_INFO&event=frmMain.btnRun")));
	}

	@Test
	public void aRequestScopeTokenChangesWithEveryRequest() throws Exception {
		client.userAgent = PALM;
		client.query("");
		// REQUEST scope puts a new token in each answer, and the token already spent is then
		// refused with 403.
		client.run("secure REQUEST");
		String token = krfid(client.run("alert ALERT_TYPE_INFO"));
		String next = krfid(client.post("krfid=" + token + "&formid=frmMain&txtName=alert+ALERT_TYPE_INFO&event=frmMain.btnRun"));
		assertEquals(200, client.status);
		assertNotEquals(token, next);
		client.post("krfid=" + token + "&formid=frmMain");
		assertEquals(403, client.status);
	}

	@Test
	public void eachRequestIdIsSavedAsTheSessionsToken() throws Exception {
		client.query("");
		// tokenkey is read before the second request because each request replaces it.
		Object first = client.uiState().getSessionLevelVariable("tokenkey");
		client.query("formid=frmMain");
		assertNotNull(first);
		assertNotEquals(first, client.uiState().getSessionLevelVariable("tokenkey"));
	}
}
