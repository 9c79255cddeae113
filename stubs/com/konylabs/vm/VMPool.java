/*
 * Stand-in for the VM pool, written for this project from its callers: it keeps the libraries
 * and the error display that every VM it creates shares.
 */
package com.konylabs.vm;

import com.konylabs.libintf.Display;
import com.konylabs.libintf.Library;

import java.io.DataInputStream;
import java.io.IOException;

public class VMPool {

	private static Library[] libraries = new Library[0];
	private static Display display;

	public static void setLibraries(Library[] libs) {
		libraries = libs;
	}

	public static Library[] getLibraries() {
		return libraries;
	}

	public static void setDisplay(Display errorDisplay) {
		display = errorDisplay;
	}

	public static Display getDisplay() {
		return display;
	}

	/**
	 * Loads the app's code from the stream. There is no Lua compiler here, so the code is only
	 * read through; a stream that can't be read fails the start.
	 */
	public static LuaVM createVMInstanceForThisApp(String appId, DataInputStream in) throws IOException {
		in.readAllBytes();
		return new LuaVM(appId);
	}
}
