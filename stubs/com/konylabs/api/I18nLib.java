/*
 * Stand-in for the runtime's I18nLib, written for this project: its namespace, with no functions.
 */
package com.konylabs.api;

public class I18nLib extends StandInLibrary {

	public I18nLib() {
		super("kony.i18n");
	}
}
