package com.wellato.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The start and the first jobs, through the servlet: launch, submit, event, form display. */
public class ThinClientServletTest {

	private AppClient client;

	@Before
	public void start() throws Exception {
		client = new AppClient("/apps/test.js");
	}

	@After
	public void stop() throws Exception {
		client.close();
	}

	static String text(String json, String form, String widget) {
		return new JSONObject(json).getJSONObject(form).getJSONObject(widget).optString("text");
	}

	@Test
	public void appLaunchRunsTheInitializationEventsInOrderWithTheLaunchParams() throws Exception {
		String answer = client.query("name=Ann");
		assertEquals("frmMain", new JSONObject(answer).getString("currentFormId"));
		assertEquals("initThinClient Ann;preappinit t1;init;postappinit;appservice Ann;showstartupform;",
				text(answer, "frmMain", "lblLog"));
	}

	@Test
	public void submitEventUpdatesTheWidgetsAndRunsTheHandler() throws Exception {
		client.query("");
		String answer = client.post("formid=frmMain&txtName=Ann&lstMulti=a&lstMulti=b&chkAgreecheck_box_event=on"
				+ "&cal1_cal_day=17&cal1_cal_month=12&cal1_cal_year=2026&event=frmMain.btnSubmit");
		assertEquals("Ann|a,b||17-12-2026", text(answer, "frmMain", "lblResult"));
	}

	@Test
	public void segmentRowClickRunsTheRowWidgetsOnClick() throws Exception {
		client.query("");
		String answer = client.post("formid=frmMain&ajax=1&segRows.1.btnRowevent_.Ksegment=x");
		assertEquals("row 1 r1", text(answer, "frmMain", "lblResult"));
	}

	@Test
	public void formDisplayShowsTheRequestedForm() throws Exception {
		client.query("");
		assertEquals("frmOther", new JSONObject(client.query("formid=frmOther")).getString("currentFormId"));
	}

	@Test
	public void aFailureIsAnsweredAsAnErrorAndTheSessionGoesOn() throws Exception {
		client.query("");
		JSONObject error = new JSONObject(client.query("formid=nope"));
		assertEquals(500, client.status);
		assertTrue(error.has("errcode"));
		client.query("formid=frmMain");
		assertEquals(200, client.status);
	}
}
