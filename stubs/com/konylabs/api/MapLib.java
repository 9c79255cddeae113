/*
 * Stand-in for the runtime's MapLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class MapLib extends StandInLibrary {

	public MapLib() {
		super("kony.map");
	}
}
