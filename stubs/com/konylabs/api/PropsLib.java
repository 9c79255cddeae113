/*
 * Stand-in for the runtime's PropsLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class PropsLib extends StandInLibrary {

	public PropsLib() {
		super("kony.props");
	}
}
