/*
 * Stand-in for the VM's error display interface, written for this project from its callers:
 * the VM reports each failure here before it throws.
 */
package com.konylabs.libintf;

public interface Display {

	void displayError(int errCode, String context, Throwable ex);
}
