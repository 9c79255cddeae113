/*
 * Stand-in for the runtime's AlertLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class AlertLib extends StandInLibrary {

	public AlertLib() {
		super("kony.alert");
	}
}
