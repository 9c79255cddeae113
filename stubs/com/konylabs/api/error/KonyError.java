/*
 * Stand-in for the runtime's error type, written for this project from its callers: an unchecked
 * error that carries one of the ErrorCodes.
 */
package com.konylabs.api.error;

public class KonyError extends RuntimeException {

	private final int errorCode;

	public KonyError(int errorCode) {
		super("Error " + errorCode + " while running the app's code");
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
