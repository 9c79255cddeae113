/*
 * Finishes a response from what the app logic left in the ExecutionContext. A hybrid request gets
 * an inline markup element written as the whole body. Other requests are dispatched on the current
 * display type, and each branch records values such as an alert, an external URL or a
 * secure-switch URL as web transaction variables on the session's WebUIState. History is updated
 * after that. The WebUIState stored in the session under "uiState" is the state these methods
 * share. handleFFI separately parses a pipe-separated location report into a session-level
 * KonyLocation.
 */
package com.wellato.web;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.action.helper.DeviceIdentifierActionHelper;
import com.wellato.web.action.helper.HistoryActionHelper;
import com.wellato.web.exception.LuaInvocationException;
import com.wellato.web.exception.UIStateReadException;
import com.wellato.web.exception.UIStateSetException;
import com.wellato.web.handler.helper.AlertHelper;
import com.wellato.web.util.WAPUtilities;
import com.konylabs.api.ExecutionContext;
import com.konylabs.api.lbs.KonyLocation;
import com.konylabs.api.ui.KonyForm;
import com.konylabs.api.ui.constants.KonyConstantsFactory;
import com.konylabs.log.KonyLogger;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class KonyWeb {

	static Logger logger = LogFactory.getLogger(KonyWeb.class);

	/**
	 * Uses getSession(false), so no session is created here. Returns null when there is no session
	 * or no "uiState" attribute.
	 */
	public WebUIState getWebUIStateFromSession(HttpServletRequest request) {

		HttpSession session = request.getSession(false);
		
		if(session == null)
			return null;
		
		return (WebUIState) session
				.getAttribute("uiState");

	}

	public void prepareForResponse(HttpServletRequest request,
			HttpServletResponse response, KonyAppConfig konyAppConfig,
			ExecutionContext executionContext,
			Hashtable inputparams)
			throws LuaInvocationException, UIStateReadException,
			UIStateSetException {

		// A hybrid request writes the markup from prepareHybridResponse as the whole body and
		// returns early, so no display dispatch or history update runs for it. A write failure is
		// only logged.
		if (executionContext.getIsHybrid()) {
			String hybridResponse = prepareHybridResponse(executionContext);
			try {
				response.setContentType("text/html; charset=UTF-8");
				response.setCharacterEncoding("UTF-8");
				WAPUtilities.addNoCache(response);
				response.getWriter().write(hybridResponse);
			} catch (IOException ex) {
				logger.error("Error while writing hybrid response: ", ex);
			}
			return;
		}
		

		// A display type outside the five handled cases sets nothing but still reaches
		// updateHistory.
		ExecutionContext.DisplayType displayType = executionContext.getCurrentDisplayType();
		switch (displayType) {
		
			case FORM:
				prepareForDisplayTypeForm(request, response, konyAppConfig, executionContext,inputparams);
				break;
			case ALERT:
				prepareForDisplayTypeAlert(request, response, executionContext);
				break;
			case URL:
				prepareForDisplayTypeURL(request, response, konyAppConfig,executionContext);
				break;
			case NEW_URL:
				prepareForDisplayTypeNewURL(request, response, executionContext);
				break;
			case POPUP:
				prepareForDisplayTypePopup(request, response, executionContext);
				break;

			default:
				break;
		}
		// This runs after the dispatch and reads the display type again. So a popup whose branch
		// called setCurrentDisplay with FORM is handled under the FORM case here.
		updateHistory(request, response, konyAppConfig, executionContext);
	}

	private void prepareForDisplayTypeForm(HttpServletRequest request,
			HttpServletResponse response, KonyAppConfig konyAppConfig,
			ExecutionContext executionContext,			 
			Hashtable inputparams)
			throws LuaInvocationException, UIStateReadException,
			UIStateSetException {

			formRedirectResponseForAdvance(request, response, konyAppConfig,
			executionContext,inputparams);
	}

	/**
	 * Stores the raw response alert in the session as "currentAlert". The WebAlert that
	 * AlertHelper builds from it goes into the "webalert" transaction variable. The session is
	 * fetched without being created.
	 */
	private void prepareForDisplayTypeAlert(HttpServletRequest request,
			HttpServletResponse response, ExecutionContext executionContext) {

		AlertHelper alertHelper = new AlertHelper();
		WebAlert webAlert = alertHelper.prepareAlertDetails(executionContext);

		HttpSession session = request.getSession(false);
		session.setAttribute("currentAlert", executionContext.getResponseAlert());

		WebUIState webUIState = getWebUIStateFromSession(request);

		if (!webAlert.alertType.equalsIgnoreCase("confirmation") && webAlert.hasEvent) {
		}
		webUIState.setWebTransactionVariable("webalert", webAlert);
	}

	private void prepareForDisplayTypeURL(HttpServletRequest request,
			HttpServletResponse response, KonyAppConfig konyAppConfig,
			ExecutionContext executionContext) {

		// The external URL is recorded only when checkIfPreferredMLIsBasicOrBJS returns false for
		// the preferred markup. Otherwise nothing is set.
		boolean isBasic = DeviceIdentifierActionHelper
				.checkIfPreferredMLIsBasicOrBJS(executionContext
						.getPreferredML());
		if (!isBasic) {
			WebUIState webUIState = getWebUIStateFromSession(request);
			webUIState.setWebTransactionVariable("externalurl",
					executionContext.getResponseURL());
		}
	}

	private void prepareForDisplayTypeNewURL(HttpServletRequest request,
			HttpServletResponse response, ExecutionContext executionContext) {

		// Same rule as the URL case, but the URL goes under "newwindowurl".
		boolean isBasic = DeviceIdentifierActionHelper
				.checkIfPreferredMLIsBasicOrBJS(executionContext
						.getPreferredML());
		if (!isBasic) {
			WebUIState webUIState = getWebUIStateFromSession(request);
			webUIState.setWebTransactionVariable("newwindowurl",
					executionContext.getResponseURL());
		}
	}

	private void prepareForDisplayTypePopup(HttpServletRequest request,
			HttpServletResponse response, ExecutionContext executionContext) {
	    String previousForm = request.getParameter("pfi");
		// Without pfi, the requesting form is used.
		if(previousForm  == null) {
			previousForm = executionContext.getRequestingFormName();
		}
		// With no current display set, the response falls back to showing the previous form as a
		// FORM display. Its secure flag comes from the UI state key made of the form name, a dot
		// and the SUBMIT_SECURE constant.
		if (executionContext.getCurrentDisplay() == null) {
			WebUIState webUIState = getWebUIStateFromSession(request);
			executionContext.setResponseFormSecure(
					webUIState.getBoolValue(previousForm + "." + KonyConstantsFactory.getPlatformConstants().SUBMIT_SECURE));
			executionContext.setCurrentDisplay(previousForm, ExecutionContext.DisplayType.FORM);
		} else {
			// The previous form is recorded only when the UI state holds a KonyForm under that name.
			WebUIState webUIState = getWebUIStateFromSession(request);
			Object prevForm = webUIState.get(previousForm);
			if (prevForm instanceof KonyForm) {
				webUIState.setWebTransactionVariable("previousform", previousForm);
			}
		}

	}

	/**
	 * Sets "securecall" only for an Ajax request on advanced markup, and only when the response
	 * form's secure flag differs from the requesting form's or isContextPathChanged reports a
	 * change.
	 */
	private void formRedirectResponseForAdvance(HttpServletRequest request,
			HttpServletResponse response, KonyAppConfig konyAppConfig,
			ExecutionContext executionContext,			 
			Hashtable inputParams) {

		boolean isAdvanced = DeviceIdentifierActionHelper
				.checkIfPreferredMLIsAdvanced(executionContext
						.getPreferredML());
		boolean isAjaxRequest = WAPUtilities.isAjaxRequest(request);

		if (isAdvanced && isAjaxRequest) {

			WebUIState webUIState = getWebUIStateFromSession(request);
			boolean isSecureReqAndCurrFormRequest = false;
			isSecureReqAndCurrFormRequest=executionContext
					.isResponseFormSecure() != executionContext
					.isRequestingFormSecure();
			if((isSecureReqAndCurrFormRequest) || WAPUtilities.isContextPathChanged(webUIState, executionContext)) {
				String urlprefix = "";
				String schema = "";
				String port = "";
				String inputStr = null;
				
				if(inputParams != null)
					inputStr = frameQueryString(inputParams);
				// The port is left out when it is the scheme's default. An https port of "443"
				// adds nothing, while "8443" adds ":8443". The comparison is made on the
				// configured strings.
				if (executionContext.isResponseFormSecure()) {
					schema = "https";
					if (!konyAppConfig.getHttpsPort().equalsIgnoreCase("443"))
						port = ":"
								+ konyAppConfig.getHttpsPort();
				} else {
					schema = "http";
					if (!konyAppConfig.getHttpPort().equalsIgnoreCase("80"))
						port = ":"
								+ konyAppConfig.getHttpPort();
				}
				WebUIState uiState = getWebUIStateFromSession(request);
				String contextPath = null;
				
				// A context path stored for the response form in the UI state takes precedence
				// over the request's own. The servlet name is appended in both cases.
				String tempContextPath = uiState.getStringValue(executionContext.getResponseFormName() 
						+ "." + KonyConstantsFactory.getPlatformConstants().CONTEXT_PATH);
				if(tempContextPath != null && tempContextPath.length() > 0) {
					  contextPath = tempContextPath + "/" + konyAppConfig.getServletName(); 
				} else {
					contextPath = request.getContextPath() + "/" + konyAppConfig.getServletName();
				}
				
				// The query always carries stpp, set to the response form's secure flag, and
				// formid. It carries krfid as well when the request has a non-empty one.
				if (WAPUtilities.getKRFId(request)!= null && WAPUtilities.getKRFId(request).length() > 0){
					urlprefix = schema + "://"
						+ request.getServerName() + port + contextPath
						+ "?" + "stpp" + "="
						+ executionContext.isResponseFormSecure()
						+ "&formid="
						+ executionContext.getResponseFormName() 
						+ "&krfid=" 
						+ WAPUtilities.getKRFId(request);	
				}
				else{					
				
				urlprefix = schema + "://"
						+ request.getServerName() + port + contextPath
						+ "?" + "stpp" + "="
						+ executionContext.isResponseFormSecure()
						+ "&formid="
						+ executionContext.getResponseFormName();
				}
				
				// Input parameters are appended only when at least one String value produced text.
				if(inputStr != null && !inputStr.equals(""))
					urlprefix = urlprefix + "&" + inputStr;
				// calling response.encodeURL to add jsessionID if cookies are disabled
				urlprefix = response.encodeURL(urlprefix);
				// Adding hash to ajax request before setting securecall variable in web transaction variable
				urlprefix = urlprefix + "#_"+ executionContext.getResponseFormName();
				webUIState.setWebTransactionVariable("securecall", urlprefix);
			}
		}
	}
	
	/**
	 * Joins only String-valued entries as key=value pairs separated by &, in the Hashtable's
	 * enumeration order and without URL encoding. For example, {a="1", b=2} gives "a=1". An empty
	 * table, or one with no String values, gives the empty string. Keys must be Strings, or the
	 * cast throws.
	 */
	private String frameQueryString(Hashtable inputParams) {
		
		StringBuilder inputStr = new StringBuilder();
		if (inputParams != null) {
		Enumeration inputEnum = inputParams.keys();
		String key = null;
		String val = null;
			while (inputEnum.hasMoreElements()) {
				key = (String) inputEnum.nextElement();
				if (inputParams.get(key) instanceof String) {
					val = (String) inputParams.get(key);
					if(inputStr.length() > 0){
						inputStr.append("&");
					}
					inputStr.append(key+"="+val);
				}
			}
		}
		return inputStr.toString();
	}

	private void updateHistory(HttpServletRequest request,
			HttpServletResponse response, KonyAppConfig konyAppConfig,
			ExecutionContext executionContext) {

		// History is updated only when the configured session type is the string "0".
		if ("0".equals(konyAppConfig.getSessionType())) {
			ExecutionContext.DisplayType displayType = executionContext.getCurrentDisplayType();
			HistoryActionHelper historyHelper = new HistoryActionHelper();

			switch (displayType) {
				case FORM:
					boolean isAdvanced = DeviceIdentifierActionHelper
							.checkIfPreferredMLIsAdvanced(executionContext
									.getPreferredML());
					// A form is added with the last argument true only under the same
					// secure-switch or context-path condition that builds "securecall", but
					// without that method's Ajax check.
					if (isAdvanced
							&& (executionContext.isResponseFormSecure() != executionContext
									.isRequestingFormSecure() || WAPUtilities.isContextPathChanged(getWebUIStateFromSession(request), executionContext))) {
						historyHelper.addFormToHistory(request, response,
								executionContext.getPreferredML(),
								executionContext.getRequestingFormName(),
								true);
					}
					break;
				case URL:
					// A URL display always records the requesting form, with the last argument
					// false.
					historyHelper.addFormToHistory(request, response,
							executionContext.getPreferredML(),
							executionContext.getRequestingFormName(),
							false);
					break;
				default:
					break;
			}
		}

	}
	
	/**
	 * Builds a single konyhybridcall element. functionName, parameters and hybridformid appear
	 * only when non-null, and hybridFormType always appears. Values are inserted as they are, with
	 * the parameters inside single quotes.
	 */
	protected String prepareHybridResponse(ExecutionContext executionContext) {
		StringBuilder resp = new StringBuilder();
		resp.append("<konyhybridcall  ");

		if (executionContext.getHybridFunction() != null) {
			resp.append(" functionName=\"");
			resp.append(executionContext.getHybridFunction());
			resp.append("\"");
		}
		if (executionContext.getHybridParams() != null) {
			resp.append(" parameters='");
			resp.append(executionContext.getHybridParams());
			resp.append("'");
		}
		if (executionContext.getHybridFormID() != null) {
			resp.append(" hybridformid=\"");
			resp.append(executionContext.getHybridFormID());
			resp.append("\"");
		}
		resp.append(" hybridFormType=\"");
		resp.append(executionContext.getHybridFormType());
		resp.append("\"");

		if (executionContext.getHybridPlatform() != null) {
			resp.append(" hybridPlatform=\"");
			resp.append(executionContext.getHybridPlatform());
			resp.append("\"");
		}
		resp.append(" [---]\"/>");
		return resp.toString();
	}
	
	/**
	 * Parses the "kffi_mylocation" parameter, whose fields are ordered as the comment below lists,
	 * into the session-level KonyLocation of the same name. Fields that are not sent keep their
	 * earlier values, because the stored object is reused.
	 */
	public void handleFFI(HttpServletRequest request, WebUIState uiState) throws UIStateReadException{
		String myLocation = request.getParameter("kffi_mylocation");		
		if(myLocation != null && myLocation.trim().length()!=0){
			
			// status|latitude|longitude|altitude|accuracy|altitudeAccuracy|heading|speed|timestamp
			String[] locationArray = myLocation.split("\\|");
			if(locationArray != null && locationArray.length > 0){
				// A non-numeric status, latitude or longitude throws NumberFormatException out of
				// this method. Only the later fields catch it, and they log it at debug level.
				int status =  Integer.parseInt(locationArray[0]);
				KonyLocation lastLocation = (KonyLocation) uiState.getSessionLevelVariable("kffi_mylocation");
				
				if(lastLocation == null){
					lastLocation = new KonyLocation();
				}
				// Status 0 fills in the coordinates. For example, "0|12.5|77.6" sets latitude 12.5
				// and longitude 77.6 and leaves altitude and the later fields as they were.
				if(status == 0){
					lastLocation.status = status;
					
					if(locationArray.length > 1){
						lastLocation.latitude = Double.parseDouble(locationArray[1]);
					}
					if(locationArray.length > 2){
						lastLocation.longitude = Double.parseDouble(locationArray[2]);
					}
					if(locationArray.length > 3){
						try {
							lastLocation.altitude = Double.parseDouble(locationArray[3]);
						} catch (NumberFormatException nfe) {
							if(KonyLogger.debug)
								logger.debug("Geolocation property - altitude not available, returned : "+locationArray[3]);
						}
					}
					if(locationArray.length > 4){
						try {
							lastLocation.accuracy = Double.parseDouble(locationArray[4]);
						} catch (NumberFormatException nfe) {
							if(KonyLogger.debug)
								logger.debug("Geolocation property - accuracy not available, returned : "+locationArray[4]);
						}
					}
					if(locationArray.length > 5){
						try {
							lastLocation.altitudeAccuracy = Double.parseDouble(locationArray[5]);
						} catch (NumberFormatException nfe) {
							if(KonyLogger.debug)
								logger.debug("Geolocation property - altitudeAccuracy not available, returned : "+locationArray[5]);
						}
					}
					if(locationArray.length > 6){
						try {
							lastLocation.heading = Double.parseDouble(locationArray[6]);
						} catch (NumberFormatException nfe) {
							if(KonyLogger.debug)
								logger.debug("Geolocation property - heading not available, returned : "+locationArray[6]);
						}
					}
					if(locationArray.length > 7){
						try {
							lastLocation.speed = Double.parseDouble(locationArray[7]);
						} catch (NumberFormatException nfe) {
							if(KonyLogger.debug)
								logger.debug("Geolocation property - speed not available, returned : "+locationArray[7]);
						}
					}
					if(locationArray.length > 8){
						try {
							lastLocation.timestamp = Double.parseDouble(locationArray[8]);
						} catch (NumberFormatException nfe) {
							if(KonyLogger.debug)
								logger.debug("Geolocation property - timestamp not available, returned : "+locationArray[8]);
						}
					}
				}
				else{
					// Any other status records an error code and message only when exactly three
					// fields arrive, as in "1|2|denied". Otherwise the previous error code and
					// message remain.
					lastLocation.status = status;
					if(locationArray.length == 3){
						lastLocation.errorCode = locationArray[1];
						lastLocation.errorMsg = locationArray[2];
					}
				}
				// The location is stored back even when it was already in the session, so a newly
				// created one is kept.
				uiState.setSessionLevelVariable("kffi_mylocation",lastLocation);
			}
		}
		
	}
}
