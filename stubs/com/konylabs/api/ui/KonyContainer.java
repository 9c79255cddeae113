/*
 * Stand-in for the runtime's container widget (box, form), written for this project from its
 * callers: it holds each child under the child's id, and the ids in order in "children".
 */
package com.konylabs.api.ui;

import com.konylabs.vm.LuaTable;

public class KonyContainer extends KonyServerWidget {

	public KonyContainer(Object[] params) {
		super(params);
	}

	/** As for every widget method called from JavaScript, args[0] is this widget itself. */
	public Object[] add(Object[] args) {
		if (!(map.get("children") instanceof LuaTable)) {
			map.put("children", new LuaTable());
		}
		LuaTable children = (LuaTable) map.get("children");
		for (int i = 1; i < args.length; i++) {
			KonyServerWidget widget = (KonyServerWidget) args[i];
			map.put(widget.map.get("id"), widget);
			children.list.add(widget.map.get("id"));
		}
		return null;
	}
}
