/*
 * Stand-in for the runtime's CardLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class CardLib extends StandInLibrary {

	public CardLib() {
		super("kony.card");
	}
}
