/*
 * Handles a grid navigation request and returns response parameters that hold only
 * response_action_type. The type is generic unless the execution context asks for session
 * invalidation. The gridview parameter, matched ignoring case, selects a detail view or a back
 * navigation. Both read the target form from the grid parameter and log it, and any other value
 * falls through.
 */
package com.wellato.web.handler;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.KonyAppConfig;
import com.wellato.web.action.KonyResponseActionType;
import com.konylabs.api.ExecutionContext;
import com.konylabs.log.KonyLogger;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GridWidgetHandler extends KonyWidgetHandler {
	private static final Logger logger = LogFactory
			.getLogger(GridWidgetHandler.class);

	public Hashtable handleWidget(HttpServletRequest request,
			HttpServletResponse response, KonyAppConfig konyAppConfig)
			throws ServletException, IOException {
		if (KonyLogger.debug)
			logger.debug("Processing Grid Summary View");
		Hashtable responseParams = null;
		responseParams = new Hashtable();
		KonyResponseActionType responseType = KonyResponseActionType.GENERIC_RESPONSE;
		responseParams.put("response_action_type", responseType);
		ExecutionContext executionContext = ExecutionContext
				.getCurrentExecutionContext();
		
		// Invalidation is checked before the grid parameters are read, and the handler still
		// returns normally with the changed type.
		if (executionContext.shouldSessionBeInvalidated()) {
			responseType = KonyResponseActionType.RESPONSE_SESSIONINVALIDATION;
			responseParams.put("response_action_type", responseType);
		}
		String gridView = request.getParameter("gridview");
		String displayForm;
	
		// The gridview parameter is required here, since equalsIgnoreCase is called on it
		// directly.
		if (gridView.equalsIgnoreCase("detailview")) {
			// grid to know what is the detail view page
			displayForm = request.getParameter("grid");
			if (KonyLogger.debug)
				logger.debug(" Navigating to Next Form ::" + displayForm);
			String rowId = request.getParameter("rowid");
			// A missing rowid becomes an empty string, because Hashtable does not accept null
			// values.
			if (rowId == null)
				rowId = "";
			Hashtable inputParams = new Hashtable();// input params
			inputParams.put("rowid", rowId);
			
		} else if (gridView.equalsIgnoreCase("gridback")) {
			
			displayForm = request.getParameter("grid");
			if (KonyLogger.debug)
				logger.debug(" Navigating to Next Form ::" + displayForm);
			
		}
		return responseParams;
	}
}
