/*
 * Stand-in for the runtime's DBLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class DBLib extends StandInLibrary {

	public DBLib() {
		super("kony.db");
	}
}
