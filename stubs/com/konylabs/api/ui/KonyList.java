/*
 * Stand-in for the runtime's list widget, written for this project from its callers: a widget
 * that takes a collection value when it has an onDone handler.
 */
package com.konylabs.api.ui;

public class KonyList extends KonyServerWidget {

	public KonyList(Object[] params) {
		super(params);
	}
}
