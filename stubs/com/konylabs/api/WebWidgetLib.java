/*
 * Stand-in for the runtime's WebWidgetLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class WebWidgetLib extends StandInLibrary {

	public WebWidgetLib() {
		super("kony.webwidget");
	}
}
