/*
 * Stand-in for the runtime's popup, written for this project from its callers: a form that is
 * displayed as a popup over the form shown before it.
 */
package com.konylabs.api.ui;

import com.konylabs.api.ExecutionContext;

public class KonyPopup extends KonyForm {

	public KonyPopup(Object[] params) {
		super(params);
	}

	public void show() {
		super.show();
		ExecutionContext.getCurrentExecutionContext().setCurrentDisplay(map.get("id"), ExecutionContext.DisplayType.POPUP);
	}
}
