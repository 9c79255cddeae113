/*
 * Wraps a Rhino function in the platform Function type, so JSExecutionContext can accept it in
 * addEvent and cast it back in executeNow to call it.
 */
package com.wellato.rhino.serverapi;

import com.konylabs.vm.Function;

public class JSFunction extends Function {

	public org.mozilla.javascript.Function jsFunction;
	
	public JSFunction() {
		super();
	}

	public JSFunction(org.mozilla.javascript.Function jsFunction) {
		super();
		this.jsFunction = jsFunction;
	}

	public org.mozilla.javascript.Function getJsFunction() {
		return jsFunction;
	}

	public void setJsFunction(org.mozilla.javascript.Function jsFunction) {
		this.jsFunction = jsFunction;
	}
	
	

}
