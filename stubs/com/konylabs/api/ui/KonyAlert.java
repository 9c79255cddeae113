/*
 * Stand-in for the runtime's alert, written for this project from its callers. It is built from a
 * properties table (text, alertType "info", "error" or "confirmation", yesLabel, noLabel) and an
 * optional callback; show() makes it the alert to answer with, and setValue(the yes or no label)
 * queues the callback with the alert and true for yes, false for no.
 */
package com.konylabs.api.ui;

import com.konylabs.api.ExecutionContext;
import com.konylabs.vm.Function;

public class KonyAlert extends KonyServerWidget {

	public enum AlertType {
		Error, Info, YesNo
	}

	public Function callback;

	public KonyAlert(Object[] params) {
		super(params);
		if (params.length > 1 && params[1] instanceof Function) {
			callback = (Function) params[1];
		}
	}

	public AlertType getAlertType() {
		Object type = map.get("alertType");
		if ("error".equals(type)) {
			return AlertType.Error;
		}
		return "confirmation".equals(type) ? AlertType.YesNo : AlertType.Info;
	}

	public void show() {
		ExecutionContext.getCurrentExecutionContext().setCurrentDisplay(this, ExecutionContext.DisplayType.ALERT);
	}

	public void setValue(Object answer) {
		if (callback != null) {
			Boolean yes = Boolean.valueOf(answer != null && answer.equals(map.get(constants.ALERT_YES_LABEL)));
			ExecutionContext.getCurrentExecutionContext().addEvent(callback, new Object[] { this, yes });
		}
	}
}
