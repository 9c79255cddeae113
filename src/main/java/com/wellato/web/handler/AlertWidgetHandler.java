/*
 * Handles a request raised from an alert and returns response parameters whose
 * response_action_type starts as a generic response. Without an alert_default parameter, it
 * records a yes or no choice on the session's current alert and runs any queued events under a
 * global state prepared for the request. It then settles which form, popup or alert is shown and
 * calls prepareForResponse, and a finally block resets the global state. With alert_default set,
 * it shows the requesting form again and prepares the response.
 */
package com.wellato.web.handler;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.KonyAppConfig;
import com.wellato.web.WebUIState;
import com.wellato.web.action.KonyResponseActionType;
import com.wellato.web.exception.LuaInvocationException;
import com.wellato.web.exception.UIStateReadException;
import com.wellato.web.exception.UIStateSetException;
import com.wellato.web.lua.LuaInvocationHelper;
import com.wellato.web.lua.LuaInvoker;
import com.konylabs.api.ExecutionContext;
import com.konylabs.api.ui.KonyAlert;
import com.konylabs.api.ui.KonyForm;
import com.konylabs.api.ui.KonyPopup;
import com.konylabs.api.ui.constants.KonyConstantsFactory;
import com.konylabs.log.KonyLogger;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AlertWidgetHandler extends KonyWidgetHandler  {
	private static Logger logger = LogFactory.getLogger(AlertWidgetHandler.class);
	/*
	 * This method is used to process browser request
	 */
	public Hashtable handleWidget(HttpServletRequest request, HttpServletResponse response, KonyAppConfig konyAppConfig)
	throws LuaInvocationException, UIStateReadException, UIStateSetException {
		if(KonyLogger.debug) logger.debug(" Processing the call made by an alert ");
		Hashtable responseParams = null;
		ExecutionContext executionContext = ExecutionContext.getCurrentExecutionContext();
		responseParams = new Hashtable();
		KonyResponseActionType responseType = KonyResponseActionType.GENERIC_RESPONSE;
		if(responseParams != null)
			responseParams.put("response_action_type", responseType);
		String alertEvent = request.getParameter("alert_default");
		// A non-null CURRENT_THEME in the session sets the request attribute theme to yes;
		// getSession() here creates a session if none exists.
		if(request.getSession().getAttribute("CURRENT_THEME") != null){
			request.setAttribute("theme", "yes");
		}
		if(alertEvent == null || alertEvent.trim().equals("")){
			
			WebUIState uiState = getWebUIStateFromSession(request);
			Hashtable globalState = uiState.getGlobalState();
			try {						
				LuaInvocationHelper helper = new LuaInvocationHelper();
				LuaInvoker.prepareGlobalStateForRequest(globalState, executionContext);
				HttpSession session = request.getSession(false);
				KonyAlert kAlert = ((KonyAlert)session.getAttribute("currentAlert"));
				// Yes is checked first, so if both parameters are present the alert takes the yes
				// label's value.
				if(request.getParameter("alert_confirm_yes") != null)
					kAlert.setValue(kAlert.getTable(KonyConstantsFactory.getPlatformConstants().ALERT_YES_LABEL));
				else if(request.getParameter("alert_confirm_no") != null)
					kAlert.setValue(kAlert.getTable(KonyConstantsFactory.getPlatformConstants().ALERT_NO_LABEL));
				executionContext.setPrecedingForm((String)uiState.getSessionLevelVariable("pfi"));
				uiState.setGlobalState(globalState);

				// If the events mark the session for invalidation, the method returns early with a
				// session invalidation type, and the finally block still resets the global state.
				if(executionContext.getAllEvents() != null && !executionContext.getAllEvents().isEmpty()){
					if(KonyLogger.debug) logger.debug("Executing Events ");
					helper.executeEvents(executionContext);
					if(executionContext.shouldSessionBeInvalidated()){
						responseType = KonyResponseActionType.RESPONSE_SESSIONINVALIDATION;
						responseParams.put("response_action_type", responseType);
						return responseParams;
					}
				}
				// When the events leave a form display with no response form chosen, the
				// requesting form is shown again with its secure flag, as a popup if its UI state
				// entry is a popup.
				if(executionContext.getCurrentDisplayType() == ExecutionContext.DisplayType.FORM && executionContext.getResponseFormName() == null){
					executionContext.setResponseFormSecure(executionContext.isRequestingFormSecure());
					KonyForm form = (KonyForm)uiState.get(executionContext.getRequestingFormName());
					if(form instanceof KonyPopup){
						executionContext.setCurrentDisplay(executionContext.getRequestingFormName(),ExecutionContext.DisplayType.POPUP);
					}
					else{
						executionContext.setCurrentDisplay(executionContext.getRequestingFormName(),ExecutionContext.DisplayType.FORM);
					}
					// The no-cache flag is read from the UI state key made of the response form
					// name, a dot and the NO_CACHE constant.
					executionContext.setResponseFormNoCache(uiState.getBoolValue(executionContext.getResponseFormName() + "." + this.constants.NO_CACHE));
				}
				// An alert or popup display is rebound to the requesting form and marked secure if
				// that form was secure; a form that is not secure leaves the flag unchanged.
				if(executionContext.getCurrentDisplayType() == ExecutionContext.DisplayType.ALERT){
					if(executionContext.isRequestingFormSecure())
						executionContext.setResponseFormSecure(true);
					executionContext.setCurrentDisplay(executionContext.getRequestingFormName(),ExecutionContext.DisplayType.ALERT);
				}
				else if(executionContext.getCurrentDisplayType() == ExecutionContext.DisplayType.POPUP){
					if(executionContext.isRequestingFormSecure())
						executionContext.setResponseFormSecure(true);
					executionContext.setCurrentDisplay(executionContext.getRequestingFormName(),ExecutionContext.DisplayType.POPUP);
				}
				prepareForResponse(request, response, konyAppConfig, executionContext, null);
			}
			finally{
				LuaInvoker.resetGlobalStatePostRequest(globalState, executionContext);
			}
			return responseParams;
		}
		else{
				try {
					if(KonyLogger.debug) logger.debug("This alert call does not have event");
					executionContext.setCurrentDisplay(executionContext.getRequestingFormName(),ExecutionContext.DisplayType.FORM);
					executionContext.setResponseFormSecure(executionContext.isRequestingFormSecure());
					prepareForResponse(request, response, konyAppConfig, executionContext, null);
					// This check runs after prepareForResponse, so it changes the execution
					// context only once the response has been prepared.
					if(executionContext.getCurrentDisplayType() == ExecutionContext.DisplayType.ALERT){
						if(executionContext.isRequestingFormSecure())
							executionContext.setResponseFormSecure(true);
						executionContext.setCurrentDisplay(executionContext.getRequestingFormName(),ExecutionContext.DisplayType.ALERT);
					}
				}
				catch(Throwable e){
					throw e;
				}
		}
		
		return responseParams;
	}
}
