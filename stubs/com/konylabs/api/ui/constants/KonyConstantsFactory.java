/*
 * Stand-in for the platform constants factory, written for this project from its callers: this
 * server runs JavaScript apps only, so there is one set of constants.
 */
package com.konylabs.api.ui.constants;

public class KonyConstantsFactory {

	private static final Constants constants = new Constants();

	public static Constants getPlatformConstants() {
		return constants;
	}
}
