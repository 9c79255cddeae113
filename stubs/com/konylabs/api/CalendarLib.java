/*
 * Stand-in for the runtime's CalendarLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class CalendarLib extends StandInLibrary {

	public CalendarLib() {
		super("kony.calendar");
	}
}
