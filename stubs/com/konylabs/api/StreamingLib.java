/*
 * Stand-in for the runtime's StreamingLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class StreamingLib extends StandInLibrary {

	public StreamingLib() {
		super("kony.streaming");
	}
}
