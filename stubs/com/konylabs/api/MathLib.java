/*
 * Stand-in for the runtime's MathLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class MathLib extends StandInLibrary {

	public MathLib() {
		super("kony.math");
	}
}
