package com.wellato.web.handler;

import com.wellato.web.KonyAppConfig;
import com.wellato.web.KonyWeb;
import com.konylabs.api.ui.constants.Constants;
import com.konylabs.api.ui.constants.KonyConstantsFactory;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * This is the base Abstract class for all the
 * widget response handlers
 *
 */
public abstract class KonyWidgetHandler extends KonyWeb {
	/**
	 * Platform constants are resolved once per handler instance. Subclasses use them to build UI
	 * state keys, such as the filter list and no-cache entries.
	 */
	protected Constants constants = KonyConstantsFactory.getPlatformConstants();

	/**
	 * Handles the widget request and returns the response for the client.
	 * 
	 * @param request
	 * @param response
	 * @param konyAppConfig
	 * @throws ServletException
	 * @throws IOException
	 */
	public abstract Object handleWidget(HttpServletRequest request, HttpServletResponse response,KonyAppConfig konyAppConfig) throws ServletException, IOException;

}
