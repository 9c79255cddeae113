/*
 * Tests the bridge between Java and Rhino against a fresh RhinoFixture for each test. The
 * fixture's scope holds the luatable helpers and a small script, and its context is the current
 * execution context. The tests cover tables read and changed from JavaScript, library methods and
 * constants reached by name, widgets built through KonyWidgetFactory, JavaScript functions called
 * from Java with the results turned back into Java values, and KonyScriptable's global state
 * backed by the scope.
 */
package com.wellato.rhino;

import static com.wellato.web.WebUIStateTest.list;
import static com.wellato.web.WebUIStateTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellato.rhino.serverapi.JSFunction;
import com.wellato.rhino.serverapi.KonyScriptable;
import com.konylabs.api.ExecutionContext;
import com.konylabs.api.ui.KonyForm;
import com.konylabs.api.ui.KonyServerWidget;
import com.konylabs.api.ConstantsLib;
import com.konylabs.libintf.Library;
import com.konylabs.vm.LuaTable;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mozilla.javascript.Function;

/** The JavaScript bridge: tables, libraries and widgets as JavaScript sees them, and the way back. */
public class RhinoBridgeTest {

	private RhinoFixture js;

	@Before
	public void start() throws Exception {
		// factory aliases KonyWidgetFactory; init stores this and its argument count in the global
		// "started"; self returns [this.n, b.n]; fails always throws.
		js = new RhinoFixture("var factory = Packages.com.wellato.rhino.KonyWidgetFactory;"
				+ "function init(a) { started = this.toString() + arguments.length; }"
				+ "function self(a, b) { return [this.n, b.n]; }"
				+ "function fails() { throw 'no'; }");
	}

	@After
	public void stop() {
		js.close();
	}

	@Test
	public void tablesAreReadAndWrittenFromJavaScript() {
		LuaTable table = list("b", "a");
		js.put("t", table);
		// Indexes run from 0 over the table's list, and length is its size.
		assertEquals("b a 2", js.eval("t[0] + ' ' + t[1] + ' ' + t.length"));
		js.eval("t.push('c'); t.sort(); t.obj = {k: 1}; t.fn = function () {}; t[3] = 4;");
		// push, sort and an index write all reach the Java list. The JavaScript number 4 comes
		// back as 4.0, an object comes back as a nested table, and a function comes back as a
		// JSFunction.
		assertEquals(list("a", "b", "c", 4.0).list, table.list);
		assertEquals(1.0, ((LuaTable) table.getTable("obj")).getTable("k"));
		assertTrue(table.getTable("fn") instanceof JSFunction);
		js.put("m", table("x", "1", "y", "2"));
		assertEquals("x,y", js.eval("var keys = []; for (var k in m) keys.push(k); keys.sort().join()"));
		assertEquals("{\"x\":\"1\",\"y\":\"2\"}", js.eval("m.toJSON()"));
		// A missing key reads as null, not undefined.
		assertNull(js.eval("m.z"));
	}

	@Test
	public void aLibrarysFunctionsAndConstantsAreReachedByName() {
		js.put("lib", new Library() {
			public String getNameSpace() {
				return "test";
			}

			public String[] getMethods() {
				return new String[] { "Twice", "Pair" };
			}

			public Object[] execute(int index, Object[] args) {
				if (index < 0)
					throw new IllegalArgumentException("no such function");
				return index == 0 ? new Object[] { (Double) args[0] * 2 } : new Object[] { table("a", args[0]) };
			}
		});
		// "twice" reaches the method "Twice" at index 0: 2 doubled gives 4.0.
		assertEquals(4.0, js.eval("lib.twice(2)"));
		assertEquals("x", js.eval("lib.pair('x').a"));
		assertNull(js.eval("lib.missing(1)"));
		js.eval("lib.twice = 1");
		// Assigning to lib.twice leaves the method callable.
		assertEquals(4.0, js.eval("lib.Twice(2)"));
		js.put("constants", new ConstantsLib());
		assertEquals("confirmation", js.eval("constants.ALERT_TYPE_CONFIRMATION"));
		assertNull(js.eval("constants.NONE"));
	}

	@Test
	public void widgetsAreBuiltAndTheirMethodsCalledFromJavaScript() {
		js.eval("var f = factory.getInstance('com.konylabs.api.ui.KonyForm', [{id: 'frm'}]);"
				+ "f.add(factory.getInstance('com.konylabs.api.ui.KonyServerWidget', [{id: 'w', onClick: function () {}}]));"
				+ "f.show();");
		KonyForm form = (KonyForm) js.globalState.get("frm");
		// show stored the form in global state under its id "frm", made it the response form, and
		// left it in state 2.
		assertEquals(2, form.getCurrentState());
		assertEquals("frm", js.context.getResponseFormName());
		assertTrue(((KonyServerWidget) form.getTable("w")).getTable("onClick") instanceof JSFunction);
		assertEquals(0, js.eval("factory.getInstance('com.konylabs.vm.LuaTable', undefined).size()"));
		assertNull(js.eval("factory.getInstance('no.Such', [])"));
		// The method name comes last in the arguments and the values before it: 3 reaches
		// setAppMenuFocusIndex and is stored as 3.0 under "appmenufocusindex".
		js.eval("factory.getMethods('com.konylabs.api.ui.KonyAppMenu', [3, 'setAppMenuFocusIndex'])");
		assertEquals(3.0, js.globalState.get("appmenufocusindex"));
		assertNull(js.eval("factory.getMethods('com.konylabs.api.ui.KonyAppMenu', [])"));
	}

	@Test
	public void executeNowRunsWithTheFirstParamAsThisAndGivesBackJavaValues() {
		JSFunction self = new JSFunction((Function) js.scope.get("self", js.scope));
		// The first param becomes this, so self returns [1.0, 2.0] as a table's list. A function
		// that returns nothing, or one that throws, gives null.
		Object[] result = js.context.executeNow(self, new Object[] { table("n", 1.0), table("n", 2.0) });
		assertEquals(list(1.0, 2.0).list, ((LuaTable) result[0]).list);
		assertNull(js.context.executeNow(new JSFunction((Function) js.scope.get("init", js.scope)), null));
		assertNull(js.context.executeNow(new JSFunction((Function) js.scope.get("fails", js.scope)), null));
		// Called with the scope as this and no arguments, init stores "[object Object]0".
		js.context.executeFunction(js.scope, "init", js.cx);
		assertEquals("[object Object]0", js.eval("started"));
	}

	@Test
	public void theGlobalStateFallsBackToTheScope() {
		js.eval("var b = {x: 1}; function c() {}");
		// Reads global state first and the scope second. A put shadows the scope's value, and a
		// remove makes the scope's value visible again.
		Hashtable view = new KonyScriptable(js.scope, js.globalState);
		view.put("a", "base");
		assertEquals("base", view.get("a"));
		assertEquals(1.0, ((LuaTable) view.get("b")).getTable("x"));
		assertTrue(view.get("c") instanceof JSFunction);
		assertNull(view.get("zz"));
		assertTrue(view.containsKey("b"));
		assertFalse(view.containsKey("zz"));
		view.put("b", "shadow");
		assertEquals("shadow", view.get("b"));
		view.remove("b");
		assertTrue(view.get("b") instanceof LuaTable);
		// The fixture made its context the current one, so both lookups read the same global
		// state.
		assertEquals(js.context.getGlobalState().get("a"), ExecutionContext.getCurrentExecutionContext().getGlobalState().get("a"));
	}
}
