/*
 * Stand-in for the Lua VM, written for this project from its callers. It has no interpreter: a
 * Function is handed to the current ExecutionContext's executeNow, and a function named by a
 * string is first looked up in the global state it is given, then in the request's initial
 * global state. A failure is reported to the Display set on VMPool, then thrown.
 */
package com.konylabs.vm;

import com.konylabs.api.ExecutionContext;

import java.util.Hashtable;

public class LuaVM {

	private final String appId;
	private final ThreadLocal<Hashtable> initialGlobalState = new ThreadLocal<Hashtable>();

	public LuaVM(String appId) {
		this.appId = appId;
	}

	public void addInitialGlobalState(Hashtable globalState) {
		initialGlobalState.set(globalState);
	}

	public void removeInitialGlobalState(Hashtable globalState) {
		if (initialGlobalState.get() == globalState) {
			initialGlobalState.remove();
		}
	}

	public Object[] executeFunction(String name, Object[] params, Object[] varParams, Hashtable globalState) {
		Object function = globalState == null ? null : globalState.get(name);
		if ((function == null || function == LuaNil.nil) && initialGlobalState.get() != null) {
			function = initialGlobalState.get().get(name);
		}
		if (function == null || function == LuaNil.nil) {
			LuaError error = new LuaError("attempt to call a nil value (global '" + name + "') in app " + appId, 1);
			if (VMPool.getDisplay() != null) {
				VMPool.getDisplay().displayError(error.getErrorCode(), name, error);
			}
			throw error;
		}
		return executeFunction((Function) function, params, varParams, globalState);
	}

	public Object[] executeFunction(Function function, Object[] params, Object[] varParams, Hashtable globalState) {
		return ExecutionContext.getCurrentExecutionContext().executeNow(function, params);
	}
}
