/*
 * Returns a text field's filter list as a JSON string tagged with the Ktextfield widget type. The
 * list is read from the session UI state under the requesting form name, the wid parameter and the
 * FILTER_LIST constant; when none is stored the result is an empty string.
 */
package com.wellato.web.handler;

import com.wellato.web.KonyAppConfig;
import com.wellato.web.WebUIState;
import com.wellato.web.exception.UIStateReadException;
import com.konylabs.api.ExecutionContext;
import com.konylabs.api.util.JSONUtil;
import com.konylabs.vm.LuaTable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TextFieldWidgetHandler extends KonyWidgetHandler {

	@Override
	public Object handleWidget(HttpServletRequest request, HttpServletResponse response,KonyAppConfig konyAppConfig) {

		WebUIState uiState = getWebUIStateFromSession(request);
		ExecutionContext context = ExecutionContext.getCurrentExecutionContext();
		String widgetID = request.getParameter("wid");

		String jsonString = "";
		try {
			// The stored value is cast to LuaTable, so any other type under this key raises a
			// ClassCastException.
			LuaTable filterlist =(LuaTable) uiState.get(context.getRequestingFormName() + "." + widgetID + "." + constants.FILTER_LIST);
			if (filterlist != null) {
				LuaTable luaresponse = new LuaTable();
				luaresponse.setTable("konyjsonresponseforwidget", "Ktextfield");
				luaresponse.setTable("data", filterlist);
				jsonString = JSONUtil.convertLuaTableToJSON(luaresponse);
			}
		} catch (UIStateReadException uie) {
			throw uie;
		}
		return jsonString;
	}
}
