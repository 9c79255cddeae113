/*
 * Stand-in for the VM's library interface, written for this project from its callers: a
 * namespace, the names of its functions, and a call by function index.
 */
package com.konylabs.libintf;

public interface Library {

	String getNameSpace();

	String[] getMethods();

	Object[] execute(int index, Object[] args);
}
