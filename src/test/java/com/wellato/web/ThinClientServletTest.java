/*
 * Drives the servlet through an AppClient rule from the app launch through the first jobs: the
 * order of the initialization events, a form submit that copies fields into widgets, a segment row
 * click, a form display, platform properties and an error answer. Each test launches with a query
 * (empty, or carrying launch parameters) and then compares the displayed form or a label's text
 * taken from the JSON answer. The platform test invalidates the session midway and launches again
 * with another agent and a dpi cookie.
 */
package com.wellato.web;

import static com.wellato.web.AppClient.form;
import static com.wellato.web.AppClient.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;

/** The start and the first jobs, through the servlet: launch, submit, event, form display. */
public class ThinClientServletTest {

	@Rule
	public final AppClient client = new AppClient("/apps/test.js");

	@Test
	public void appLaunchRunsTheInitializationEventsInOrderWithTheLaunchParams() throws Exception {
		String answer = client.query("name=Ann");
		assertEquals("frmMain", form(answer));
		// The log order is the init hook, pre-init with t1, init, post-init, the app service, then
		// the startup form; the launch name reaches the first hook and the app service.
		assertEquals("initThinClient Ann;preappinit t1;init;postappinit;appservice Ann;showstartupform;",
				text(answer, "frmMain", "lblLog"));
	}

	@Test
	public void submitEventUpdatesTheWidgetsAndRunsTheHandler() throws Exception {
		client.query("");
		// The handler joins the name, both lstMulti values as a,b, a third value that is empty
		// here, and the date built from the three calendar parts.
		String answer = client.post("formid=frmMain&txtName=Ann&lstMulti=a&lstMulti=b&chkAgreecheck_box_event=on"
				+ "&cal1_cal_day=17&cal1_cal_month=12&cal1_cal_year=2026&note=x&event=frmMain.btnSubmit");
		assertEquals("Ann|a,b||17-12-2026", text(answer, "frmMain", "lblResult"));
		// optString answers an empty string when text is absent, so either an empty or a missing
		// text passes.
		assertEquals("", new JSONObject(answer).getJSONObject("frmMain").optString("text"));
	}

	@Test
	public void segmentRowClickRunsTheRowWidgetsOnClick() throws Exception {
		client.query("");
		// Row 1 in the event name runs that row's button handler, which reports the row id r1.
		String answer = client.post("formid=frmMain&ajax=1&segRows.1.btnRowevent_.Ksegment=x");
		assertEquals("row 1 r1", text(answer, "frmMain", "lblResult"));
	}

	@Test
	public void formDisplayShowsTheRequestedForm() throws Exception {
		client.query("");
		assertEquals("frmOther", form(client.query("formid=frmOther")));
	}

	@Test
	public void platformPropertiesFollowTheClientsCacheIdAndDpiCookie() throws Exception {
		client.userAgent = AppClient.PALM;
		client.query("cacheid=c7");
		// cacheid from the launch shows as both id values, the markup is palm, and the dpi is 320
		// because no dpi cookie was sent.
		String answer = client.post("formid=frmMain&cacheid=c7&txtName=platform&event=frmMain.btnRun");
		assertEquals("c7 c7 palm 320", text(answer, "frmMain", "lblResult"));
		client.session().invalidate();
		client.userAgent = "Opera Mini";
		client.cookie("konydpi=2");
		client.query("");
		String id = client.session().getId();
		// With no cacheid, both id values take the session id, and the cookie's ratio 2 gives dpi
		// 640.
		assertEquals(id + " " + id + " 640 640", text(client.run("platform"), "frmMain", "lblResult"));
	}

	@Test
	public void aFailureIsAnsweredAsAnErrorAndTheSessionGoesOn() throws Exception {
		client.query("");
		// An unknown form answers 500 with an errcode, but the next request in the same session
		// answers 200.
		JSONObject error = new JSONObject(client.query("formid=nope"));
		assertEquals(500, client.status);
		assertTrue(error.has("errcode"));
		client.query("formid=frmMain");
		assertEquals(200, client.status);
	}
}
