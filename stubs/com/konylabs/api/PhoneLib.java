/*
 * Stand-in for the runtime's PhoneLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class PhoneLib extends StandInLibrary {

	public PhoneLib() {
		super("kony.phone");
	}
}
