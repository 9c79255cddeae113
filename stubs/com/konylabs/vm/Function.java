/*
 * Stand-in for the VM's function type, written for this project from its callers. There is no
 * Lua engine here: the project's JSFunction extends it to carry a Rhino function.
 */
package com.konylabs.vm;

public class Function {

	public Function() {
	}
}
