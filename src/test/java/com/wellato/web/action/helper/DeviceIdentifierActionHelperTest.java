/*
 * Tests DeviceIdentifier and DeviceIdentifierActionHelper on FakeRequest objects built from a
 * User-Agent header, session attributes and cookies. They cover how the agent picks a markup and
 * how a session keeps that pick, the static checks that sort markups into classes, single-page
 * markup, the platform property table kept per session, and the dpi taken from the konydpi cookie.
 */
package com.wellato.web.action.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.wellato.web.FakeRequest;
import com.wellato.web.device.DeviceIdentifier;

import java.util.Hashtable;

import javax.servlet.http.Cookie;

import org.junit.Test;

/** Markup and device identification, and the platform properties. */
public class DeviceIdentifierActionHelperTest {

	private final DeviceIdentifierActionHelper helper = new DeviceIdentifierActionHelper();

	/**
	 * A request carrying only a User-Agent header; a null agent leaves the header null.
	 */
	private static FakeRequest agent(String userAgent) {
		FakeRequest request = new FakeRequest();
		request.headers.put("User-Agent", userAgent);
		return request;
	}

	/**
	 * The second argument is the lookup flag, passed as a string.
	 */
	private static String markup(String userAgent, String lookup) {
		return DeviceIdentifier.identifyPreferredMarkup(agent(userAgent).request(), lookup);
	}

	@Test
	public void theUserAgentPicksTheMarkupAndTheSessionKeepsIt() {
		assertEquals("iphone", markup("Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X)", "true"));
		// BlackBerry with 5.0 gives bb5 and with 6.0 gives bb; an unknown or missing agent falls
		// to xhtml.
		assertEquals("bb5", markup("BlackBerry9700/5.0.0.351 Profile/MIDP-2.1", "true"));
		assertEquals("bb", markup("BlackBerry9800/6.0", "true"));
		assertEquals("xhtml", markup("curl/8", "true"));
		assertEquals("xhtml", markup(null, "true"));
		// With the lookup flag false, even Android gets xhtml.
		assertEquals("xhtml", markup("Mozilla/5.0 (Linux; Android 14)", "false"));
		FakeRequest request = agent("Mozilla/5.0 (webOS/2.2.4)").withSession();
		assertEquals("palm", DeviceIdentifier.identifyPreferredMarkup(request.request(), "true"));
		// With a session, the first pick is kept, so changing the agent afterwards still answers
		// palm.
		request.headers.put("User-Agent", "Mozilla/5.0 (Linux; Android 14)");
		assertEquals("palm", DeviceIdentifier.identifyPreferredMarkup(request.request(), "true"));
	}

	@Test
	public void markupChecks() {
		// bb5 counts both as advanced and as basic-or-BJS.
		for (String advanced : new String[] { "iphone", "android", "palm", "bb", "bb5", "nth" })
			assertTrue(advanced, DeviceIdentifierActionHelper.checkIfPreferredMLIsAdvanced(advanced));
		assertFalse(DeviceIdentifierActionHelper.checkIfPreferredMLIsAdvanced("xhtml"));
		for (String basicOrBjs : new String[] { "xhtmlsmall", "bjs", "win", "bb5" })
			assertTrue(basicOrBjs, DeviceIdentifierActionHelper.checkIfPreferredMLIsBasicOrBJS(basicOrBjs));
		assertFalse(DeviceIdentifierActionHelper.checkIfPreferredMLIsBasicOrBJS("iphone"));
		assertTrue(DeviceIdentifierActionHelper.checkIfPreferredMLIsOnlyBasic("xhtml"));
		assertFalse(DeviceIdentifierActionHelper.checkIfPreferredMLIsOnlyBasic("bjs"));
		assertTrue(DeviceIdentifierActionHelper.checkIfPreferredMLIsOnlyBJS("win"));
		assertFalse(DeviceIdentifierActionHelper.checkIfPreferredMLIsOnlyBJS("xhtml"));
		// SPATC holds for android only when the flag is false, and never for bb5 or palm among
		// these cases.
		assertTrue(DeviceIdentifierActionHelper.checkIfPreferredMLIsSPATC("android", false));
		assertFalse(DeviceIdentifierActionHelper.checkIfPreferredMLIsSPATC("android", true));
		assertFalse(DeviceIdentifierActionHelper.checkIfPreferredMLIsSPATC("bb5", false));
		assertFalse(DeviceIdentifierActionHelper.checkIfPreferredMLIsSPATC("palm", false));
	}

	@Test
	public void singlePageMarkupOnlyForSinglePageDevices() {
		// Among these agents only iPhone gets a single-page markup; webOS or no agent gives null.
		assertEquals("iphone", helper.identifySPAMarkup(agent("Mozilla/5.0 (iPhone)").request()));
		assertNull(helper.identifySPAMarkup(agent("Mozilla/5.0 (webOS/2.2.4)").request()));
		assertNull(helper.identifySPAMarkup(new FakeRequest().request()));
	}

	@Test
	public void platformPropertiesAreComputedOncePerSession() {
		FakeRequest request = agent("Opera Mini").withSession();
		request.session.put("preferredml", "xhtmlsmall");
		request.session.put("cacheid", "d1");
		Hashtable properties = helper.preparePlatformValues(request.request());
		// xhtmlsmall gives type basic and category small; tcsession is FakeRequest's fixed session
		// id s1, and deviceid is the session's cacheid.
		assertEquals("basic small thinclient Opera Mini 320 s1 d1", properties.get("type") + " " + properties.get("category") + " "
				+ properties.get("name") + " " + properties.get("userAgent") + " " + properties.get("imagecat") + " "
				+ properties.get("tcsession") + " " + properties.get("deviceid"));
		request.session.put("preferredml", "iphone");
		// The same table comes back even after preferredml changes, so it is built once and then
		// kept for the session.
		assertSame(properties, helper.preparePlatformValues(request.request()));
		// Without a session there are no properties, and the answer is null.
		assertNull(helper.preparePlatformValues(new FakeRequest().request()));
		request = agent("Opera Mini").withSession();
		request.session.put("preferredml", "bjs");
		request.session.put("cacheid", "d2");
		properties = helper.preparePlatformValues(request.request());
		// bjs gives type bjs with category 320.
		assertEquals("bjs 320", properties.get("type") + " " + properties.get("category"));
	}

	@Test
	public void theDpiComesFromTheCookiesPixelRatio() {
		FakeRequest request = new FakeRequest();
		// The dpi is 320 times the cookie's ratio: no cookie gives 320, 2 gives 640 and 1.5 gives
		// 480, and a value that is not a number falls back to 320.
		assertEquals("320", helper.getDpiFromCookie(request.request()));
		request.cookies.add(new Cookie("konydpi", "2"));
		assertEquals("640", helper.getDpiFromCookie(request.request()));
		request.cookies.set(0, new Cookie("konydpi", "1.5"));
		assertEquals("480", helper.getDpiFromCookie(request.request()));
		request.cookies.set(0, new Cookie("konydpi", "high"));
		assertEquals("320", helper.getDpiFromCookie(request.request()));
	}
}
