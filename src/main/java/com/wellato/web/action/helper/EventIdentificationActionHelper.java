package com.wellato.web.action.helper;

import com.wellato.web.WebUIState;
import com.wellato.web.action.KonyActionType;
import com.wellato.web.util.WAPUtilities;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Picks the action that a request asks for, from the parameters and attributes that the actions
 * read.
 */
public class EventIdentificationActionHelper {

	/**
	 * A new session starts the app. A request whose krfid or double-submission token is refused is
	 * an error. Every request but a widget service call checks the idle timeout here, which also
	 * records the time of the request; the widget service checks it itself.
	 */
	public KonyActionType identifyAction(HttpServletRequest request, WebUIState uiState, boolean newSession) {
		boolean widgetService = has(request, "rtype") && has(request, "wttype");
		boolean timedOut = (newSession || !widgetService) && IdleTimeOutHelper.checkForIdleTimeOut(uiState);
		if (newSession)
			return KonyActionType.APPINIT;
		if (!WAPUtilities.isValidKRFId(request) || !new DoubleSubmissionActionHelper().isTokenValid(request, uiState))
			return KonyActionType.GENERIC_ERROR;
		if (widgetService)
			return KonyActionType.WIDGET_SERVICE;
		if (timedOut)
			return KonyActionType.TIMEOUT_EVENT;
		if (has(request, "hybridfunction") || has(request, "konyidleevent"))
			return KonyActionType.KONY_HYBRID;
		if (has(request, "stpp"))
			return KonyActionType.SECURE_CALL;
		if (has(request, "browser_back_formid") || request.getAttribute("browser_back_formid") != null)
			return KonyActionType.BROWSER_BACK;
		if (has(request, "alert_default") || has(request, "alert_confirm_yes") || has(request, "alert_confirm_no"))
			return KonyActionType.ALERT;
		if (has(request, "tabevent"))
			return KonyActionType.TAB;
		if (has(request, "gridview"))
			return KonyActionType.GRID;
		if ("more".equals(request.getParameter("appmenu")))
			return KonyActionType.APPMENU_MORE;
		boolean widgetEvent = hasWidgetEvent(request);
		if (widgetEvent && WAPUtilities.isAjaxRequest(request))
			return KonyActionType.GENERIC_EVENT;
		if (widgetEvent || has(request, "event"))
			return KonyActionType.GENERIC_SUBMIT_EVENT;
		// A request during the session that names no form is a deep link into the app.
		return has(request, "formid") ? KonyActionType.FORM_DISPLAY : KonyActionType.DEEP_LINK;
	}

	private static boolean has(HttpServletRequest request, String name) {
		return request.getParameter(name) != null;
	}

	/** Widget events carry "event_" in a parameter's name, such as "seg.2.btnevent_.Ksegment". */
	private static boolean hasWidgetEvent(HttpServletRequest request) {
		Enumeration names = request.getParameterNames();
		while (names.hasMoreElements()) {
			if (((String) names.nextElement()).contains("event_"))
				return true;
		}
		return false;
	}
}
