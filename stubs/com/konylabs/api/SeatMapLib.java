/*
 * Stand-in for the runtime's SeatMapLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class SeatMapLib extends StandInLibrary {

	public SeatMapLib() {
		super("kony.seatmap");
	}
}
