/*
 * Exposes one named method of a platform Library to Rhino as a callable. call converts the JS
 * arguments with KonyWidgetFactory.getWidgetParams, runs the library method whose name matches
 * ignoring case, and returns its first result, turning a LuaTable into a JS value. Any exception
 * is logged and yields null.
 */
package com.wellato.rhino.serverapi;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.rhino.KonyWidgetFactory;
import com.konylabs.libintf.Library;
import com.konylabs.vm.LuaNil;
import com.konylabs.vm.LuaTable;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class JavaLibFunction implements Callable{

	private static final Logger logger = 
		LogFactory.getLogger(JavaLibFunction.class);


	private String method = null;
	private Library library = null;

	public JavaLibFunction() {
		super();
	}

	public JavaLibFunction(String method, Library library) {
		super();
		this.method = method;
		this.library = library;
	}

	@Override
	public Object call(Context cx, Scriptable scope, Scriptable thisObj, 
			Object[] args) {
		try {
			Object [] ret = 
				library.execute(getMethodIndex(method), 
						KonyWidgetFactory.getWidgetParams(args));
			// A null result, an empty array or a nil first element all give JS null.
			if (ret != null && (ret.length > 0 && ret[0] != LuaNil.nil)) {
				if (ret[0] instanceof LuaTable) {
					return Context.javaToJS(ret[0], scope);
				}
				return ret[0];
			}
			return null;
		} catch (Exception e) {
			logger.error("Error while executing function " + method + 
					" , lib : " + library.getNameSpace(), e);
			return null;
		}
	}
	/**
	 * Returns the index of the first entry in library.getMethods() that equals the name ignoring
	 * case, or -1 when none does.
	 */
	public int getMethodIndex(String method) {
		String[] methods = library.getMethods();
		method = method.toLowerCase();
		for (int i = 0; i < methods.length; i++) {
			if (method.equalsIgnoreCase(methods[i])) {
				return i;
			}
		
		}
		return -1;
		
	}
}
