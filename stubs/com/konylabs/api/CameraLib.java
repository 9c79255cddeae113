/*
 * Stand-in for the runtime's CameraLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class CameraLib extends StandInLibrary {

	public CameraLib() {
		super("kony.camera");
	}
}
