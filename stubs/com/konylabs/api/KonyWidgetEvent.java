/*
 * Stand-in for a queued widget event, written for this project from its callers: the handler to
 * run, its arguments and, when it was named by a string, that name.
 */
package com.konylabs.api;

import com.konylabs.vm.Function;

public class KonyWidgetEvent {

	public Function function;
	public Object[] params;
	public String functionName;

	public KonyWidgetEvent(Function function, Object[] params, String functionName) {
		this.function = function;
		this.params = params;
		this.functionName = functionName;
	}
}
