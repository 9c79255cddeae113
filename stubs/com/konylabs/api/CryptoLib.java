/*
 * Stand-in for the runtime's CryptoLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class CryptoLib extends StandInLibrary {

	public CryptoLib() {
		super("kony.crypto");
	}
}
