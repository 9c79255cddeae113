/*
 * Tests LuaInvoker: starting a VM from the app's bytes, calling a global function through a script
 * context, and the W1000 to W1002 errors raised when a call fails. Before each test the VM is
 * started and bound with app a1 to the fixture's context; after it the fixture is closed.
 * assertFails checks the code, app id and method name that each LuaInvocationException carries.
 */
package com.wellato.web.lua;

import static com.wellato.web.WebUIStateTest.table;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wellato.rhino.RhinoFixture;
import com.wellato.rhino.serverapi.JSExecutionContext;
import com.wellato.rhino.serverapi.JSFunction;
import com.wellato.web.FakeRequest;
import com.wellato.web.exception.LuaInvocationException;
import com.konylabs.vm.LuaVM;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The VM start and the calls through it, with their W1000 to W1002 errors. */
public class LuaInvokerTest {

	private RhinoFixture js;
	private LuaVM vm;

	@Before
	public void start() throws Exception {
		// The context must know both the VM and app a1, since each error reports that app id.
		vm = LuaInvoker.startLuaPool("a1", new ByteArrayInputStream("app".getBytes()));
		// The script defines twice, which doubles field n of its table argument.
		js = new RhinoFixture("function twice(t) { return t.n * 2; }");
		js.context.setVmInstance(vm);
		js.context.setAppID("a1");
	}

	@After
	public void stop() {
		js.close();
	}

	/**
	 * Passes only if call throws LuaInvocationException with the given code, app a1 and method
	 * name; a normal return fails the test.
	 */
	private static void assertFails(String code, String methodName, Runnable call) {
		try {
			call.run();
			fail();
		} catch (LuaInvocationException e) {
			assertEquals(code + " a1 " + methodName, e.getErrorCode() + " " + e.getAppID() + " " + e.getMethodName());
		}
	}

	@Test
	public void aStartedVmRunsAFunctionNamedInTheGlobalState() {
		// A table with n=2.0 goes in, and the results come back as an array holding 4.0.
		assertArrayEquals(new Object[] { 4.0 }, LuaInvoker.invoke("twice", new Object[] { table("n", 2.0) }, null, js.context));
	}

	@Test
	public void aVmThatCantReadTheAppIsW1002() {
		// A null stream cannot be read, giving W1002 with an empty method name.
		assertFails("W1002", "", () -> LuaInvoker.startLuaPool("a1", null));
	}

	@Test
	public void aMissingFunctionIsW1001AndTheErrorDisplayIsTold() {
		PrintStream err = System.err;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		// System.err is swapped to capture the error display and restored in finally, so a failed
		// assertion does not leave it redirected.
		System.setErr(new PrintStream(shown));
		try {
			assertFails("W1001", "", () -> LuaInvoker.invoke("missing", null, null, js.context));
		} finally {
			System.setErr(err);
		}
		assertTrue(shown.toString(), shown.toString().contains("missing"));
	}

	@Test
	public void aGlobalThatIsNoFunctionIsW1000WithItsName() {
		// A global that holds a string rather than a function gives W1000 with its name.
		js.globalState.put("notAFunction", "text");
		assertFails("W1000", "notAFunction", () -> LuaInvoker.invoke("notAFunction", null, null, js.context));
	}

	@Test
	public void aFunctionCallThatFailsIsW1001() {
		// A context over a bare request with no VM set, so calling a new JSFunction through it
		// fails with W1001.
		JSExecutionContext noVm = new JSExecutionContext(new FakeRequest().request());
		noVm.setAppID("a1");
		assertFails("W1001", "", () -> LuaInvoker.invokeFunction(new JSFunction(), null, noVm));
		// The global state is reset after the failed call with the context that has no VM; the
		// test passes as long as this does not throw.
		LuaInvoker.resetGlobalStatePostRequest(js.globalState, noVm);
	}
}
