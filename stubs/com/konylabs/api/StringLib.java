/*
 * Stand-in for the runtime's StringLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class StringLib extends StandInLibrary {

	public StringLib() {
		super("kony.string");
	}
}
