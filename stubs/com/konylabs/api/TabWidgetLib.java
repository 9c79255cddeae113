/*
 * Stand-in for the runtime's TabWidgetLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class TabWidgetLib extends StandInLibrary {

	public TabWidgetLib() {
		super("kony.tabwidget");
	}
}
