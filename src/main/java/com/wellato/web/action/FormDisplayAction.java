/*
 * Shows the form named as the requesting form in the execution context, fetched from the session's
 * UI state. The global state is prepared before the form is shown and reset afterwards in finally.
 */
package com.wellato.web.action;

import com.wellato.web.KonyAppConfig;
import com.wellato.web.WebUIState;
import com.wellato.web.action.helper.DeviceIdentifierActionHelper;
import com.wellato.web.lua.LuaInvoker;
import com.wellato.web.util.WAPUtilities;
import com.konylabs.api.ExecutionContext;
import com.konylabs.api.ui.KonyForm;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The action that needs to be invoked for showing a KonyForm
 * 
 */
public class FormDisplayAction extends KonyAction{
	@Override
	public Hashtable performAction(HttpServletRequest request,
			HttpServletResponse response, KonyAppConfig konyAppConfig)
			throws ServletException, IOException {

		Hashtable responseParams = new Hashtable();
		KonyResponseActionType responseType = KonyResponseActionType.GENERIC_RESPONSE;
		responseParams.put("response_action_type", responseType);
		WebUIState webUIState = getWebUIStateFromSession(request);
		ExecutionContext executionContext = ExecutionContext.getCurrentExecutionContext();

		DeviceIdentifierActionHelper deviceIdentifierHelper = new DeviceIdentifierActionHelper();
		String preferredML = deviceIdentifierHelper.identifyPreferredMarkup(request, konyAppConfig);
        // "np" is set only for advanced markup requested by a non-Ajax request; Ajax requests
        // leave it untouched.
        if(DeviceIdentifierActionHelper.checkIfPreferredMLIsAdvanced(preferredML) && !WAPUtilities.isAjaxRequest(request))
			webUIState.setWebTransactionVariable("np", "true");
		try{
			LuaInvoker.prepareGlobalStateForRequest(webUIState.getGlobalState(),executionContext);            
			// The form object is looked up in UI state under the requesting form's name.
			KonyForm konyForm = (KonyForm)webUIState.get(executionContext.getRequestingFormName());
			konyForm.show();
			// Checked after show, so an invalidation requested while showing replaces the generic
			// response type.
			if (executionContext.shouldSessionBeInvalidated()) {
				responseType = KonyResponseActionType.RESPONSE_SESSIONINVALIDATION;
				responseParams.put("response_action_type", responseType);
            }
		} finally {
			if(webUIState.getGlobalState()!=null)
				LuaInvoker.resetGlobalStatePostRequest(webUIState.getGlobalState(),executionContext);
		}
		return responseParams;
	}
}
