/*
 * Stand-in for the VM's error type, written for this project from its callers: an unchecked
 * error with a message and a numeric code.
 */
package com.konylabs.vm;

public class LuaError extends RuntimeException {

	private final int errorCode;

	public LuaError(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
