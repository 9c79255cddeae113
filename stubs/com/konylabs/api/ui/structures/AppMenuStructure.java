/*
 * Stand-in for the runtime's app menu item record, written for this project from its callers.
 */
package com.konylabs.api.ui.structures;

import java.io.Serializable;

public class AppMenuStructure implements Serializable {

	public String id;
	public String title;
	public String icon;
	public String skin;
	public String focusSkin;
	public int count;
}
