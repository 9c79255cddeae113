/*
 * Prints the stack trace of each error the VM pool reports, ignoring its code and context.
 */
package com.wellato.web.lua;

import com.konylabs.libintf.Display;

public class ServerErrorDisplay implements Display {

	public void displayError(int errCode, String context, Throwable ex) {
		ex.printStackTrace();
	}

}
