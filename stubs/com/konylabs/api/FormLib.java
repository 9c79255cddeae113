/*
 * Stand-in for the runtime's FormLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class FormLib extends StandInLibrary {

	public FormLib() {
		super("kony.form");
	}
}
