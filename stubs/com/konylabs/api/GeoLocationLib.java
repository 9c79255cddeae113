/*
 * Stand-in for the runtime's GeoLocationLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class GeoLocationLib extends StandInLibrary {

	public GeoLocationLib() {
		super("kony.geolocation");
	}
}
