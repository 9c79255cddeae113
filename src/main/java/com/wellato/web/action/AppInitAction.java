/*
 * Handles the first request of a session. It prepares the session's global state for Lua, runs the
 * app-init code and any events it queues, and records the resulting start form in the session. It
 * then builds the response. The global state is reset in the finally block whatever happens. Any
 * exception is logged and replaced by a LuaError that names the preferred markup.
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
import com.wellato.web.util.WAPUtilities;
import com.konylabs.api.ExecutionContext;
import com.konylabs.log.KonyLogger;
import com.konylabs.vm.LuaError;
import com.konylabs.vm.LuaTable;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Initial Action triggered by the application
 * 
 */
public class AppInitAction extends KonyAction {
	static Logger logger = LogFactory.getLogger(AppInitAction.class);

	@Override
	public Hashtable performAction(HttpServletRequest request, HttpServletResponse response,
			KonyAppConfig konyAppConfig) throws LuaInvocationException,
			UIStateReadException, UIStateSetException {

		if (KonyLogger.debug)
			logger.debug(" Processing the first request raised by the user");

		ExecutionContext initialContext = ExecutionContext.getCurrentExecutionContext();
		String displayForm = null;
		WebUIState uIState = getWebUIStateFromSession(request);
		Hashtable globalState = uIState.getGlobalState();
		LuaInvocationHelper helper = new LuaInvocationHelper();
		try {
			// Must run before invokeAppInit so the Lua code sees this session's global table; the
			// finally block undoes it.
			LuaInvoker.prepareGlobalStateForRequest(globalState, initialContext);
			// Parameters left in the context under this key are carried into UI state so that
			// later requests can read them.
			LuaTable xSessionParams = (LuaTable)initialContext.getAttribute("invalidateSesssion.xSessionParams");
			if(null != xSessionParams){
				uIState.set("invalidateSesssion.xSessionParams", xSessionParams);
			}
			helper.invokeAppInit(request, initialContext);
			if (initialContext.getAllEvents() != null && initialContext.getAllEvents().size() != 0) {
				helper.executeEvents(initialContext);
            }
			
			uIState.setGlobalState(globalState);

			displayForm = (String) initialContext.getCurrentDisplay();
			// A second pass runs events queued by the first pass. The display form is then read
			// again so that the start form is the one those events chose.
			if (initialContext.getAllEvents() != null && initialContext.getAllEvents().size() != 0) {
				helper.executeEvents(initialContext);
				displayForm = (String) initialContext.getCurrentDisplay();
			}
			HttpSession session = request.getSession(false);
			session.setAttribute("startup", displayForm);
			uIState.setWebTransactionVariable("np", "true");
			
			// The form is flagged secure if the request scheme is secure or the configuration
			// requires it, and this must happen before the response is prepared.
			if(WAPUtilities.isCurrentSchemaSecure(request) || konyAppConfig.isSMSecure()) {
                initialContext.setRequestingFormSecure(true);
			}
			prepareForResponse(request, response, konyAppConfig, initialContext, null);
			// "cfi" is later read by BrowserBackAction as the form to fall back to.
			uIState.setSessionLevelVariable("cfi", displayForm);
			
		} catch (Exception e) {
			logger.error("Exception while initializing the app",e);
			// The caught exception is only logged; the LuaError carries a message and the code 1.
			throw new LuaError("Error while Initializing the Application for the category : "+initialContext.getPreferredML(), 1);
		} finally {
			LuaInvoker.resetGlobalStatePostRequest(globalState, initialContext);
		}
		return null;
	}
}
