/*
 * Stand-in for the runtime's ThemeLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class ThemeLib extends StandInLibrary {

	public ThemeLib() {
		super("kony.theme");
	}
}
