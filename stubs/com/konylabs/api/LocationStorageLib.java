/*
 * Stand-in for the runtime's LocationStorageLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class LocationStorageLib extends StandInLibrary {

	public LocationStorageLib() {
		super("kony.locationstorage");
	}
}
