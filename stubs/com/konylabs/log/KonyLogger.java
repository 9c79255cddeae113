/*
 * Stand-in for the runtime's logger switch, written for this project from its callers: callers
 * build their debug messages only when debug is on. Off unless the JVM runs with
 * -Dthinclient.debug=true.
 */
package com.konylabs.log;

public class KonyLogger {

	public static boolean debug = Boolean.getBoolean("thinclient.debug");
}
