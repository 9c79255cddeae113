/*
 * Handles an idle-timeout request by loading the session's global state into the current execution
 * context, running the idle-timeout Lua handler through LuaInvocationHelper, and reporting that
 * the session should be invalidated. The global state is prepared before the handler runs and
 * reset in a finally block, so the reset also happens when the invocation throws.
 */
package com.wellato.web.action;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.KonyAppConfig;
import com.wellato.web.WebUIState;
import com.wellato.web.exception.LuaInvocationException;
import com.wellato.web.exception.UIStateReadException;
import com.wellato.web.exception.UIStateSetException;
import com.wellato.web.lua.LuaInvocationHelper;
import com.wellato.web.lua.LuaInvoker;
import com.konylabs.api.ExecutionContext;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IdleTimeOutAction extends KonyAction {
    
    static Logger logger = LogFactory.getLogger(IdleTimeOutAction.class);

	
    @Override
    public Hashtable performAction(HttpServletRequest request,
	    HttpServletResponse response, KonyAppConfig konyAppConfig)
	    throws LuaInvocationException, UIStateReadException, UIStateSetException {
	// Callers read the single response_action_type entry; KonyHybridAction casts it back to
	// KonyResponseActionType.
	Hashtable responseParams = new Hashtable();
	ExecutionContext executionContext = ExecutionContext
		.getCurrentExecutionContext();
	WebUIState webUIState = getWebUIStateFromSession(request);
	Hashtable globalState = webUIState.getGlobalState();
	try {
	    LuaInvocationHelper helper = new LuaInvocationHelper();

	    LuaInvoker.prepareGlobalStateForRequest(globalState,executionContext);
	    helper.invokeIdleTimeOut(executionContext);
	    KonyResponseActionType responseType = KonyResponseActionType.RESPONSE_SESSIONINVALIDATION;
	    responseParams.put("response_action_type", responseType);
	} finally {
	    // Re-reads the global state from the UI state instead of using the local copy, and skips
	    // the reset when it is null.
	    if (webUIState.getGlobalState() != null)
	    	LuaInvoker.resetGlobalStatePostRequest(webUIState.getGlobalState(), executionContext);
	}
	return responseParams;
    }

}
