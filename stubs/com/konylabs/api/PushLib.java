/*
 * Stand-in for the runtime's PushLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class PushLib extends StandInLibrary {

	public PushLib() {
		super("kony.push");
	}
}
