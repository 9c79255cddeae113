/*
 * Stand-in for the runtime's form, written for this project from its callers. A new form is put
 * in the current request's global state under its id; show() makes it the form to answer with,
 * with its submitSecure flag, and puts it in state 2 (shown).
 */
package com.konylabs.api.ui;

import com.konylabs.api.ExecutionContext;

public class KonyForm extends KonyContainer {

	private int currentState;

	public KonyForm(Object[] params) {
		super(params);
		ExecutionContext context = ExecutionContext.getCurrentExecutionContext();
		if (context != null && context.getGlobalState() != null) {
			context.getGlobalState().put(map.get("id"), this);
		}
	}

	public int getCurrentState() {
		return currentState;
	}

	public void show() {
		currentState = 2;
		ExecutionContext context = ExecutionContext.getCurrentExecutionContext();
		context.setResponseFormSecure(Boolean.TRUE.equals(map.get(constants.SUBMIT_SECURE)));
		context.setCurrentDisplay(map.get("id"), ExecutionContext.DisplayType.FORM);
	}
}
