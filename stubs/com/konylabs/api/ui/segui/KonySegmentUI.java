/*
 * Stand-in for the runtime's segment widget, written for this project from its callers: its rows
 * are the tables in "data"; setting selectedIndex ({section, row}) selects that row's table as
 * selectedItem. Its library's factory gives a namespace with no functions.
 */
package com.konylabs.api.ui.segui;

import com.konylabs.api.StandInLibrary;
import com.konylabs.api.ui.KonyServerWidget;
import com.konylabs.libintf.Library;
import com.konylabs.vm.LuaTable;

public class KonySegmentUI extends KonyServerWidget {

	public KonySegmentUI(Object[] params) {
		super(params);
	}

	public static Library createSegmentedUILibraryInstance() {
		return new StandInLibrary("kony.segui");
	}

	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		Object data = getTable("data");
		if (constants.SELECTED_INDEX.equals(key) && value instanceof LuaTable && data instanceof LuaTable) {
			Object row = ((LuaTable) value).getTable(2.0);
			if (row instanceof Double) {
				super.setTable(constants.SELECTED_ITEM, ((LuaTable) data).getTable((Double) row + 1 - constants.INDEXJL));
			}
		}
	}
}
