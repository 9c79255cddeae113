/*
 * Stand-in for the runtime's PopupLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class PopupLib extends StandInLibrary {

	public PopupLib() {
		super("kony.popup");
	}
}
