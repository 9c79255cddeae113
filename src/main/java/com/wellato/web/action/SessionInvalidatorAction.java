/*
 * Handles session invalidation in two phases. performAction records what is on display into the
 * response table, and performPostSessionInvalidationAction takes that table and rebuilds the
 * display from the recorded values. invalidateSession ends the HTTP session if one exists. A form
 * display saves the form's Lua table so it can be put back into the global state later, while a
 * URL display records the URL and reports session invalidation. After the second phase the
 * response type is GENERIC_RESPONSE whichever branch ran.
 */
package com.wellato.web.action;

import com.wellato.web.KonyAppConfig;
import com.wellato.web.WebUIState;
import com.wellato.web.exception.LuaInvocationException;
import com.wellato.web.exception.UIStateReadException;
import com.wellato.web.exception.UIStateSetException;
import com.wellato.web.lua.LuaInvoker;
import com.konylabs.api.ExecutionContext;
import com.konylabs.api.ui.constants.KonyConstantsFactory;
import com.konylabs.vm.LuaTable;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SessionInvalidatorAction extends KonyAction {

    @Override
    public Hashtable performAction(HttpServletRequest request,
            HttpServletResponse response, KonyAppConfig konyAppConfig)
            throws LuaInvocationException, UIStateReadException, UIStateSetException {
        Hashtable responseParams = new Hashtable();
        ExecutionContext executionContext = ExecutionContext
                .getCurrentExecutionContext();
        WebUIState webUIState = getWebUIStateFromSession(request);

        try {
            String displayForm = executionContext
                    .getResponseFormName();

            // With no response form there is nothing to restore, so only RESPONSE_APPINIT is
            // returned; the finally block still resets the global state.
            if (displayForm == null) {
                responseParams.put("response_action_type",
                        KonyResponseActionType.RESPONSE_APPINIT);
                return responseParams;
            }

            responseParams.put("response_action_type", 
                    KonyResponseActionType.RESPONSE_APPINIT);
            if (executionContext.getCurrentDisplayType()==ExecutionContext.DisplayType.FORM) {
                responseParams.put("displayForm", displayForm);
                // Takes the form's Lua table from the global state so the second phase can put it
                // back under the same name.
                LuaTable currentDisplayFormBeforeKillingSession = (LuaTable)webUIState
                        .getGlobalState().get(displayForm);
                responseParams.put("FORMBEFORESESSIONINVALIDATION",
                        currentDisplayFormBeforeKillingSession);
            } else if (executionContext
                    .getCurrentDisplayType()==ExecutionContext.DisplayType.URL) {
                // A URL display overrides the APPINIT type set above.
                responseParams.put("response_action_type", KonyResponseActionType.RESPONSE_SESSIONINVALIDATION);
                responseParams.put("URLAFTERSESSIONINVALIDATION", displayForm);
                prepareForResponse(request, response, konyAppConfig, executionContext, null);
            }
        } finally {
        	 if(webUIState.getGlobalState()!=null)
             	LuaInvoker.resetGlobalStatePostRequest(webUIState.getGlobalState(), executionContext);
        }

        return responseParams;
    }

    /**
     * getSession(false) avoids creating a new session only to invalidate it.
     */
    public void invalidateSession(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        if (session != null) {
            session.invalidate();
        }
    }

    public Hashtable performPostSessionInvalidationAction(
            HttpServletRequest request, HttpServletResponse response,
            KonyAppConfig konyAppConfig, Hashtable responseParams)
            throws LuaInvocationException, UIStateReadException, UIStateSetException, ServletException, IOException {
        ExecutionContext executionContext = ExecutionContext
                .getCurrentExecutionContext();
        WebUIState webUIState = getWebUIStateFromSession(request);

        try {
            // A form id stored in the global state under "invalidateSesssion.formId" takes
            // priority: that form is displayed through FormDisplayAction, and its result replaces
            // the passed-in table.
            String formID = (String)executionContext.getGlobalState().get(
                    "invalidateSesssion.formId");
            String displayForm = null;
            if (null != formID) {
                displayForm = formID;
                executionContext.setRequestingFormName(formID);
                FormDisplayAction formDisplayAction = new FormDisplayAction();
                responseParams = formDisplayAction.performAction(request,
                        response, konyAppConfig);
            } else {
                displayForm = (String)responseParams.get("displayForm");
                Hashtable globalState = webUIState.getGlobalState();

                // Without a recorded form, the display falls back to the form named by the
                // session's startup attribute.
                if (displayForm == null) {
                    HttpSession session = request.getSession(false);
                    displayForm = (String)session
                            .getAttribute("startup");
                } else {
                    LuaTable currentDisplayFormBeforeKillingSession = (LuaTable)responseParams
                            .get("FORMBEFORESESSIONINVALIDATION");
                    // Puts the form table saved before invalidation back into the current global
                    // state, so the form keeps its Lua data.
                    globalState.put(displayForm,
                            currentDisplayFormBeforeKillingSession);
                }
                executionContext.setCurrentDisplay(displayForm, ExecutionContext.DisplayType.FORM);
                // The secure and no-cache response flags come from the "<form>.SUBMIT_SECURE" and
                // "<form>.NO_CACHE" entries in the UI state.
                executionContext
                        .setResponseFormSecure(webUIState
                                .getBoolValue(displayForm
                                        + "."
                                        + KonyConstantsFactory
                                                .getPlatformConstants().SUBMIT_SECURE));
                executionContext.setResponseFormNoCache(webUIState
                        .getBoolValue(displayForm
                                + "."
                                + constants.NO_CACHE));
            }
            webUIState.setWebTransactionVariable("np", "true");
            webUIState.setSessionLevelVariable("cfi", displayForm);
            responseParams.put("response_action_type",
                    KonyResponseActionType.GENERIC_RESPONSE);
            // Clears the requesting side: no name, data not secure, and secure set to the opposite
            // of the response's secure flag.
            executionContext.setRequestingFormSecure(!executionContext.isResponseFormSecure());
            executionContext.setRequestingFormName(null);
            executionContext.setRequestingFormDataSecure(false);
           
            
            prepareForResponse(request, response, konyAppConfig,
					executionContext, null);
        } finally{
        	 if(webUIState.getGlobalState()!=null)
              	LuaInvoker.resetGlobalStatePostRequest(webUIState.getGlobalState(), executionContext);
        }

        responseParams.put("response_action_type",
                KonyResponseActionType.GENERIC_RESPONSE);

        return responseParams;
    }

}
