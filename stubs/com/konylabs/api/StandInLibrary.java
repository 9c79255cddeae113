/*
 * Base of the stand-ins for the runtime's libraries, written for this project: a library is its
 * namespace and the names of its functions. Most have no functions here; those that a job needs
 * override execute. Calling a function that a library doesn't have is an error.
 */
package com.konylabs.api;

import com.konylabs.libintf.Library;
import com.konylabs.vm.LuaError;

public class StandInLibrary implements Library {

	private final String nameSpace;
	private final String[] methods;

	public StandInLibrary(String nameSpace, String... methods) {
		this.nameSpace = nameSpace;
		this.methods = methods;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public String[] getMethods() {
		return methods;
	}

	public Object[] execute(int index, Object[] args) {
		throw new LuaError("No function " + index + " in " + nameSpace, 1);
	}
}
