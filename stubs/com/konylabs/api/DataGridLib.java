/*
 * Stand-in for the runtime's DataGridLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class DataGridLib extends StandInLibrary {

	public DataGridLib() {
		super("kony.datagrid");
	}
}
