/*
 * Stand-in for the runtime's WindowsLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class WindowsLib extends StandInLibrary {

	public WindowsLib() {
		super("kony.windows");
	}
}
