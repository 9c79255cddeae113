/*
 * Stand-in for the VM's nil value, written for this project from its callers: the one object
 * that a table gives back for an absent key.
 */
package com.konylabs.vm;

import java.io.Serializable;

public final class LuaNil implements Serializable {

	public static final LuaNil nil = new LuaNil();

	private LuaNil() {
	}

	public String toString() {
		return "nil";
	}
}
