/*
 * Stand-in for the runtime's BrowserLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class BrowserLib extends StandInLibrary {

	public BrowserLib() {
		super("kony.browser");
	}
}
