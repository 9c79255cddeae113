/*
 * Stand-in for the runtime's BoxLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class BoxLib extends StandInLibrary {

	public BoxLib() {
		super("kony.box");
	}
}
