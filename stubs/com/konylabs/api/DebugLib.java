/*
 * Stand-in for the runtime's DebugLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class DebugLib extends StandInLibrary {

	public DebugLib() {
		super("kony.debug");
	}
}
