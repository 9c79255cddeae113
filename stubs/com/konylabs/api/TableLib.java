/*
 * Stand-in for the runtime's TableLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class TableLib extends StandInLibrary {

	public TableLib() {
		super("kony.table");
	}
}
