/*
 * Handles a submitted user event: it loads the session's WebUIState, installs its global Lua state
 * for the request's ExecutionContext, applies FFI updates and the request's widget values to the
 * UI state, records a go-event source for advanced markups, runs any queued events, and then
 * settles which form, alert, popup or URL is displayed before prepareForResponse builds the reply.
 * The Lua global state is prepared inside the try and reset in the finally, so it is undone
 * whether the request succeeds or fails. The returned Hashtable carries a response_action_type,
 * switched to session invalidation when the context asks for it, and may carry the tabview.
 */
package com.wellato.web.action;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.KonyAppConfig;
import com.wellato.web.UIStateUpdateHelper;
import com.wellato.web.WebUIState;
import com.wellato.web.action.helper.DeviceIdentifierActionHelper;
import com.wellato.web.exception.LuaInvocationException;
import com.wellato.web.exception.UIStateReadException;
import com.wellato.web.exception.UIStateSetException;
import com.wellato.web.lua.LuaInvocationHelper;
import com.wellato.web.lua.LuaInvoker;
import com.konylabs.api.ExecutionContext;
import com.konylabs.api.ExecutionContext.DisplayType;
import com.konylabs.api.error.ErrorCodes;
import com.konylabs.api.error.KonyError;
import com.konylabs.log.KonyLogger;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SubmitEventAction extends KonyAction {

    static Logger logger = LogFactory.getLogger(SubmitEventAction.class);
    /**
     * Request parameter naming the widget whose go event fired; the widget's own value is then
     * read from the parameter of that name.
     */
    private static final String GO_EVENT_SOURCE = "goeventsrc";
    /**
     * Prefix marking a go-event source that belongs to the app rather than to one form.
     */
    private static final String APP_START = "app.";

	/**
	 * Steps to be performed for performing the Event Action
	 * 
	 * @param request
	 *            HTTPServletRequest to get the WebUIState
	 * @param response
	 *            HTTPServletResponse to call dispatcher
	 * @param konyAppConfig
	 *            KonyAppConfig for application specific variable
	 * @return Hashtable
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public Hashtable performAction(HttpServletRequest request, HttpServletResponse response, KonyAppConfig konyAppConfig) throws LuaInvocationException, UIStateReadException,
			UIStateSetException {
		// Starts as a generic response; the type is replaced only after prepareForResponse, when
		// the context asks for the session to be invalidated.
		Hashtable responseParams = new Hashtable();
		KonyResponseActionType responseType = KonyResponseActionType.GENERIC_RESPONSE;
		responseParams.put("response_action_type", responseType);
		if (KonyLogger.debug) {
			logger.debug(" Processing the Event raised by the user Request");
		}
		// Step 1. Get the WebUIState from the session
		String tabview=request.getParameter("tabview");
		WebUIState uiState = getWebUIStateFromSession(request);
		
		// Step 3.Get the Current Execution Context
		ExecutionContext executionContext = ExecutionContext.getCurrentExecutionContext();
		try {
			// Step 3.0 Prepare global Lua entries corresponding to current uiState
			LuaInvoker.prepareGlobalStateForRequest(uiState.getGlobalState(), executionContext);
			
			// One helper serves both the FFI handling here and the event execution further down.
			LuaInvocationHelper helper = new LuaInvocationHelper();
			// Step 3.1 Update Foreign Functions (afresh) if any
			helper.handleFFI(request, uiState);

			// Step 4. Update the UI with the information available in the request
			UIStateUpdateHelper uiStateUpdateHelper = new UIStateUpdateHelper();
			// Applied before executeEvents runs below, so the submitted values are already in
			// uiState when events execute.
			uiStateUpdateHelper.updateUIState(request, uiState);

			//if the preferred markup is ok, handle go to event
            DeviceIdentifierActionHelper deviceIdentifierHelper = new DeviceIdentifierActionHelper();
            String preferredML = deviceIdentifierHelper.identifyPreferredMarkup(request, konyAppConfig);

            // Only advanced markups that also send goeventsrc record a go event; any other request
            // skips this block.
            if (DeviceIdentifierActionHelper.checkIfPreferredMLIsAdvanced(preferredML) && request.getParameter(GO_EVENT_SOURCE) != null){

            	String goEventSrc = request.getParameter(GO_EVENT_SOURCE);

            	//the source may already be prefixed with a form id or with app for global events
            	if (goEventSrc.startsWith(APP_START) || goEventSrc.indexOf(".") != goEventSrc.lastIndexOf(".")){
            		// The same key receives the marker "konygoevent" and then the request's own
            		// value for the source parameter, in that order.
            		uiState.set(goEventSrc, "konygoevent");
                	uiState.set(goEventSrc, request.getParameter(goEventSrc));
            	}
            	else {
            		// The source is qualified with the formid parameter, e.g. formid "frmHome" and
            		// source "btnGo" give the key "frmHome.btnGo".
            		String formId = request.getParameter("formid");

            		uiState.set(formId + "." + goEventSrc, "konygoevent");
                	uiState.set(formId + "." + goEventSrc, request.getParameter(goEventSrc));
            	}
            }
				
			// Step 7. Populate all the Events from the Executioncontext
			if(executionContext.getAllEvents() != null && !executionContext.getAllEvents().isEmpty()){
				if (KonyLogger.debug) {
					logger.debug("Executing Events ");
				}
				// The session's "pfi" value is handed to the context as the preceding form before
				// any event runs.
				executionContext.setPrecedingForm((String) uiState.getSessionLevelVariable("pfi"));
				helper.executeEvents(executionContext);
				// With a non-blank tabview, the display chosen by the events is set again from the
				// context's response fields; only a FORM response naming the requesting form
				// (ignoring case) passes tabview back in responseParams.
				if ((tabview!=null) && (tabview.trim().length()!=0))
				{
					if (executionContext.getCurrentDisplayType()==ExecutionContext.DisplayType.ALERT)
					{
						executionContext.setCurrentDisplay(executionContext.getResponseAlert(), DisplayType.ALERT);
					 }
					else if (executionContext.getCurrentDisplayType()==ExecutionContext.DisplayType.POPUP)
					{
						executionContext.setCurrentDisplay(executionContext.getResponsePopupName(), DisplayType.POPUP);
					}
					else if (executionContext.getCurrentDisplayType()==ExecutionContext.DisplayType.URL)
					{
						executionContext.setCurrentDisplay(executionContext.getResponseURL(), DisplayType.URL);
					}
				else 
				{
					// When the events named no response form, the requesting form is shown again
					// and keeps its secure flag.
					if(executionContext.getResponseFormName()==null)
					{
						executionContext.setCurrentDisplay(executionContext.getRequestingFormName(), DisplayType.FORM);
						executionContext.setResponseFormSecure(executionContext.isRequestingFormSecure());
					}
					else 
					     
					{
						executionContext.setCurrentDisplay(executionContext.getResponseFormName(), DisplayType.FORM);
						if (executionContext.getResponseFormName().equalsIgnoreCase(executionContext.getRequestingFormName()))
						{
							responseParams.put("tabview", tabview);
						}
					}
					
				}
				}
				
			}
			// Covers requests where no events ran or tabview was blank: a FORM display with no
			// response form falls back to the requesting form, its secure flag and the uiState's
			// boolean stored under "<form>.<NO_CACHE>".
			if ((executionContext.getCurrentDisplayType() == DisplayType.FORM) && (executionContext.getResponseFormName()==null))
			{
				executionContext.setResponseFormSecure(executionContext.isRequestingFormSecure());
				executionContext.setCurrentDisplay(executionContext.getRequestingFormName(), DisplayType.FORM);
				executionContext.setResponseFormNoCache(uiState.getBoolValue(executionContext.getRequestingFormName()+"."+constants.NO_CACHE));
			}
			
			// A DisplayType parameter of POPUP turns a display that stays on the requesting form
			// into a popup of that form; valueOf throws for a name outside the enum, and the catch
			// below turns that into a KonyError.
			String requestDisplayType = request.getParameter("DisplayType");
				if (  requestDisplayType!= null ){
					if (DisplayType.valueOf(requestDisplayType) == DisplayType.POPUP && executionContext.getCurrentDisplay() instanceof String && executionContext.getRequestingFormName().equals(executionContext.getResponseFormName())){
						executionContext.setCurrentDisplay(executionContext.getRequestingFormName(), DisplayType.POPUP);
					}
				}
			
			// Step 10. Prepare for Response
			prepareForResponse(request, response, konyAppConfig, executionContext, responseParams);
			
			//invalidate session if necessary.
			if (executionContext.shouldSessionBeInvalidated()){
				// Set after prepareForResponse, overwriting the generic type already in
				// responseParams.
				responseType = KonyResponseActionType.RESPONSE_SESSIONINVALIDATION;
				responseParams.put("response_action_type", responseType);
			}
			
		} catch (Exception e) {
			// Any exception, including the declared Lua and UI-state ones, is logged and the
			// caller receives a KonyError with ErrorCodes.UNKNOWN instead of the original.
			logger.error("Error while exectuing evnts", e);
			throw new KonyError(ErrorCodes.UNKNOWN);
		}finally{
			//reset global state in any case
			if (uiState.getGlobalState() != null) {
				LuaInvoker.resetGlobalStatePostRequest(uiState.getGlobalState(), executionContext);
			}
		}
		return responseParams;
	}

}
