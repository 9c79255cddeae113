package com.wellato.web;

/*
 * 
 * This enum contains all widget Types that needs extra care while it is being 
 * rendered. It is used in the process of differentiate the control flow as
 * per the situation raising based on each widget. 
 * 
 */

public enum WidgetTypes {
	 
	TAB,
	KIMAGEGAL,
	KHSTRIP,
	KTOUCHHSTRIP,
	KTOUCHIMGGAL,
	KTEXTFIELD,
	KFORM,
	INVALID;
	
	/*
	 * Facilitating the use of the values of enum.
	 */
	public static WidgetTypes value(String val) {
			try {
				// Matching ignores case; unknown names give INVALID, but a null argument throws
				// NullPointerException.
				return valueOf(val.toUpperCase());
			} catch (IllegalArgumentException ie) {
				return INVALID;
			}
		}
}
