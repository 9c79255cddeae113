/*
 * Stand-in for the runtime's location record, written for this project from its callers: the
 * last position, or the error, that the client reported.
 */
package com.konylabs.api.lbs;

import java.io.Serializable;

public class KonyLocation implements Serializable {

	public int status;
	public double latitude;
	public double longitude;
	public double altitude;
	public double accuracy;
	public double altitudeAccuracy;
	public double heading;
	public double speed;
	public double timestamp;
	public String errorCode;
	public String errorMsg;
}
