/*
 * Base for the request actions here: each takes the servlet request, response and app config and
 * returns a Hashtable of response parameters such as response_action_type.
 */
package com.wellato.web.action;

import com.wellato.web.KonyAppConfig;
import com.wellato.web.KonyWeb;
import com.konylabs.api.ui.constants.Constants;
import com.konylabs.api.ui.constants.KonyConstantsFactory;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class KonyAction extends KonyWeb {
	
	/**
	 * Platform constants used to build UI-state keys, such as the no-cache suffix in
	 * "<form>.NO_CACHE".
	 */
	protected Constants constants = KonyConstantsFactory.getPlatformConstants();

    public abstract Hashtable performAction(HttpServletRequest request,
            HttpServletResponse response, KonyAppConfig konyAppConfig)
            throws ServletException, IOException;
   
}
