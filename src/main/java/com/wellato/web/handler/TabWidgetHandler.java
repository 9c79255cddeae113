/*
 * Handles a tab switch request. It restores the session's preceding form and global state into the
 * current execution context, records the selected tab counter and tab view in the UI state, and
 * keeps the requesting form as the display when nothing else was chosen. It then hands off to
 * prepareForResponse. The returned Hashtable carries only the response action type, which stays
 * generic unless the context says the session should be invalidated.
 */
package com.wellato.web.handler;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.KonyAppConfig;
import com.wellato.web.WebUIState;
import com.wellato.web.action.KonyResponseActionType;
import com.wellato.web.lua.LuaInvoker;
import com.konylabs.api.ExecutionContext;
import com.konylabs.api.ui.constants.KonyConstantsFactory;
import com.konylabs.log.KonyLogger;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TabWidgetHandler extends KonyWidgetHandler {
	private static final Logger logger = LogFactory
			.getLogger(TabWidgetHandler.class);
	/**
	 * Name of the web transaction variable that holds the tab view sent with this request.
	 */
	private static final String TAB_VIEW = "tabview";
	
	@Override
	public Hashtable handleWidget(HttpServletRequest request, HttpServletResponse response,KonyAppConfig konyAppConfig) {
		if (KonyLogger.debug) {
			logger.debug("Processing Tab View");
		}

		Hashtable globalState = null;
		Hashtable responseParams = new Hashtable();
		KonyResponseActionType responseType = KonyResponseActionType.GENERIC_RESPONSE;
		responseParams.put("response_action_type", responseType);

		ExecutionContext executionContext = ExecutionContext.getCurrentExecutionContext();
		String tabPane = request.getParameter("tabevent");
		String tabView = request.getParameter("tabview");
		String formId = request.getParameter("formid");
		// This check only swaps the action type in the returned table; the rest of the handling
		// still runs.
		if (executionContext.shouldSessionBeInvalidated()) {
			responseType = KonyResponseActionType.RESPONSE_SESSIONINVALIDATION;
			responseParams.put("response_action_type", responseType);

		}
		Hashtable<String, String> inputParams = new Hashtable<String, String>();
		inputParams.put("tabview", tabView);
		ExecutionContext context = ExecutionContext.getCurrentExecutionContext();
		WebUIState uiState = getWebUIStateFromSession(request);
		// The preceding form id is read from the session-level variable pfi.
		context.setPrecedingForm((String) uiState.getSessionLevelVariable("pfi"));
		globalState = uiState.getGlobalState();
		context.setGlobalState(globalState);
		LuaInvoker.prepareGlobalStateForRequest(globalState, context);

		String tabCounter = request.getParameter("tabctr");
		// A missing or blank tabctr leaves any stored counter as it was; otherwise the value is
		// stored under formId.tabevent, for example frmMain.tab1.
		if (tabCounter != null && tabCounter.trim().length() != 0) {
			uiState.set(formId + "." + tabPane, tabCounter);
		}
		
		context.setResponseFormSecure(uiState.getBoolValue(formId + "." + KonyConstantsFactory.getPlatformConstants().SUBMIT_SECURE));
		uiState.setWebTransactionVariable(TAB_VIEW, tabView);
		// Only when the current display is a form and no response form was chosen yet does the
		// requesting form become the response, taking its secure flag from the request and its
		// no-cache flag from the UI state.
		if (executionContext.getCurrentDisplayType() == ExecutionContext.DisplayType.FORM) {
			if (executionContext.getResponseFormName() == null) {
				executionContext.setResponseFormSecure(executionContext.isRequestingFormSecure());
				executionContext.setCurrentDisplay(executionContext.getRequestingFormName(),ExecutionContext.DisplayType.FORM);
				executionContext.setResponseFormNoCache(uiState.getBoolValue(executionContext.getRequestingFormName() + "." + constants.NO_CACHE));
			}

		}
		// inputParams carries only the tab view into prepareForResponse.
		prepareForResponse(request, response,konyAppConfig, executionContext, inputParams);
		return responseParams;
	}

}
