/*
 * Stand-in for the runtime's error codes, written for this project from its callers.
 */
package com.konylabs.api.error;

public interface ErrorCodes {

	int UNKNOWN = 1000;
}
