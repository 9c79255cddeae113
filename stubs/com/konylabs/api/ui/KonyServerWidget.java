/*
 * Stand-in for the runtime's widget base, written for this project from its callers. A widget is
 * a table built from a properties table (id, wType, text, handlers). setValue is how a request
 * reaches it: the widget's own key is a click and queues its onClick with the widget; the markers
 * "onchangeevent" and "konygoevent" queue its onTextChange and onDone and keep the text; any
 * other value becomes its text.
 */
package com.konylabs.api.ui;

import com.konylabs.api.ExecutionContext;
import com.konylabs.api.ui.constants.Constants;
import com.konylabs.api.ui.constants.KonyConstantsFactory;
import com.konylabs.vm.Function;
import com.konylabs.vm.LuaTable;

public class KonyServerWidget extends LuaTable {

	protected final Constants constants = KonyConstantsFactory.getPlatformConstants();

	public KonyServerWidget(Object[] params) {
		if (params.length > 0 && params[0] instanceof LuaTable) {
			map.putAll(((LuaTable) params[0]).map);
			list.addAll(((LuaTable) params[0]).list);
		}
	}

	public String getWidgetType() {
		return (String) map.get("wType");
	}

	public void setValue(Object value) {
		String id = (String) map.get("id");
		if ("onchangeevent".equals(value)) {
			queueHandler(constants.ONTEXTCHANGE);
		} else if ("konygoevent".equals(value)) {
			queueHandler(constants.ONDONE);
		} else if (id != null && (id.equals(value) || String.valueOf(value).endsWith("." + id))) {
			queueHandler(constants.ONCLICK);
		} else {
			setTable("text", value);
		}
	}

	private void queueHandler(String handler) {
		Object function = map.get(handler);
		if (function instanceof Function) {
			ExecutionContext.getCurrentExecutionContext().addEvent((Function) function, new Object[] { this });
		}
	}
}
