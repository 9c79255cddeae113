/*
 * Stand-in for the runtime's WebSqlLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class WebSqlLib extends StandInLibrary {

	public WebSqlLib() {
		super("kony.websql");
	}
}
