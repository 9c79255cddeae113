/*
 * Stand-in for the runtime's TimerLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class TimerLib extends StandInLibrary {

	public TimerLib() {
		super("kony.timer");
	}
}
