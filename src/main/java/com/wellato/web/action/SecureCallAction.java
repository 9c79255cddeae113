/*
 * Handles a secure-call request. It copies the requesting form's no-cache flag onto the context,
 * and only for session type "0" with a browser-back-from-history flag does it point the context at
 * the remembered form. If that form's secure-submit setting differs from whether the current
 * request is secure, it reports session invalidation; otherwise it re-shows the stored form within
 * prepared global state. Any other request returns an empty table.
 */
package com.wellato.web.action;

import com.wellato.web.KonyAppConfig;
import com.wellato.web.WebUIState;
import com.wellato.web.exception.ExceptionCodes;
import com.wellato.web.exception.LuaInvocationException;
import com.wellato.web.exception.UIStateReadException;
import com.wellato.web.exception.UIStateSetException;
import com.wellato.web.lua.LuaInvoker;
import com.wellato.web.util.WAPUtilities;
import com.konylabs.api.ExecutionContext;
import com.konylabs.api.ui.KonyForm;
import com.konylabs.api.ui.constants.KonyConstantsFactory;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecureCallAction extends KonyAction {

    @Override
    public Hashtable performAction(HttpServletRequest request,
            HttpServletResponse response, KonyAppConfig konyAppConfig)
            throws LuaInvocationException, UIStateReadException, UIStateSetException {
        Hashtable responseParams = new Hashtable();
        WebUIState uiState = getWebUIStateFromSession(request);
        uiState.setWebTransactionVariable("np", "true");
        ExecutionContext context = ExecutionContext
                .getCurrentExecutionContext();
        // Reads the key "<requesting form>.<NO_CACHE>"; only a true flag is copied, so false
        // leaves the context's setting untouched.
        Boolean nocache = uiState.getBoolValue(context.getRequestingFormName()
                        + "." + constants.NO_CACHE);
        if (nocache) {
            context.setResponseFormNoCache(nocache);
        }

        if ("0".equals(konyAppConfig.getSessionType())) {
            // Request attributes, not parameters, carry the back-navigation flag and the target
            // form id.
            String fromHistory = (String)request.getAttribute("browser_back_formid_from_history");
            if (fromHistory != null && fromHistory.equals("true")) {
                String formId = (String)request.getAttribute("browser_back_formid");
                context.setRequestingFormName(formId);
                if (uiState != null) {
                    boolean requestingFormSecure = uiState
                            .getBoolValue(formId
                                    + "."
                                    + KonyConstantsFactory
                                            .getPlatformConstants().SUBMIT_SECURE);
                    context.setRequestingFormSecure(requestingFormSecure);
                }
                boolean isFormSecure = uiState.getBoolValue(formId + "."
                        + KonyConstantsFactory.getPlatformConstants()
                                .SUBMIT_SECURE);
                // The request counts as secure if its scheme is secure or the config reports
                // isSMSecure; for example, an https request to a form without secure submit
                // compares true with false and triggers invalidation.
                boolean isPreviousFormSecure = WAPUtilities
                        .isCurrentSchemaSecure(request)
                        || konyAppConfig.isSMSecure();
                if (isPreviousFormSecure != isFormSecure) {
                    KonyResponseActionType responseType = KonyResponseActionType.RESPONSE_SESSIONINVALIDATION;
                    responseParams.put("response_action_type", responseType);
                } else {
                    Hashtable globalState = uiState.getGlobalState();
                    try {
                        LuaInvoker.prepareGlobalStateForRequest(globalState,context);
                        KonyForm form = (KonyForm)uiState.get(context
                                    .getRequestingFormName());
                        // Only a form in state 2 is re-shown; a missing form or any other state
                        // raises UIStateReadException with KEY_NOT_FOUND, and the finally block
                        // still resets the global state.
                        if (form != null
                                && form.getCurrentState() == 2) {
                            form.show();
                        } else {
                            throw new UIStateReadException(
                                    context.getRequestingFormName(),
                                    ExceptionCodes.KEY_NOT_FOUND,
                                    "Error while fetching the form from uistate: "
                                            + context.getRequestingFormName());
                        }

                    } finally {
                        if (uiState.getGlobalState() != null)
                        	LuaInvoker.resetGlobalStatePostRequest(uiState.getGlobalState(),context);
                    }
                }
            }
        }

        return responseParams;
    }

}
