package com.wellato.web.action;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.KonyAppConfig;
import com.wellato.web.WebUIState;
import com.wellato.web.exception.ExceptionCodes;
import com.wellato.web.exception.UIStateReadException;
import com.wellato.web.lua.LuaInvoker;
import com.wellato.web.util.WAPUtilities;
import com.konylabs.api.ExecutionContext;
import com.konylabs.api.ui.KonyForm;
import com.konylabs.api.ui.constants.KonyConstantsFactory;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action performed on tapping browser back and forward button
 * 
 */
public class BrowserBackAction extends KonyAction{
	
	static Logger logger = LogFactory.getLogger(BrowserBackAction.class);

	@Override
	public Hashtable performAction(HttpServletRequest request,
			HttpServletResponse response, KonyAppConfig konyAppConfig) throws ServletException, IOException {
		Hashtable responseParams = new Hashtable();
		String formid = request.getParameter("browser_back_formid");
		/*if user hits back/ forward button from form2 to form1 and in form1 if ajax request is received value of formid parameter will again be of form2
		 * where as for the first step it will be form1 and then this formid parameter will be overridden with browser_back_formid which is set from render action.*/
		 
		if((formid == null)|| (formid.trim().length() == 0)) {
			// A blank parameter falls back to the attribute set earlier in the request.
			formid = (String)request.getAttribute("browser_back_formid");
		}
			
		WebUIState webUIState = getWebUIStateFromSession(request);
		if(webUIState != null) {
			Object obj = webUIState.get(formid);
			// && binds tighter than ||, so appmenusegui is swapped for cfi whatever its state; any
			// other form is swapped only when it is stored and its state is not 2.
			if((obj != null) && (((KonyForm)obj).getCurrentState()!= 2) || formid.equals("appmenusegui")) {
				obj = webUIState.getSessionLevelVariable("cfi");
				if(obj != null) {
					formid = (String)obj;
				}
			}
		}
		
		//If session type is set as cookie history would not be maintained at client side hence in restore action the formid attribute would be updated and here we need to access and use it.
		if("0".equals(konyAppConfig.getSessionType())) {
			Object cookie_formid_from_history = request.getAttribute("browser_back_formid_from_history");
			if((cookie_formid_from_history != null) && (((String)cookie_formid_from_history).equals("true")) ) {
				webUIState.setWebTransactionVariable("np", "true");
			}
		}
		
		ExecutionContext executionContext = ExecutionContext.getCurrentExecutionContext();
		executionContext.setRequestingFormName(formid);
		if(webUIState != null) {
			boolean isFormSecure = webUIState.getBoolValue(formid+"."+KonyConstantsFactory.getPlatformConstants().SUBMIT_SECURE);
            boolean isPreviousFormSecure =  WAPUtilities.isCurrentSchemaSecure(request) || konyAppConfig.isSMSecure();
			// If the form's secure flag differs from the current scheme or SM setting, the session
			// is invalidated instead of showing the form.
			if( isPreviousFormSecure != isFormSecure){
				responseParams = new Hashtable();
                KonyResponseActionType responseType = KonyResponseActionType.RESPONSE_SESSIONINVALIDATION;
                responseParams.put("response_action_type", responseType);
            } else{
				try{
	            	LuaInvoker.prepareGlobalStateForRequest(webUIState.getGlobalState(),executionContext);            
	                KonyForm konyForm = (KonyForm)webUIState.get(executionContext.getRequestingFormName());
	                // Only a form in state 2 is shown; a missing form or any other state raises
	                // W1003.
	                if (konyForm!= null && konyForm.getCurrentState() == 2){
		                konyForm.show();
	                }else{
	                	throw new UIStateReadException(executionContext.getRequestingFormName(),ExceptionCodes.KEY_NOT_FOUND,"Error while fetching the form from uistate: "+executionContext.getRequestingFormName());
	                }
	            }finally {
	            	// Reset runs even when showing the form fails.
	            	if(webUIState.getGlobalState()!=null)
	            		LuaInvoker.resetGlobalStatePostRequest(webUIState.getGlobalState(),executionContext);
	            }
			}
			// Reads the flag for formid after any cfi swap.
			boolean requestingFormSecure = webUIState.getBoolValue(formid+"."+KonyConstantsFactory.getPlatformConstants().SUBMIT_SECURE);
			executionContext.setRequestingFormSecure(requestingFormSecure);
        }
		return responseParams;
	}
}
