/*
 * Holds the Rhino context and scope for one ExecutionContext built from a servlet request, and
 * runs JavaScript functions in them. executeNow and executeFunction call into Rhino through these
 * fields, so the context and scope must be set first. setGlobalState captures the current jsScope
 * in a KonyScriptable layered over the base global state, so it must follow setJsScope. Until it
 * runs, getGlobalState returns null rather than the base table.
 */
package com.wellato.rhino.serverapi;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.rhino.KonyWidgetFactory;
import com.konylabs.api.ExecutionContext;
import com.konylabs.vm.Function;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class JSExecutionContext extends ExecutionContext {

	private static final Logger logger = LogFactory.getLogger(JSExecutionContext.class);
	private Context jsContext;
	private Scriptable jsScope;
	private KonyScriptable kscriptable;
	
	
	
	public Context getJsContext() {
		return jsContext;
	}

	public void setJsContext(Context jsContext) {
		this.jsContext = jsContext;
	}

	public JSExecutionContext(HttpServletRequest request)  {
		super(request);
	}
	
	public void addEvent(JSFunction function, Object[] params){
		super.addEvent(function, params);
	}
	
	/**
	 * Runs a wrapped JS function now. The first param, when present, becomes `this`; otherwise a
	 * new empty object does. The result comes back as a Java value, as arguments do. Returns null
	 * for a null or undefined result, and after any exception, which is logged rather than thrown.
	 */
	public Object[] executeNow(Function function, Object[] params) {
		JSFunction jsFunction = (JSFunction) function;
		try{
			Scriptable that = jsContext.newObject(jsScope);
			if(params != null && params.length > 0)
			{
				// The first param also stays in the argument list, so the function sees it both as
				// this and as its first argument. A wrap result that is not a Scriptable throws
				// ClassCastException, which the catch below logs.
				that = (Scriptable)jsContext.getWrapFactory().wrap(jsContext, jsScope, params[0], null);
			}
			// Rhino's call needs a non-null argument array, so a null params becomes an empty one.
			if(params == null)
				params = new Object[0];
			Object results = jsFunction.getJsFunction().call(jsContext, jsScope, that, params);
			if(results == null || results instanceof Undefined)
				return null;
			else 
				return KonyWidgetFactory.getWidgetParams(new Object[] {results});
		}
		catch (Exception e) {
			logger.error("Error has occure while executing JS function "+jsFunction.getJsFunction(),e);
		}
		return null;
		}

	/**
	 * Unlike executeNow, nothing is caught here. A name that is missing or bound to a non-function
	 * makes the cast fail with ClassCastException, and script errors reach the caller.
	 */
	public void executeFunction(Scriptable scope, String function, Context context) {
		Scriptable that = context.newObject(scope);
		org.mozilla.javascript.Function initApp = (org.mozilla.javascript.Function)
								scope.get(function, scope);
	    initApp.call(context, scope, that, new Object[0]);
	}

	public Scriptable getJsScope() {
		return jsScope;
	}

	public void setJsScope(Scriptable jsScope) {
		this.jsScope = jsScope;
	}

	@Override
	public Hashtable getGlobalState() {
		return kscriptable;
	}

	public void setGlobalState() {
		kscriptable = new KonyScriptable(jsScope, super.getGlobalState());
	}
}
