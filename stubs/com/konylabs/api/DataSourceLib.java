/*
 * Stand-in for the runtime's DataSourceLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class DataSourceLib extends StandInLibrary {

	public DataSourceLib() {
		super("kony.datasource");
	}
}
