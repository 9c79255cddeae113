/*
 * Drives the servlet through an AppClient rule loaded with one test app, and checks the
 * display-related answers: hybrid calls, idle events, the app menu, widget service requests,
 * alerts, tabs, grids, new windows, the client's location and images chosen by dpi. Most tests
 * start with an empty query that launches the app and opens the session. They then send request
 * strings or app commands through client.run and compare the raw answer, the form it names or a
 * label's text. Session state is read through client.session() and client.uiState(), and headers
 * and status through client.head and client.status. Where the markup matters, the user agent is
 * set before that first query.
 */
package com.wellato.web;

import static com.wellato.web.AppClient.IPHONE;
import static com.wellato.web.AppClient.PALM;
import static com.wellato.web.AppClient.form;
import static com.wellato.web.AppClient.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.konylabs.api.lbs.KonyLocation;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;

/** Display and widget jobs through the servlet. */
public class DisplayTest {

	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own client, and
	 * sessions, cookies and the user agent do not carry over between tests.
	 */
	@Rule
	public final AppClient client = new AppClient("/apps/test.js");

	@Test
	public void hybridCallRunsTheFunctionAndAnswersWithTheHybridMarkup() throws Exception {
		// The empty query launches the app, and the requests that follow depend on the session it
		// opens.
		client.query("");
		assertEquals("<konyhybridcall   functionName=\"hybridShow\" parameters='[{\"form\":\"frmOther\"}]'"
				+ " hybridformid=\"frmOther\" hybridFormType=\"1.0\" [---]\"/>",
				client.query("hybridfunction=hybridShow&hybridparams=[{\"form\":\"frmOther\"}]"));
		// frmNative answers form type 2.0 without the functionName and parameters attributes,
		// while frmOther above answers type 1.0 with them.
		assertEquals("<konyhybridcall   hybridformid=\"frmNative\" hybridFormType=\"2.0\" [---]\"/>",
				client.query("hybridfunction=hybridShow&hybridparams=[{\"form\":\"frmNative\"}]"));
		// An empty hybridfunction together with preventprepost falls through to a plain display of
		// the form named by formid.
		assertEquals("frmMain", form(client.query("hybridfunction=&formid=frmMain&preventprepost=1")));
	}

	@Test
	public void hybridIdleEventRunsTheIdleCallbackAndRestarts() throws Exception {
		client.query("");
		// With no callback named, the idle event answers form type 1.0 and the session id changes;
		// once onIdleMain is named, the form type becomes null.
		client.run("idle 10");
		String session = client.session().getId();
		assertEquals("<konyhybridcall   hybridFormType=\"1.0\" [---]\"/>", client.query("konyidleevent=1"));
		assertNotEquals(session, client.session().getId());
		client.run("idle 10 onIdleMain");
		assertEquals("<konyhybridcall   hybridFormType=\"null\" [---]\"/>", client.query("konyidleevent=1"));
	}

	@Test
	public void appMenuMoreAnswersTheVisibleItemsAndAMenuEventSetsTheFocus() throws Exception {
		client.query("");
		client.run("menu");
		// appmenu=more answers JSON whose current form is the menu screen appmenusegui, not the
		// requesting frmMain.
		JSONObject menu = new JSONObject(client.query("formid=frmMain&appmenu=more"));
		assertEquals("appmenusegui", menu.getString("currentFormId"));
		// Index 1 is the second visible item, and its count is 1.
		JSONObject info = menu.getJSONObject("appmenusegui").getJSONArray("items").getJSONObject(1);
		assertEquals("info Info info.png menuSkin menuFocus 1", info.getString("id") + " " + info.getString("title") + " "
				+ info.getString("icon") + " " + info.getString("skin") + " " + info.getString("focusSkin") + " " + info.getInt("count"));
		// An item event on row 1 of the menu stores focus index 2.0, one more than the row in the
		// event name; the stored number is a double.
		client.post("formid=frmMain&ajax=1&appmenu.1.itemevent_.Kappmenu=x");
		assertEquals(2.0, client.uiState().getSessionLevelVariable("appmenufocusindex"));
	}

	@Test
	public void widgetServiceAnswersTheImageStripsData() throws Exception {
		client.query("");
		// rtype=01 with a wttype answers the named widget's own JSON rather than a whole form.
		JSONObject strip = new JSONObject(client.query("rtype=01&wttype=KHSTRIP&wid=stripImages&formid=frmMain"));
		assertEquals("[\"a.png\",\"b.png\"]", strip.getJSONArray("data").toString());
		assertEquals("KHSTRIP", strip.getString("konyjsonresponseforwidget"));
		assertEquals(2, strip.getInt("pagenumber"));
		assertEquals("1 2 9", strip.getJSONObject("meta").getInt("StartRecord") + " " + strip.getJSONObject("meta").getInt("EndRecord")
				+ " " + strip.getJSONObject("meta").getInt("TotalRecords"));
		assertEquals(1, strip.getInt("focusedindex"));
	}

	@Test
	public void widgetServiceRunsTheEventFirstAndWritesTheQueuedCookies() throws Exception {
		client.query("");
		// With event=1 the text field's event runs before the widget data is gathered, so the
		// typed ab already has the suggestions ab1 and ab2.
		JSONObject field = new JSONObject(client.query(
				"rtype=01&wttype=KTEXTFIELD&wid=txtSearch&formid=frmMain&event=1&txtSearch.0.0event_.Ktextfield=ab"));
		assertEquals("Ktextfield [\"ab1\",\"ab2\"]", field.getString("konyjsonresponseforwidget") + " " + field.getJSONArray("data"));
		// Passing head as the assertion message prints every header if the cookie is missing.
		assertTrue(client.head, client.head.contains("Set-Cookie: last=ab; Path=/"));
		assertTrue(client.head, client.head.contains("Set-Cookie: seen=yes; Max-Age=60; Path=/; HttpOnly"));
		// An empty value with an Expires attribute deletes the cookie old; the date itself is not
		// compared.
		assertTrue(client.head, client.head.contains("Set-Cookie: old=; Path=/; Expires="));
		// KFORM as the widget type answers a plain display of formid.
		assertEquals("frmOther", form(client.query("rtype=01&wttype=KFORM&formid=frmOther")));
	}

	@Test
	public void anAnsweredAlertRunsItsCallbackWithTheAnswer() throws Exception {
		// PALM gets the alert as a markup element; singlePageDevicesGetTheAlertAsJson shows IPHONE
		// getting the same alert as JSON.
		client.userAgent = PALM;
		client.query("");
		assertEquals("<konyalert type=\"confirmation\" msg=\"Sure?\" title=\"KonyAlert Msg\" krfid=\"\" />",
				client.run("alert ALERT_TYPE_CONFIRMATION"));
		// alert_confirm_yes passes true to the callback, which writes the answer on frmOther's
		// label; alert_confirm_no below passes false.
		assertEquals("answer true", text(client.query("formid=frmMain&alert_default=&alert_confirm_yes=Yes"), "frmOther", "lblOther"));
		client.run("alert ALERT_TYPE_CONFIRMATION");
		assertEquals("answer false", text(client.query("formid=frmMain&alert_default=&alert_confirm_no=No"), "frmOther", "lblOther"));
		client.run("alert ALERT_TYPE_ERROR");
		// Answering an error alert with ok redisplays frmMain only.
		assertEquals("frmMain", form(client.query("formid=frmMain&alert_default=ok")));
	}

	@Test
	public void singlePageDevicesGetTheAlertAsJson() throws Exception {
		client.userAgent = IPHONE;
		client.query("");
		assertEquals("{ \"displayType\":\"ALERT\", \"alertType\":\"error\", \"message\":\"Sure?\", \"title\":\"KonyAlert Msg\" }",
				client.run("alert ALERT_TYPE_ERROR"));
	}

	@Test
	public void tabSwitchStoresTheTabAndRedisplaysTheForm() throws Exception {
		client.query("");
		// Tab index 2 from tabctr becomes the tab pane's text in the redisplayed frmMain.
		assertEquals("2", text(client.query("formid=frmMain&tabevent=tabPane&tabctr=2&tabview=v1"), "frmMain", "tabPane"));
	}

	@Test
	public void gridViewRedisplaysTheRequestingForm() throws Exception {
		client.query("");
		// Both detailview and gridback redisplay the form in formid, not the one in grid.
		assertEquals("frmMain", form(client.query("formid=frmMain&gridview=detailview&grid=frmOther&rowid=3")));
		assertEquals("frmMain", form(client.query("formid=frmMain&gridview=gridback&grid=frmOther")));
	}

	@Test
	public void urlNewWindowAndPopupDisplays() throws Exception {
		client.userAgent = PALM;
		client.query("");
		assertEquals("<konynewwindow url=\"http://example.com/w[---]\" krfid=\"\" />", client.run("newWindow http://example.com/w"));
		// txtName=popup makes btnRun open popPick, and the pfi value frmMain is kept in the
		// session as cfi, the form under the popup.
		assertEquals("popPick", form(client.post("formid=frmMain&pfi=frmMain&txtName=popup&event=frmMain.btnRun")));
		assertEquals("frmMain", client.uiState().getSessionLevelVariable("cfi"));
	}

	@Test
	public void basicMarkupsGetNoUrl() throws Exception {
		client.query("");
		// With no user agent set, the url command answers an empty string.
		assertEquals("", client.run("url http://example.com/x"));
	}

	@Test
	public void theClientsLocationReachesTheHandlersAndAnErrorKeepsItsCodeAndMessage() throws Exception {
		client.query("");
		// The location value is status, latitude and longitude joined by %7C, the encoded pipe.
		client.post("formid=frmMain&kffi_mylocation=0%7C12.5%7C77.6&txtName=where&event=frmMain.btnRun");
		assertEquals("0 12.5 77.6 null null", text(client.body, "frmMain", "lblResult"));
		// Status 2 carries an error code and message in the latitude and longitude places; the
		// label still shows the earlier 12.5 and 77.6 with the code and message added.
		client.post("formid=frmMain&kffi_mylocation=2%7CE1%7Cdenied&txtName=where&event=frmMain.btnRun");
		assertEquals("2 12.5 77.6 E1 denied", text(client.body, "frmMain", "lblResult"));
		assertEquals("denied", ((KonyLocation) client.uiState().getSessionLevelVariable("kffi_mylocation")).errorMsg);
	}

	/**
	 * Byte size of a file under the web root, compared with the length of the served body.
	 */
	private static long size(String file) throws Exception {
		return Files.size(Paths.get("src/main/webapp", file));
	}

	@Test
	public void imagesAreServedFromTheFolderForTheDevicesDpi() throws Exception {
		// With no dpi cookie the plain iphone folder serves; with konydpi=2, iphone takes the
		// retina folder and android its 640 folder.
		assertEquals(size("iphone/logo.png"), client.get("/ctx/iphone/checkdpi/logo.png").length());
		client.cookie("konydpi=2");
		assertEquals(size("iphone/retina/logo.png"), client.get("/ctx/iphone/checkdpi/logo.png").length());
		assertEquals(size("android/640/logo.png"), client.get("/ctx/android/checkdpi/logo.png").length());
		client.get("/ctx/iphone/checkdpi/month.png");
		// A file that is not in the chosen folder answers 404.
		assertEquals(404, client.status);
	}

	@Test
	public void theDpiCookieMovesIntoTheSession() throws Exception {
		client.query("");
		client.cookie("konydpi=2");
		client.get("/ctx/iphone/checkdpi/logo.png");
		// The cookie is cleared with an empty value and Expires, and its ratio 2 is kept in the
		// session as dpi 640.
		assertTrue(client.head, client.head.contains("Set-Cookie: konydpi=; Path=/; Expires="));
		assertEquals("640", client.session().getAttribute("konydpi"));
	}
}
