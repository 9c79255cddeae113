/*
 * Handles form events that do not need a full submit. It runs FFI handling, updates UI state from
 * the request without submit processing, and executes any queued events with the preceding form
 * taken from the session's "pfi" variable. It then chooses what to display and prepares the
 * response. The response type starts as generic and becomes session invalidation if the context
 * asks for it after the response is prepared. The global state is prepared at the start and reset
 * in finally.
 */
package com.wellato.web.action;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.KonyAppConfig;
import com.wellato.web.UIStateUpdateHelper;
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
 * An action performed on an event from a KonyForm
 * 
 */
public class EventAction extends KonyAction {
	static Logger logger = LogFactory.getLogger(EventAction.class);

	@Override
	public Hashtable performAction(HttpServletRequest request,
			HttpServletResponse response, KonyAppConfig konyAppConfig)
			throws ServletException, IOException {
		Hashtable responseParams = new Hashtable();
		KonyResponseActionType responseType = KonyResponseActionType.GENERIC_RESPONSE;
		// The default type is set first, so the map always holds a response type even when no
		// events run.
		responseParams.put("response_action_type", responseType);
        if(KonyLogger.debug){
        	logger.debug(" Processing the Ignore Submit Event raised by the user Request");
        }
		String tabview = request.getParameter("tabview");
		WebUIState webUIState = getWebUIStateFromSession(request);
		ExecutionContext executionContext = ExecutionContext.getCurrentExecutionContext();
		try {
			LuaInvoker.prepareGlobalStateForRequest(webUIState.getGlobalState(),executionContext);			
			LuaInvocationHelper helper = new LuaInvocationHelper();
			helper.handleFFI(request, webUIState);
			UIStateUpdateHelper uiStateUpdateHelper = new UIStateUpdateHelper();
			uiStateUpdateHelper.updateUIStateIgnoreSubmit(request, webUIState);
			// The display is chosen here only when events were queued; otherwise the fallback
			// below applies.
			if (executionContext.getAllEvents() != null&& executionContext.getAllEvents().size() != 0) {
				if (KonyLogger.debug){
					logger.debug("Executing Events ");
				}
				executionContext.setPrecedingForm((String)webUIState.getSessionLevelVariable("pfi"));
				helper.executeEvents(executionContext);
				// The display is re-set from the response fields only when a non-blank tabview was
				// sent.
				if (tabview != null && tabview.trim().length() == 0)
					tabview = null;
				if (tabview != null) {
					// Precedence is alert, then popup, then URL, and only then a form.
					if(executionContext.getCurrentDisplayType() == ExecutionContext.DisplayType.ALERT){
						executionContext.setCurrentDisplay(executionContext.getResponseAlert(), ExecutionContext.DisplayType.ALERT);
					}else if(executionContext.getCurrentDisplayType() == ExecutionContext.DisplayType.POPUP){
						executionContext.setCurrentDisplay(executionContext.getResponsePopupName(), ExecutionContext.DisplayType.POPUP);
					}else if(executionContext.getCurrentDisplayType() == ExecutionContext.DisplayType.URL){
						executionContext.setCurrentDisplay(executionContext.getResponseURL(), ExecutionContext.DisplayType.URL);
					}else if(executionContext.getResponseFormName() == null){
						executionContext.setCurrentDisplay(executionContext.getRequestingFormName(), ExecutionContext.DisplayType.FORM);
					}else{
						executionContext.setCurrentDisplay(executionContext.getResponseFormName(), ExecutionContext.DisplayType.FORM);
						// The tabview is forwarded only when events kept the user on the same
						// form, compared ignoring case.
						if (executionContext.getResponseFormName().equalsIgnoreCase(executionContext.getRequestingFormName()))
							responseParams.put("tabview", tabview);
					}						
				}
			} 
			// This runs whether or not events ran. A form display with no response form falls back
			// to the requesting form and copies its secure flag. It also reads the NO_CACHE flag
			// from the key "<form>.<NO_CACHE>", where a missing flag reads as false.
			if((executionContext.getCurrentDisplayType() == ExecutionContext.DisplayType.FORM) && (executionContext.getResponseFormName() == null)){
				executionContext.setResponseFormSecure(executionContext.isRequestingFormSecure());
				executionContext.setCurrentDisplay(executionContext.getRequestingFormName(), ExecutionContext.DisplayType.FORM);
				executionContext.setResponseFormNoCache(webUIState.getBoolValue(executionContext.getRequestingFormName() +"." + constants.NO_CACHE));
			}
			prepareForResponse(request, response, konyAppConfig, executionContext, responseParams);
			// Checked after prepareForResponse, so an invalidation requested during preparation
			// still overrides the generic type.
			if (executionContext.shouldSessionBeInvalidated()) {
				responseType = KonyResponseActionType.RESPONSE_SESSIONINVALIDATION;
				responseParams.put("response_action_type", responseType);
			}
		} finally {
			// The reset is skipped when the session holds no global state.
			if(webUIState.getGlobalState()!=null)
				LuaInvoker.resetGlobalStatePostRequest(webUIState.getGlobalState(),executionContext);
		}
		return responseParams;
	}
}
