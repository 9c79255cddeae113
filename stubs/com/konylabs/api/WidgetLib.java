/*
 * Stand-in for the runtime's WidgetLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class WidgetLib extends StandInLibrary {

	public WidgetLib() {
		super("kony.widget");
	}
}
