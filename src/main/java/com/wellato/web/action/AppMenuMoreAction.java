/*
 * Answers the app menu's "more" request without running any Lua code or touching UI state. It
 * returns parameters whose only entry sets "formid" to "appmenusegui".
 */
package com.wellato.web.action;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.KonyAppConfig;
import com.wellato.web.exception.LuaInvocationException;
import com.wellato.web.exception.UIStateReadException;
import com.wellato.web.exception.UIStateSetException;
import com.konylabs.log.KonyLogger;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action that is performed on tapping on more option in the App menu 
 *
 */
public class AppMenuMoreAction extends KonyAction {
	static Logger logger = LogFactory.getLogger(AppMenuMoreAction.class);
	@Override
	public Hashtable performAction(HttpServletRequest request,
			HttpServletResponse response, KonyAppConfig konyAppConfig)
			throws LuaInvocationException, UIStateReadException,
			UIStateSetException {
		if(KonyLogger.debug)
			logger.debug(" Executing App Menu More Action");
		// The id "appmenusegui" is also checked by BrowserBackAction, which falls back to the
		// session's "cfi" form when the user goes back to it.
		Hashtable responseParams = new Hashtable();
        /** Set the formid. 	**/
		responseParams.put("formid", "appmenusegui");
		if(KonyLogger.debug)
			logger.debug(" Completed Executing App Menu More Action");
		return responseParams;
	}
}
