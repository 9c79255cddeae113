/*
 * Stand-in for the runtime's StandardLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class StandardLib extends StandInLibrary {

	public StandardLib() {
		super("kony.standard");
	}
}
