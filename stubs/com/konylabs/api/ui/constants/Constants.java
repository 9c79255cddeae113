/*
 * Stand-in for the platform constants, written for this project from its callers: the widget
 * property names, as JavaScript apps write them, and the index base of the JavaScript platform.
 */
package com.konylabs.api.ui.constants;

public class Constants {

	public final String ONCLICK = "onClick";
	public final String ONDONE = "onDone";
	public final String ONTEXTCHANGE = "onTextChange";
	public final String SELECTED_INDEX = "selectedIndex";
	public final String SELECTED_ITEM = "selectedItem";
	public final String FOCUSED_INDEX = "focusedIndex";
	public final String FILTER_LIST = "filterList";
	public final String NO_CACHE = "noCache";
	public final String SUBMIT_SECURE = "submitSecure";
	public final String CONTEXT_PATH = "contextPath";
	public final String ALERT_YES_LABEL = "yesLabel";
	public final String ALERT_NO_LABEL = "noLabel";
	public final String CONTENT_ALIGNMENT = "contentAlignment";
	public final String WIDGET_ALIGNMENT = "widgetAlignment";
	public final String LAYOUT_ALIGNMENT = "layoutAlignment";
	public final String VIEW_TYPE = "viewType";

	/** JavaScript indexes start at 0, as the client's do, so no offset is added. */
	public final int INDEXJL = 0;
}
