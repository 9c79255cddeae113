/*
 * Checks the web rendering helpers against small widget tables, fake requests and UI state built
 * in each test: percentage widths, CSS margin and padding, alignment skins and attributes, text
 * box types, colours, segment visibility, rich text placeholders and links, escaping, request JSON
 * and the calendar parts. Widgets are made from key-value tables through the helpers below. Only
 * the style list test installs a thread-current execution context, and the method run after each
 * test removes it so that no later test sees it.
 */
package com.wellato.web.util;

import static com.wellato.web.WebUIStateTest.list;
import static com.wellato.web.WebUIStateTest.table;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellato.web.FakeRequest;
import com.wellato.web.WebUIState;
import com.wellato.web.action.helper.CalendarDataHelper;
import com.konylabs.api.ExecutionContext;
import com.konylabs.api.ui.KonyContainer;
import com.konylabs.api.ui.KonyForm;
import com.konylabs.api.ui.KonyServerWidget;
import com.konylabs.vm.LuaNil;
import com.konylabs.vm.LuaTable;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

/** The rendering helpers: styles, alignments, text box types, colours, segments, rich text. */
public class RenderingHelpersTest {

	@After
	public void stop() {
		// Passing null removes the thread-local entry, so a context set by one test cannot reach
		// another test running on the same thread.
		ExecutionContext.setCurrentExecutionContext(null);
	}

	/**
	 * The widget constructor takes its properties as the first element of an argument array, so
	 * the key-value table is wrapped in a one-element array.
	 */
	private static KonyServerWidget widget(Object... keyValues) {
		return new KonyServerWidget(new Object[] { table(keyValues) });
	}

	/**
	 * Returns a KonyContainer under the widget type, so the same call sites can build boxes that
	 * carry orientation and layout alignment.
	 */
	private static KonyServerWidget container(Object... keyValues) {
		return new KonyContainer(new Object[] { table(keyValues) });
	}

	/**
	 * The arguments are in left, top, right, bottom order, which the CSS test below reorders.
	 */
	private static LuaTable sides(double left, double top, double right, double bottom) {
		return list(left, top, right, bottom);
	}

	@Test
	public void weightsDeductTheMarginsAndPadding() {
		KonyServerWidget label = widget("wType", "Label", "margin", sides(5, 2, 5, 2), "padding", sides(2, 0, 2, 0));
		assertEquals("75%", JSWAPUtil.getDepthBasedWidgetContainerWeightForIE(label, 2));
		label.setTable("wType", "Button");
		assertEquals("74%", JSWAPUtil.getDepthBasedWidgetContainerWeightForIE(label, 2));
		label.setTable("wType", "ListBox");
		assertEquals("79%", JSWAPUtil.getDepthBasedWidgetContainerWeightForIE(label, 2));
		// The 86% is 100 less the left and right margins (5 + 5) and paddings (2 + 2). The 90% two
		// lines down deducts only the margins.
		assertEquals("86%", JSWAPUtil.adjustedWeightForMarginandPadding(label, "100"));
		// A null weight still yields 100%, as does a blank weight with no margins.
		assertEquals("100%", JSWAPUtil.adjustedWeightForMarginandPadding(label, null));
		assertEquals("90%", JSWAPUtil.adjustedWeightForMargin(label, "100"));
		assertEquals("100%", JSWAPUtil.adjustedWeightForMargin(widget("wType", "Label"), " "));
	}

	@Test
	public void marginsAndPaddingBecomeCssInTopRightBottomLeftOrder() {
		// With sides(4, 2, 5, 3), top 2, right 5, bottom 3 and left 4 give the string "2% 5% 3%
		// 4%". A widget with no margin yields four zeros.
		assertEquals("2% 5% 3% 4%", JSWAPUtil.getWidgetMargin(widget("margin", sides(4, 2, 5, 3))));
		assertEquals("0% 0% 0% 0%", JSWAPUtil.getWidgetMargin(widget()));
		assertEquals("2.5% 3% 4% 1%", JSWAPUtil.getWidgetPadding(widget("wType", "Label", "padding", sides(1, 2.5, 3, 4))));
		// A ComboBox gets zero padding even when a padding table is given.
		assertEquals("0% 0% 0% 0%", JSWAPUtil.getWidgetPadding(widget("wType", "ComboBox", "padding", sides(1, 2, 3, 4))));
	}

	@Test
	public void palmAlignmentSkins() {
		assertEquals("topleftalign", JSWAPUtil.getWidgetAlignmentSkinForPalm(widget("wType", "Image", "widgetAlignment", 1.0)));
		assertEquals("middlecenteralign", JSWAPUtil.getWidgetAlignmentSkinForPalm(widget("wType", "Image")));
		assertEquals("bottomcenteralign", JSWAPUtil.getWidgetAlignmentSkinForPalm(
				widget("wType", "Label", "widgetalign", "9", "contentAlignment", "center")));
		assertEquals("middleleftalign", JSWAPUtil.getWidgetAlignmentSkinForPalm(
				widget("wType", "Button", "widgetAlignment", 4.0, "contentAlignment", "right")));
		// A Browser widget gets no alignment skin at all, an empty string.
		assertEquals("", JSWAPUtil.getWidgetAlignmentSkinForPalm(widget("wType", "Browser")));
		assertEquals("topleftalign", JSWAPUtil.getWidgetAlignmentSkinForPalm(widget("wType", "Map", "widgetAlignment", 9.0)));
		// Containers take their alignment from layoutAlignment or wapwidgetdirection together with
		// the orientation, whose case differs between these two cases.
		assertEquals("middlerightalign", JSWAPUtil.getWidgetAlignmentSkinForPalm(
				container("wType", "HBox", "orientation", "horizontal", "layoutAlignment", 3.0)));
		assertEquals("bottomleftalign", JSWAPUtil.getWidgetAlignmentSkinForPalm(
				container("wType", "Box", "orientation", "Vertical", "wapwidgetdirection", 2.0)));
		assertEquals("toprightalign", JSWAPUtil.getWidgetAlignmentSkinForPalm(container("wType", "VBox", "widgetAlignment", 3.0)));
	}

	@Test
	public void alignmentAttributes() {
		// For a Label with no widget alignment, the expected attributes are top and left even
		// though the content alignment is right.
		assertEquals("valign=\"top\" align=\"left\"", JSWAPUtil.getWidgetAlignmentStyle(widget("wType", "Label", "contentAlignment", "right")));
		assertEquals("valign=\"middle\" align=\"center\"", JSWAPUtil.getWidgetAlignmentStyle(widget("wType", "Image", "widgetAlignment", 5.0)));
		assertEquals("valign=\"bottom\" align=\"right\"",
				JSWAPUtil.getWidgetAlignmentStyle(widget("wType", "Button", "widgetalign", 7.0, "contentAlignment", "right")));
		assertEquals("valign=\"middle\" align=\"center\"",
				JSWAPUtil.getWidgetAlignmentStyle(container("orientation", "Horizontal", "layoutAlignment", 2.0)));
		assertEquals("valign=\"bottom\" align=\"left\"",
				JSWAPUtil.getLayoutAlignmentSkin(container("orientation", "vertical", "wapwidgetdirection", "2")));
		assertEquals("valign=\"middle\" align=\"left\"", JSWAPUtil.getLayoutAlignmentSkin(container()));
	}

	@Test
	public void styleListsFollowTheMarkup() {
		// The style helpers read the preferred markup from the thread-current context, so one is
		// installed here and cleared by the method run after each test.
		ExecutionContext context = new ExecutionContext(null);
		ExecutionContext.setCurrentExecutionContext(context);
		KonyServerWidget label = widget("wType", "Label", "margin", sides(5, 2, 5, 2), "padding", sides(2, 0, 2, 0));
		context.setPreferredML("bjs");
		// Under "bjs" the width deducts both margins and padding (86%). Under "iphone" it deducts
		// only the margins (90%), and the margin and padding are returned as separate CSS entries.
		assertEquals("86%", JSWAPUtil.getWidgetSpecificStyleList(label, true).get("width"));
		context.setPreferredML("iphone");
		HashMap<String, String> style = JSWAPUtil.getWidgetSpecificStyleList(label, true);
		assertEquals("90% 2% 5% 2% 5% 0% 2% 0% 2%", style.get("width") + " " + style.get("margin") + " " + style.get("padding"));
		style = JSWAPUtil.getWidgetSpecificStyleListForIE(label, false);
		// The IE variant with false sets a left float and leaves the width out, so the map lookup
		// gives null.
		assertEquals("left null", style.get("float") + " " + style.get("width"));
		assertEquals("86%", JSWAPUtil.getWidgetSpecificStyleListForIE(label, true).get("width"));
		HashMap<String, String> one = new HashMap<String, String>();
		one.put("width", "90%");
		assertEquals("width:90%;", JSWAPUtil.getWidgetStyle(one));
	}

	@Test
	public void textBoxTypes() {
		// On iphone a digit pad becomes a text field with a digits-only pattern; on bb and android
		// it becomes a number field. The "P" mode gives a password field on any pad.
		assertEquals("type = \"text\" pattern = \"[0-9]*\" ", JSWAPUtil.getTypeForTextBox("digitpad", "A", "iphone"));
		assertEquals("type = \"number\"", JSWAPUtil.getTypeForTextBox("digitpad", "A", "bb"));
		assertEquals("search = \"true\"", JSWAPUtil.getTypeForTextBox("search", "A", "android"));
		assertEquals("type = \"number\"", JSWAPUtil.getTypeForTextBox("digitpad", "N", "android"));
		assertEquals("type = \"password\"", JSWAPUtil.getTypeForTextBox("any", "P", "iphone"));
		assertEquals("type = \"text\" pattern = \"[0-9]*\" ", JSWAPUtil.getTypeForNewTextBox("numberpad", "N", "iphone"));
		assertEquals("type = \"tel\"", JSWAPUtil.getTypeForNewTextBox("telpad", "N", "iphone"));
		assertEquals("type = \"text\"", JSWAPUtil.getTypeForNewTextBox("digitpad", "A", "iphone"));
	}

	@Test
	public void coloursAndValues() {
		assertTrue(JSWAPUtil.hasAlphaInColor("FFFFFF32"));
		assertFalse(JSWAPUtil.hasAlphaInColor("FFFFFF00"));
		assertFalse(JSWAPUtil.hasAlphaInColor("FFFFFF"));
		// The first six hex digits give red, green and blue as 255, 0, 0, and the trailing pair
		// gives the alpha. The pair "00" counts as no alpha, like a six-digit colour.
		assertEquals("rgba(255,0,0,0.5)", JSWAPUtil.convertHexToRGBA("FF000032"));
		assertEquals("FF0000", JSWAPUtil.getRGBHex("FF000032"));
		assertEquals("", JSWAPUtil.getRGBHex(null));
		assertTrue(JSWAPUtil.getBooleanValue("TRUE"));
		assertFalse(JSWAPUtil.getBooleanValue(LuaNil.nil));
		// Together with the next assertion, this shows a string and a double are both cut to their
		// integer part, 2.
		assertEquals(2, JSWAPUtil.getIntValue("2.7") + JSWAPUtil.getIntValue(null));
		assertEquals(2, JSWAPUtil.getIntValue(2.7));
	}

	@Test
	public void segmentItemsAreTheLeafWidgetsOfTheContainers() {
		WebUIState uiState = new WebUIState();
		KonyForm form = new KonyForm(new Object[] { table("id", "frm") });
		form.map.put("hbox", container("id", "hbox", "children", list("lbl1", "vbox")));
		form.map.put("vbox", container("id", "vbox", "children", list("lbl2", "lbl3")));
		for (String id : new String[] { "lbl1", "lbl2", "lbl3" })
			form.map.put(id, widget("id", id));
		uiState.getGlobalState().put("frm", form);
		// The hbox lists lbl1 and the vbox, and the vbox lists lbl2 and lbl3. The result is the
		// leaf ids in document order, with the nested container's leaves in place of the
		// container. A leaf passed on its own yields just its own id.
		assertEquals(Arrays.asList("lbl1", "lbl2", "lbl3"),
				new JSWAPUtil().generateSegmentWidgetVisibilityCheck((LuaTable) form.map.get("hbox"), "frm", uiState));
		assertEquals(Arrays.asList("lbl2"), new JSWAPUtil().generateSegmentWidgetVisibilityCheck((LuaTable) form.map.get("lbl2"), "frm", uiState));
	}

	@Test
	public void richTextPlaceholdersAreReplacedAndTheTokenOnlyInASecureSession() {
		FakeRequest request = new FakeRequest().withSession();
		request.attributes.put("cacheid", "c1");
		request.attributes.put("segmentrow", 3);
		request.attributes.put("segmentid", "seg");
		String text = "APPPATH?cacheid=CACHEID&formid=FRMID&WIDGETID.0&rowId=SROWID&segmentId=SEGID&krfid=KRFID";
		// Each placeholder is filled from the request attributes or the arguments: WIDGETID
		// becomes "frm.rt". KRFID stays literal while the session has no secure transaction.
		assertEquals("/app?cacheid=c1&formid=frm&frm.rt.0&rowId=3&segmentId=seg&krfid=KRFID",
				JSWAPUtil.replaceRichtextValues(request.request(), text, "frm", "rt", "/app"));
		request.session.put("SECURE_TRANSACTION", "true");
		// LEVEL 0.0 is the ordinal of the SESSION scope in OSLib. With SECURE_TRANSACTION "true",
		// KRFID becomes the session's krfid value.
		request.session.put("LEVEL", 0.0);
		String secured = JSWAPUtil.replaceRichtextValues(request.request(), text, "frm", "rt", "/app");
		assertEquals("krfid=" + request.session.get("krfid"), secured.substring(secured.indexOf("krfid=")));
		assertEquals("", JSWAPUtil.replaceRichtextValues(request.request(), LuaNil.nil, "frm", "rt", "/app"));
		// A request without a secure transaction passes the token check.
		assertTrue(WAPUtilities.isValidKRFId(new FakeRequest().request()));
	}

	@Test
	public void richTextLinksBecomeWidgetEvents() throws Exception {
		// An http link is rewritten into a Krichtext widget event that carries the original href
		// URL-encoded, so the space becomes "+", and the link text. A tel: link keeps its href.
		String converted = WAPUtilities.processRichTextForEvents("<a href=\"http://x.com/a b\">Go</a> or <a href=\"tel:12\">Call</a>");
		assertTrue(converted, converted.contains("konywidgettype=\"Krichtext\""));
		assertTrue(converted, converted.contains("WIDGETID.0.event_.Krichtext_link=x") && converted.contains("originalHref=http%3A%2F%2Fx.com%2Fa+b"));
		assertTrue(converted, converted.contains("originalText=Go") && converted.contains("href=\"tel:12\""));
		assertEquals("no links", WAPUtilities.processRichTextForEvents("no links"));
		// An anchor with no closing tag, like text with no anchor, comes back unchanged.
		assertEquals("<a href='x'>open", WAPUtilities.processRichTextForEvents("<a href='x'>open"));
	}

	@Test
	public void escapesAndJoins() {
		// escapeHtml writes numeric references even for the space and for é.
		// handleSpecialCharacters below uses named entities instead and doubles the dollar sign.
		assertEquals("a&#32;&#60;b&#62;&#38;&#233;", WAPUtilities.escapeHtml("a <b>&\u00e9"));
		assertEquals("a\\.b\\\\c\\?\\'\\\"", WAPUtilities.replaceescapesequence("a.b\\c?'\""));
		assertEquals("a,b", WAPUtilities.join(new String[] { "a", "b" }, ","));
		assertEquals("&lt;a&gt;$$", new WAPUtilities().handleSpecialCharacters("<a>$"));
		assertEquals("", WAPUtilities.getStringValue(LuaNil.nil));
	}

	@Test
	public void requestParamsAndHeadersAsJson() {
		FakeRequest request = new FakeRequest("a", "1", "a", "2", "b", "3 \"in\" \\");
		request.headers.put("X-A", "a b");
		// The two values of the repeated parameter "a" are joined with no separator, giving "12".
		// Quotes and backslashes are escaped for JSON, and header values are URL-encoded. A
		// request with no parameters gives an empty string rather than "{}".
		assertEquals("{\"a\":\"12\",\"b\":\"3 \\\"in\\\" \\\\\"}", WAPUtilities.getRequestParamsJSON(request.request()));
		assertEquals("{\"X-A\":\"a+b\"}", WAPUtilities.getRequestHeadersJSON(request.request()));
		assertEquals("", WAPUtilities.getRequestParamsJSON(new FakeRequest().request()));
	}

	@Test
	public void jsonArraysFromTablesAndLists() {
		String[] fromTable = WAPUtilities.getJSONArray(list("x", 2.0, new LuaTable()));
		// A table result is padded with nulls to length 12, and a nested table becomes null. A
		// comma string is only split, a number still gives twelve slots, and a 13-entry list keeps
		// all 13.
		assertEquals(12, fromTable.length);
		assertArrayEquals(new String[] { "x", "2.0", null }, Arrays.copyOf(fromTable, 3));
		assertArrayEquals(new String[] { "a", "b" }, WAPUtilities.getJSONArray("a,b"));
		assertEquals(12, WAPUtilities.getJSONArray(1.0).length);
		assertEquals("v", WAPUtilities.getJSONArray(list(Collections.nCopies(13, "v").toArray()))[12]);
	}

	@Test
	public void segmentWidgetsAreVisibleUnlessHiddenOrEmpty() {
		WAPUtilities util = new WAPUtilities();
		Hashtable meta = new Hashtable();
		meta.put("lbl", "lblKey");
		String[] items = { "lbl", "none" };
		// The metadata maps widget ids to data keys, and "none" has no key. An explicit visible
		// false hides the row even when it has text. Visible true, text alone or a non-blank
		// string shows it, and a blank string hides it.
		assertFalse(util.areSegmentWidgetsVisible(meta, table("lblKey", table("visible", false, "text", "x")), items));
		assertTrue(util.areSegmentWidgetsVisible(meta, table("lblKey", table("visible", true)), items));
		assertTrue(util.areSegmentWidgetsVisible(meta, table("lblKey", table("text", "x")), items));
		assertTrue(util.areSegmentWidgetsVisible(meta, table("lblKey", "x"), items));
		assertFalse(util.areSegmentWidgetsVisible(meta, table("lblKey", " "), items));
	}

	@Test
	public void theContextPathChangesBetweenForms() {
		WebUIState uiState = new WebUIState();
		uiState.getGlobalState().put("f1", new KonyForm(new Object[] { table("id", "f1", "contextPath", "/a") }));
		uiState.getGlobalState().put("f2", new KonyForm(new Object[] { table("id", "f2", "contextPath", "/b") }));
		uiState.getGlobalState().put("f3", new KonyForm(new Object[] { table("id", "f3", "contextPath", "/a") }));
		ExecutionContext context = new ExecutionContext(null);
		context.setRequestingFormName("f1");
		context.setCurrentDisplay("f2", ExecutionContext.DisplayType.FORM);
		// f1 and f2 have different context paths, so the path changes. f3 shares "/a" with f1, and
		// f1 to itself is unchanged.
		assertTrue(WAPUtilities.isContextPathChanged(uiState, context));
		context.setCurrentDisplay("f3", ExecutionContext.DisplayType.FORM);
		assertFalse(WAPUtilities.isContextPathChanged(uiState, context));
		context.setCurrentDisplay("f1", ExecutionContext.DisplayType.FORM);
		assertFalse(WAPUtilities.isContextPathChanged(uiState, context));
	}

	@Test
	public void calendarPartsAreReadUnderTheWidgetsId() {
		FakeRequest request = new FakeRequest("cal1_cal_day", "17", "cal1_cal_month", " ", "cal1_cal_year", "2026");
		// Fields are read under the "cal1_cal_" prefix. The blank month is dropped, leaving day 17
		// and year 2026 as doubles.
		assertEquals(list(17.0, 2026.0).list, new CalendarDataHelper().processCalendarData(request.request()).list);
	}
}
