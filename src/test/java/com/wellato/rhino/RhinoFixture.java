package com.wellato.rhino;

import com.wellato.rhino.serverapi.JSExecutionContext;
import com.wellato.web.FakeRequest;
import com.konylabs.api.ExecutionContext;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * A Rhino context from SandboxContextFactory, a scope with the kony.luatable helpers and a test
 * script, and the current JSExecutionContext over it, as the servlet sets them up.
 */
public class RhinoFixture implements AutoCloseable {

	public final Context cx = SandboxContextFactory.getContextFactory().enterContext();
	public final Scriptable scope = cx.initStandardObjects();
	public final Hashtable globalState = new Hashtable();
	public final JSExecutionContext context = new JSExecutionContext(new FakeRequest().withSession().request());

	public RhinoFixture(String script) throws Exception {
		try (InputStreamReader luaTable = new InputStreamReader(getClass().getResourceAsStream("/luatable.js"), StandardCharsets.UTF_8)) {
			cx.evaluateReader(scope, luaTable, "luatable.js", 1, null);
		}
		eval(script);
		context.setJsContext(cx);
		context.setJsScope(scope);
		context.setGlobalState(globalState);
		context.setGlobalState();
		ExecutionContext.setCurrentExecutionContext(context);
	}

	public Object eval(String script) {
		return cx.evaluateString(scope, script, "test", 1, null);
	}

	/** Puts a Java object in the scope, wrapped as the servlet wraps the libraries. */
	public void put(String name, Object javaObject) {
		scope.put(name, scope, Context.javaToJS(javaObject, scope));
	}

	public void close() {
		ExecutionContext.setCurrentExecutionContext(null);
		Context.exit();
	}
}
