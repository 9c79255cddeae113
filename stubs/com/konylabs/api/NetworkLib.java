/*
 * Stand-in for the runtime's NetworkLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class NetworkLib extends StandInLibrary {

	public NetworkLib() {
		super("kony.network");
	}
}
