/*
 * Stand-in for the runtime's constants library, written for this project: the alert types that
 * KonyAlert reads, under the namespace "constants".
 */
package com.konylabs.api;

import com.konylabs.libintf.LibraryWithConstants;

import java.util.Hashtable;

public class ConstantsLib extends StandInLibrary implements LibraryWithConstants {

	private final Hashtable constants = new Hashtable();

	public ConstantsLib() {
		super("constants");
		constants.put("ALERT_TYPE_INFO", "info");
		constants.put("ALERT_TYPE_ERROR", "error");
		constants.put("ALERT_TYPE_CONFIRMATION", "confirmation");
	}

	public Hashtable getConstants() {
		return constants;
	}
}
