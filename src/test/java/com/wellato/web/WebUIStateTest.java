/*
 * Exercises WebUIState directly: reading and writing through dotted keys over tables held in its
 * global state, typed reads with their conversions, the shared variable store, the page history
 * and the app menu item list. The static table and list builders make the tables the store reads;
 * LuaInvokerTest imports table as well. form() builds a three-level frm, box, lbl tree and
 * registers only the form globally, so the deeper widgets are reached through dotted keys.
 */
package com.wellato.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.wellato.web.exception.UIStateReadException;
import com.wellato.web.exception.UIStateSetException;
import com.konylabs.api.ui.KonyContainer;
import com.konylabs.api.ui.KonyForm;
import com.konylabs.api.ui.KonyList;
import com.konylabs.api.ui.KonyServerWidget;
import com.konylabs.api.ui.structures.AppMenuStructure;
import com.konylabs.vm.LuaNil;
import com.konylabs.vm.LuaTable;

import java.util.ArrayList;

import org.junit.Test;

/** The UI state store: dotted keys, typed reads, variables, page history and app menu items. */
public class WebUIStateTest {

	/**
	 * A fresh store per test; each test puts its own values into the global state.
	 */
	private final WebUIState state = new WebUIState();

	/**
	 * Keys sit at even positions and values at odd ones; an odd count fails on the last key.
	 */
	public static LuaTable table(Object... keyValues) {
		LuaTable table = new LuaTable();
		for (int i = 0; i < keyValues.length; i += 2) {
			table.setTable(keyValues[i], keyValues[i + 1]);
		}
		return table;
	}

	/**
	 * Fills the table's array part in order, for list-shaped values such as menu items.
	 */
	public static LuaTable list(Object... values) {
		LuaTable table = new LuaTable();
		for (Object value : values) {
			table.list.add(value);
		}
		return table;
	}

	/** frm holds box, which holds lbl, whose text is "hi". */
	private KonyForm form() {
		KonyServerWidget label = new KonyServerWidget(new Object[] { table("id", "lbl", "text", "hi") });
		KonyContainer box = new KonyContainer(new Object[] { table("id", "box") });
		// add takes the parent first and then the children to attach to it.
		box.add(new Object[] { box, label });
		KonyForm form = new KonyForm(new Object[] { table("id", "frm", "title", "Form") });
		form.add(new Object[] { form, box });
		// Only the form is registered; box and lbl are reached through it.
		state.getGlobalState().put("frm", form);
		return form;
	}

	@Test
	public void dottedKeysReadThroughTheTables() {
		KonyForm form = form();
		assertSame(form, state.get("frm"));
		assertEquals("hi", state.get("frm.box.lbl.text"));
		// A missing step, a step past a plain string, or a missing last key reads as null; only a
		// null key throws, with W1003.
		assertNull(state.get("frm.nope.text"));
		assertNull(state.get("frm.box.lbl.text.length"));
		assertNull(state.get("frm.box.lbl.color"));
		try {
			state.get(null);
			fail();
		} catch (UIStateReadException e) {
			assertEquals("W1003", e.getErrorCode());
		}
	}

	@Test
	public void setReachesTheWidgetAndAPlainKeyOnlyReplaces() {
		KonyForm form = form();
		// Setting a widget's key without naming a property writes its text.
		state.set("frm.box.lbl", "new");
		assertEquals("new", state.get("frm.box.lbl.text"));
		// frm.nope does not exist, and the form's own text stays nil: the value is not written
		// onto the parent.
		state.set("frm.nope", "raw");
		assertEquals(LuaNil.nil, form.getTable("text"));
		// An unknown top-level key is not created; only an existing one is replaced.
		state.set("plain", "x");
		assertNull(state.get("plain"));
		state.getGlobalState().put("plain", "old");
		state.set("plain", "x");
		assertEquals("x", state.get("plain"));
		state.getGlobalState().put("t", table("a", new LuaTable()));
		try {
			// Setting through a plain table rather than a widget throws W1004 carrying the key.
			state.set("t.a", "x");
			fail();
		} catch (UIStateSetException e) {
			assertEquals("W1004 t.a", e.getErrorCode() + " " + e.getKey());
		}
	}

	@Test
	public void aCollectionValueReachesOnlyAListWithAnOnDoneHandler() {
		KonyForm form = form();
		KonyList withDone = new KonyList(new Object[] { table("id", "l1", "onDone", "handler") });
		KonyList without = new KonyList(new Object[] { table("id", "l2") });
		form.add(new Object[] { form, withDone, without });
		// Only l1, which has an onDone handler, takes the text; l2 and the missing form nope are
		// skipped without an error.
		state.setCollectionState("frm.l1", "a,b");
		state.setCollectionState("frm.l2", "a,b");
		state.setCollectionState("nope.l1", "a,b");
		assertEquals("a,b", withDone.getTable("text"));
		assertSame(LuaNil.nil, without.getTable("text"));
	}

	@Test
	public void typedReads() {
		state.getGlobalState().put("frm", table("d", 3.9, "n", -3.9, "i", 7, "s", "5", "b", true, "sb", "true"));
		// Doubles are truncated toward zero, 3.9 to 3 and -3.9 to -3; the numeric string 5 reads
		// as 0 rather than being parsed.
		assertEquals(3, state.getIntValue("frm.d"));
		assertEquals(-3, state.getIntValue("frm.n"));
		assertEquals(7, state.getIntValue("frm.i"));
		assertEquals(0, state.getIntValue("frm.s"));
		assertEquals(0, state.getIntValue("frm.none"));
		assertEquals(true, state.getBoolValue("frm.b"));
		// Only a real boolean reads true; the string true reads false.
		assertEquals(false, state.getBoolValue("frm.sb"));
		assertEquals("3.9", state.getStringValue("frm.d"));
		assertEquals("", state.getStringValue("frm.none"));
		// getWidgetData accepts strings only: a number throws W1003 with the key, while a missing
		// key reads as empty.
		assertEquals("5", state.getWidgetData("frm.s"));
		assertEquals("", state.getWidgetData("frm.none"));
		try {
			state.getWidgetData("frm.d");
			fail();
		} catch (UIStateReadException e) {
			assertEquals("W1003 frm.d", e.getErrorCode() + " " + e.getKey());
		}
	}

	@Test
	public void transactionAndSessionVariablesAreOneStore() {
		// Transaction and session names reach one map, so a value set under one is read or removed
		// under the other.
		state.setWebTransactionVariable("np", "true");
		assertEquals("true", state.getSessionLevelVariable("np"));
		state.removeSessionLevelVariable("np");
		assertNull(state.getWebTransactionVariable("np"));
		state.setSessionLevelVariable("cfi", "frm");
		state.removeWebTransactionVariable("cfi");
		assertNull(state.getSessionLevelVariable("cfi"));
	}

	@Test
	public void pageHistoryPopsTheLatestTitle() {
		assertEquals("", state.getPageHistory());
		form();
		// The history pops the latest entry first: none has no title and reads empty, then frm's
		// title Form, then empty once it is drained.
		state.storePageHistory("frm");
		state.storePageHistory("none");
		assertEquals("", state.getPageHistory());
		assertEquals("Form", state.getPageHistory());
		assertEquals("", state.getPageHistory());
	}

	@Test
	public void appMenuItemsAreTheVisibleOnesCountedInTheFullList() {
		// With no appmenuele set, this answers null rather than an empty list.
		assertNull(state.getAppMenuItems());
		// Each element lists id, title and icon; c's nil title and icon come out as empty strings.
		state.getGlobalState().put("appmenuele", list(list("a", "A", "ia"), list("b", "B", "ib"), list("c", LuaNil.nil, LuaNil.nil)));
		state.getGlobalState().put("appmenuvisiblelist", list("a", "c"));
		state.getGlobalState().put("appmenuskin", "sk");
		state.getGlobalState().put("appmenufocusskin", "fs");
		ArrayList<AppMenuStructure> items = state.getAppMenuItems();
		// Only ids on the visible list are kept, in that list's order; count is the position in
		// the full list, so a is 0, c is 2, and b at 1 is left out; skin and focus skin come from
		// the globals.
		assertEquals(2, items.size());
		AppMenuStructure c = items.get(1);
		assertEquals("c||2 sk fs", c.id + c.title + "|" + c.icon + "|" + c.count + " " + c.skin + " " + c.focusSkin);
		assertEquals("a A ia 0", items.get(0).id + " " + items.get(0).title + " " + items.get(0).icon + " " + items.get(0).count);
	}
}
