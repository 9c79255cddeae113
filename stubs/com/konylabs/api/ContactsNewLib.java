/*
 * Stand-in for the runtime's ContactsNewLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class ContactsNewLib extends StandInLibrary {

	public ContactsNewLib() {
		super("kony.contactsnew");
	}
}
