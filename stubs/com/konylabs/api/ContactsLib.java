/*
 * Stand-in for the runtime's ContactsLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class ContactsLib extends StandInLibrary {

	public ContactsLib() {
		super("kony.contacts");
	}
}
