/*
 * Stand-in for the runtime's app menu, written for this project from its callers: its focus index
 * is kept in the current request's global state.
 */
package com.konylabs.api.ui;

import com.konylabs.api.ExecutionContext;

public class KonyAppMenu {

	public static Object[] setAppMenuFocusIndex(Object[] args) {
		ExecutionContext.getCurrentExecutionContext().getGlobalState().put("appmenufocusindex", args[0]);
		return null;
	}
}
