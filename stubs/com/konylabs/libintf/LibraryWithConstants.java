/*
 * Stand-in for the VM's library-with-constants interface, written for this project from its
 * callers: a library that also names constant values.
 */
package com.konylabs.libintf;

import java.util.Hashtable;

public interface LibraryWithConstants extends Library {

	Hashtable getConstants();
}
