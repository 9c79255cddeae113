/*
 * Processes deep-link data arriving during an existing session. It prepares the session's global
 * state, lets the Lua helper handle the link, and then fills response parameters for session
 * invalidation and tab view before preparing the response. The global state is reset in the
 * finally block.
 */
package com.wellato.web.action;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.KonyAppConfig;
import com.wellato.web.WebUIState;
import com.wellato.web.lua.LuaInvocationHelper;
import com.wellato.web.lua.LuaInvoker;
import com.konylabs.api.ExecutionContext;
import com.konylabs.log.KonyLogger;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action invoked when a data is sent during a session.
 * 
 */
public class DeepLinkAction extends KonyAction {
	static Logger logger = LogFactory.getLogger(DeepLinkAction.class);

	@Override
	public Hashtable performAction(HttpServletRequest request, HttpServletResponse response,
			KonyAppConfig konyAppConfig) throws ServletException, IOException {
		Hashtable responseParams = new Hashtable();
		WebUIState uiState = getWebUIStateFromSession(request);
		String tabview = request.getParameter("tabview");
		ExecutionContext executionContext = ExecutionContext.getCurrentExecutionContext();
		KonyResponseActionType responseType = KonyResponseActionType.GENERIC_RESPONSE;
		Hashtable globalState = uiState.getGlobalState();
		// Called before the try, so the reset in finally runs only after preparation has
		// succeeded.
		LuaInvoker.prepareGlobalStateForRequest(globalState, executionContext);
		try {
			if (KonyLogger.debug) {
				logger.debug(" Invoking the deeplink during session ");
			}
			LuaInvocationHelper helper = new LuaInvocationHelper();
			helper.invokeDeepLinkDuringSession(request, executionContext);
			if (executionContext.shouldSessionBeInvalidated()) {
	            responseType = KonyResponseActionType.RESPONSE_SESSIONINVALIDATION;
	            responseParams.put("response_action_type", responseType);
			}
			// A blank tabview is treated as absent, so no tabview entry is sent.
			if (tabview != null && tabview.trim().length() == 0)
				tabview = null;
			// The tab view is kept only when the response form matches the requesting form,
			// ignoring case: "frmHome" against "FRMHOME" keeps it. A move to another form sends ""
			// instead.
			if (tabview != null) {
				if (executionContext.getResponseFormName() != null
					&& executionContext.getResponseFormName().equalsIgnoreCase(executionContext.getRequestingFormName()))
					responseParams.put("tabview", tabview);
				else
					responseParams.put("tabview", "");
			}
			// The "np" transaction flag is set before the response is prepared, as in
			// AppInitAction.
			uiState.setWebTransactionVariable("np", "true");
			prepareForResponse(request, response, konyAppConfig, executionContext, responseParams);
		} finally {
			LuaInvoker.resetGlobalStatePostRequest(globalState, executionContext);
		}
		return responseParams;

	}
}
