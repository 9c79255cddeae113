package com.wellato.web.action.helper;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.WebUIState;
import com.konylabs.log.KonyLogger;

import javax.servlet.http.HttpServletRequest;

public class DoubleSubmissionActionHelper {

	private static final Logger logger = LogFactory.getLogger(DoubleSubmissionActionHelper.class);

	public boolean isTokenValid(HttpServletRequest request, WebUIState uiState) {
		return true;
	}

	/**
	 * Checks whether the previous form id in the request matches the one
	 * in the session
	 * 
	 * @param request
	 * @param uiState
	 * @return true if both are equal or both are missing
	 */
	private boolean isSamePrevForm(HttpServletRequest request, WebUIState uiState) {
		String reqPrevformId = request.getParameter("pfi");
		Object sesPrevformId = uiState.getSessionLevelVariable("pfi");
		if (KonyLogger.debug) {
			logger.debug(String.format("Previous form from Request: %s, from Session: %s", reqPrevformId, sesPrevformId));
		}
		if ((sesPrevformId != null && sesPrevformId.equals(reqPrevformId)) || sesPrevformId == null && reqPrevformId == null) {
			return true;
		} else {
			return false;
		}
	}

	public void saveToken(HttpServletRequest request, WebUIState uiState) {

		String logRequestId = (String) request.getAttribute("requestID");
		uiState.setSessionLevelVariable("tokenkey", logRequestId);
		if (KonyLogger.debug) {
			logger.debug("New token saved into session : " + logRequestId);
		}

	}

}
