/*
 * Turns the displayed form's UI state into a JSON string for the current request. The form id is
 * the requesting form when an alert is displayed; otherwise it is the response form, falling back
 * to the requesting form. The JSON holds currentFormId and the form's table under its id, plus the
 * web alert's type and message when an alert is displayed.
 */
package com.wellato.web.handler;

import com.wellato.web.KonyAppConfig;
import com.wellato.web.WebAlert;
import com.wellato.web.WebUIState;
import com.wellato.web.exception.UIStateReadException;
import com.konylabs.api.ExecutionContext;
import com.konylabs.api.util.JSONUtil;
import com.konylabs.vm.LuaTable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GenericWidgetHandler extends KonyWidgetHandler {

	@Override
	public Object handleWidget(HttpServletRequest request,
			HttpServletResponse response, KonyAppConfig konyAppConfig) {
		WebUIState uiState = getWebUIStateFromSession(request);
		ExecutionContext context = ExecutionContext.getCurrentExecutionContext();
		String formid = null;
		if (context.getCurrentDisplayType().toString().equals("ALERT")){
			formid = context.getRequestingFormName();

		}

		else {
			formid = context.getResponseFormName();

			if(formid == null) {
				formid = context.getRequestingFormName();
			}

		}
		String jsonString = "";
		try{
			LuaTable formdata = (LuaTable)uiState.get(formid);
			// A form with no UI state entry yields an empty string, not null.
			if(formdata != null) {
				LuaTable luaresponse = new LuaTable();
				luaresponse.setTable("currentFormId", formid);
				luaresponse.setTable(formid, formdata);
				WebAlert webAlert = (WebAlert)uiState.getWebTransactionVariable("webalert");
				if(context.getCurrentDisplayType().toString().equals("ALERT")) {

					String alertType = webAlert.alertType;
					String message = webAlert.alertMsg;

					luaresponse.setTable("alerttype", alertType);
					luaresponse.setTable("message", message);
				}
				jsonString = JSONUtil.convertLuaTableToJSON(luaresponse);
			}

			return jsonString;
		}
		catch(UIStateReadException uie){
			throw uie;
		}

	}

}
