/*
 * Stand-in for the runtime's AccelerometerLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class AccelerometerLib extends StandInLibrary {

	public AccelerometerLib() {
		super("kony.accelerometer");
	}
}
