/*
 * Stand-in for the runtime's HybridLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class HybridLib extends StandInLibrary {

	public HybridLib() {
		super("kony.hybrid");
	}
}
