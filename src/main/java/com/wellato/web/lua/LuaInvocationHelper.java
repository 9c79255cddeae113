/*
 * Runs the application's Lua entry points on the server: the start-up sequence, deep links during
 * a live session, queued widget events and the idle time-out callback; it also stores client
 * geolocation sent with a request. Start-up and deep-link calls both build a context table from
 * the request URI, parameters and headers and pass it as the single argument. The initialization
 * event functions are read from the global UI state attribute kony.app.initializationevents, and
 * each may be a Function or a function name. Which form is shown depends on what those functions
 * return, which executeServiceFunction decides.
 */
package com.wellato.web.lua;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.WebUIState;
import com.wellato.web.exception.LuaInvocationException;
import com.wellato.web.exception.UIStateReadException;
import com.konylabs.api.ExecutionContext;
import com.konylabs.api.KonyWidgetEvent;
import com.konylabs.api.lbs.KonyLocation;
import com.konylabs.api.ui.KonyForm;
import com.konylabs.log.KonyLogger;
import com.konylabs.vm.Function;
import com.konylabs.vm.LuaError;
import com.konylabs.vm.LuaNil;
import com.konylabs.vm.LuaTable;

import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LuaInvocationHelper {
   

	static Logger logger = LogFactory.getLogger(LuaInvocationHelper.class);
	/**
	 * Name shared by the request parameter that carries the location string and the session-level
	 * variable that holds the last KonyLocation.
	 */
	final static String FFI_MYLOCATION = "kffi_mylocation";

	/**
	 * Invokes the application initialization function and the configured
	 * initialization events.
	 */

	public void invokeAppInit(HttpServletRequest request, ExecutionContext context) throws LuaInvocationException {

		if (KonyLogger.debug) {
			logger.debug(" Invoking Start UP method for the user");
		}
		LuaTable launchparams;
		launchparams = getDeepLinkContext(request);
		LuaTable contextParams = new LuaTable();

		//Create ContextParams 
		contextParams.setTable("launchparams", launchparams);
		// contextParams holds the raw launchparams table, launchmode 3.0 and then a top-level copy
		// of every launch parameter; the copy runs last, so a request parameter named launchmode
		// or launchparams is set after those entries.
		contextParams.setTable("launchmode", 3.0);

		//Fill the context params with the query params 

		for (Object key : launchparams.map.keySet()) {
			contextParams.setTable(key, launchparams.map.get(key));
		}
		Object[] params = new Object[1];
		if (launchparams == null) {
			params = null;
		} else {
			params[0] = contextParams;
		}
		Object[] returnParamsPostappinit = null;
		// initThinClient runs before any initialization event, with the same single context
		// argument.
		Object[] returnParams = LuaInvoker.invoke("initThinClient", params, null, context);
		// The map of this table holds the event functions under keys such as preappinit, init,
		// postappinit, appservice, deeplink and showstartupform.
		LuaTable initializationevents = (LuaTable) context.getGlobalUIStateAttribute("kony.app.initializationevents");
		if(initializationevents != null ){
		    if(KonyLogger.debug){
			  logger.debug("Initializationevents...");
		     }
		       // preappinit, init and postappinit run in that order with the same params. The
		       // result of init replaces that of preappinit. Only the postappinit result is kept
		       // apart, and it is the one executeServiceFunction checks for a form to show.
		       Object preappinit = initializationevents.map.get("preappinit");
		       if(preappinit != null){
		    	  if(KonyLogger.debug){
		    		 logger.debug("Executing preappinit: "+preappinit + "Params:" + params); 
		    	  }
		    	 returnParams = excuteFunction(preappinit, context, params);
		       }
		       Object init = initializationevents.map.get("init");
		       if(init != null){
		    	  if(KonyLogger.debug){
		    		logger.debug("Executing init: "+init + "Params:" + params); 
		    	  }
		    	  returnParams = excuteFunction(init, context, params);
		       }
		       Object postappinit = initializationevents.map.get("postappinit");
		       if(postappinit != null){
		    	   if(KonyLogger.debug){
		    		   logger.debug("Executing postappinit: "+postappinit+ "Params:"+params); 
		    	   }
		    	   returnParamsPostappinit = excuteFunction(postappinit,context,params);
		       }
		       // The service or deep-link step and the form display run only when initialization
		       // events exist; otherwise an error is logged and no form is shown.
		       executeServiceFunction(initializationevents,context,returnParamsPostappinit,returnParams,request,params);

		       
		}else{
			logger.error(" Error: initalization events coming as null");
		}

	}

	/**
	 * Runs appservice if it is configured, otherwise the deep-link handler, then shows a form. A
	 * non-null result from either step replaces the postappinit result. If the first returned
	 * value is a KonyForm it is shown; any other non-nil value shows the form stored in the
	 * session UI state under the requesting form name. A null result or a nil first value falls
	 * back to the showstartupform event.
	 */
	private void executeServiceFunction(LuaTable initializationevents, ExecutionContext context,
			 Object[] returnParamsPostappinit, Object[] returnParams,
			HttpServletRequest request, Object[] params) throws UIStateReadException {

		Object[] returnParamsAppservice = null;
	    Object appservice = initializationevents.map.get("appservice");
		if(appservice != null){
		   	if(KonyLogger.debug){
		    	logger.debug("Executing appservice: "+appservice+ "Params:"+params);
		       }
		   returnParamsAppservice = excuteFunction(appservice, context, params);
		   if(returnParamsAppservice != null){
			   returnParamsPostappinit = returnParamsAppservice;
		   }
		   
		}else{			
		   // A deep-link handler set at runtime in the global UI state takes precedence over the
		   // one in the initialization events; a Lua nil there counts as unset.
		   Object deeplink = context.getGlobalUIStateAttribute("kony.app.initialization.setdeeplink");
		    if(deeplink == null || deeplink instanceof  LuaNil){
		    	deeplink = initializationevents.map.get("deeplink");
		    }
		    if(deeplink != null){
		    	if(KonyLogger.debug){
		    		logger.debug("Executing deeplink: "+deeplink + "Params:"+params);
		    	}
		    	returnParamsAppservice = excuteFunction(deeplink, context, params);
		    }
		    if(returnParamsAppservice != null){
		    	returnParamsPostappinit = returnParamsAppservice;
		    }
		}
	    if(returnParamsPostappinit != null && !(returnParamsPostappinit[0]== LuaNil.nil)){
	    	if(returnParamsPostappinit[0] instanceof KonyForm){
	    		KonyForm form = (KonyForm) returnParamsPostappinit[0];
	    		form.show();
	    	}else{
	    		// getSession(false) does not create a session, so without an existing one no form
	    		// is shown on this path.
	    		HttpSession session = request.getSession(false);
	    		if(session != null){
		 		   WebUIState uiState = (WebUIState) session.getAttribute("uiState"); 
		 		   KonyForm form = (KonyForm) uiState.get(context.getRequestingFormName());
		 		   form.show();
	    		}
	    	}	    	
	    }else{
	    	Object showstartupform = initializationevents.map.get("showstartupform");
		    if(showstartupform != null){
		    	if(KonyLogger.debug){
		    		logger.debug("Executing showstartupform: "+showstartupform + "Params:"+params);
		    	}
		    	returnParams = excuteFunction(showstartupform,context,params);
		    }
		    if (returnParams != null) {
				returnParamsPostappinit = returnParams;
			}
	    }
	}

	/**
	 * Dispatches one event value. A Function is invoked directly and a String is called as a
	 * global function name. Anything else, including null, throws a LuaError with code 1006.
	 */
	private Object[] excuteFunction(Object function, ExecutionContext context, Object[] params) {
	    Object[] returnParams = null;
		if(function instanceof Function){
		    returnParams = LuaInvoker.invokeFunction((Function)function, params, context);
		}else if(function instanceof String){
			returnParams = LuaInvoker.invoke((String)function, params, null, context);
		}
		else{
			throw new LuaError("Invalid input variables provided.",1006);
		}

		return returnParams;
	}

	/**
	 * Builds the same context table as start-up but skips initThinClient and the preappinit, init
	 * and postappinit events. Only appservice or the deep-link handler, and then showstartupform,
	 * decide which form is shown.
	 */
	public void invokeDeepLinkDuringSession(HttpServletRequest request, ExecutionContext context)
			throws LuaInvocationException {

		if (KonyLogger.debug) {
			logger.debug(" Invoking Deep Link For the User during session.");
		}
		LuaTable launchparams;
		launchparams = getDeepLinkContext(request);
		LuaTable contextParams = new LuaTable();

		//Create ContextParams 
		contextParams.setTable("launchparams", launchparams);
		contextParams.setTable("launchmode", 3.0);

		//Fill the context params with the query params 

		for (Object key : launchparams.map.keySet()) {
			contextParams.setTable(key, launchparams.map.get(key));
		}
		Object[] params = new Object[1];
		if (launchparams == null) {
			params = null;
		} else {
			params[0] = contextParams;
		}

		LuaTable initializationevents = (LuaTable) context.getGlobalUIStateAttribute("kony.app.initializationevents");
		if(initializationevents != null){
			executeServiceFunction(initializationevents, context, null, null,request,params);
		}else{
			logger.error(" Error: initalization events coming as null");
		}

	}

	/**
	 * Method that actually executes all the events in the queue.
	 * 
	 * @throws LuaInvocationException
	 * 
	 */
	public void executeEvents(ExecutionContext context) throws LuaInvocationException {
		Function function;
		Object[] params = null;
		List<KonyWidgetEvent> widgetEvents = context.getAllEvents();

		// The index advances only after a call succeeds. On a LuaInvocationException the function
		// name is logged and the exception is rethrown, leaving the list uncleared; once every
		// event has run, the list returned by getAllEvents is cleared.
		for (int i = 0; i < widgetEvents.size();) {
			try {
				function = widgetEvents.get(i).function;
				params = widgetEvents.get(i).params;
				if (KonyLogger.debug) {
					logger.debug(" Executing Function with the name " + widgetEvents.get(i).functionName);
				}
				LuaInvoker.invokeFunction(function, params, context);
				i++;
			} catch (LuaInvocationException lie) {
				logger.error(" Error while executing the function with the name " + widgetEvents.get(i).functionName);
				throw lie;
			}
		}
		widgetEvents.clear();
	}

	/**
	 * Creates a context table which holds the request params, request headers,
	 * and path info here
	 * 
	 * @param request
	 * @return
	 */
	private LuaTable getDeepLinkContext(HttpServletRequest request) {
		//Set the deep link Context as a luatable , get the path info here 
		LuaTable deepLinkContext = new LuaTable();
		// getRequestURI gives the path without the query string.
		String path = request.getRequestURI();
		if (path != null) {
			deepLinkContext.setTable("deepLinkPath", path);
		}

		//Get the request parameters; a single value is stored as a string,
		//multiple values are stored as a table.
		Map<String, String[]> reqParams = request.getParameterMap();
		if (reqParams != null) {
			Set<String> keys = reqParams.keySet();
			String values[] = null;
			LuaTable valueObj = null;
			// A parameter with one value is stored as a string and one with several as a list
			// table; for ?a=1&a=2&b=3, a becomes a table holding 1 and 2 and b becomes 3. An empty
			// value array adds nothing.
			for (String key : keys) {
				values = reqParams.get(key);
				if (values != null) {
					if (values.length > 1) {
						valueObj = new LuaTable();
						for (String value : values) {
							valueObj.list.add(value);
						}

						deepLinkContext.setTable(key, valueObj);
					} else if (values.length == 1) {
						deepLinkContext.setTable(key, values[0]);
					}
				}
			}
		}

		//Get the deep link request headers
		LuaTable deepLinkRequestHeaders = new LuaTable();
		Enumeration headerNames = request.getHeaderNames();
		String headerName;
		while (headerNames.hasMoreElements()) {
			headerName = (String) headerNames.nextElement();
			if (headerName != null) {
				// A header name that has no value is still recorded, set to LuaNil.nil rather than
				// skipped.
				if (request.getHeader(headerName) != null) {
					deepLinkRequestHeaders.setTable(headerName, request.getHeader(headerName));
				} else {
					deepLinkRequestHeaders.setTable(headerName, LuaNil.nil);
				}
			}

		}
		deepLinkContext.setTable("reqheaders", deepLinkRequestHeaders);

		return deepLinkContext;
	}
	
	
	/**
	 * Handles FFI during session
	 * @param request
	 */

	public void handleFFI(HttpServletRequest request, WebUIState uiState) throws UIStateReadException {
		String myLocation = request.getParameter(FFI_MYLOCATION);
		if (myLocation != null && myLocation.trim().length() != 0) {
			// The value is pipe separated: the status first, then for status 0 latitude,
			// longitude, altitude, accuracy, altitude accuracy, heading, speed and timestamp.
			// String.split drops trailing empty fields, so 0|12.5|77.1|| yields three fields.
			String locationArray[] = myLocation.split("\\|");
			if (locationArray != null && locationArray.length > 0) {
				// A non-numeric status throws NumberFormatException out of this method. So do bad
				// latitude or longitude values, which unlike the later fields are not caught.
				int status = Integer.parseInt(locationArray[0]);
				// The previous location from the session is updated in place, so fields the new
				// string omits keep their old values.
				KonyLocation lastLocation = (KonyLocation) uiState.getSessionLevelVariable(FFI_MYLOCATION);
				if (lastLocation == null) {
					lastLocation = new KonyLocation();
				}
				if (status == 0) {
					lastLocation.status = status;
					if (locationArray.length > 1) {
						lastLocation.latitude = Double.parseDouble(locationArray[1]);
					}
					if (locationArray.length > 2) {
						lastLocation.longitude = Double.parseDouble(locationArray[2]);
					}
					if (locationArray.length > 3) {
						// Optional fields that fail to parse are logged at debug level and keep
						// their previous values.
						try {
							lastLocation.altitude = Double.parseDouble(locationArray[3]);
						} catch (NumberFormatException nfe) {
							if (KonyLogger.debug) {
								logger.debug("Geolocation property - altitude not available, returned : " + locationArray[3]);
							}
						}
					}
					if (locationArray.length > 4) {
						try {
							lastLocation.accuracy = Double.parseDouble(locationArray[4]);
						} catch (NumberFormatException nfe) {
							if (KonyLogger.debug) {
								logger.debug("Geolocation property - accuracy not available, returned : " + locationArray[4]);
							}
						}
					}
					if (locationArray.length > 5) {
						try {
							lastLocation.altitudeAccuracy = Double.parseDouble(locationArray[5]);
						} catch (NumberFormatException nfe) {
							if (KonyLogger.debug) {
								logger.debug("Geolocation property - altitudeAccuracy not available, returned : " + locationArray[5]);
							}
						}
					}
					if (locationArray.length > 6) {
						try {
							lastLocation.heading = Double.parseDouble(locationArray[6]);
						} catch (NumberFormatException nfe) {
							if (KonyLogger.debug) {
								logger.debug("Geolocation property - heading not available, returned : " + locationArray[6]);
							}
						}
					}
					if (locationArray.length > 7) {
						try {
							lastLocation.speed = Double.parseDouble(locationArray[7]);
						} catch (NumberFormatException nfe) {
							if (KonyLogger.debug) {
								logger.debug("Geolocation property - speed not available, returned : " + locationArray[7]);
							}
						}
					}
					if (locationArray.length > 8) {
						try {
							lastLocation.timestamp = Double.parseDouble(locationArray[8]);
						} catch (NumberFormatException nfe) {
							if (KonyLogger.debug) {
								logger.debug("Geolocation property - timestamp not available, returned : " + locationArray[8]);
							}
						}
					}
				} else {
					lastLocation.status = status;
					// Error details are taken only when exactly three fields arrive, as in
					// 1|code|message; otherwise only the status changes.
					if (locationArray.length == 3) {
						lastLocation.errorCode = locationArray[1];
						lastLocation.errorMsg = locationArray[2];
					}
				}
				// The location is written back to the session even when no field but the status
				// changed.
				uiState.setSessionLevelVariable(FFI_MYLOCATION, lastLocation);
			}
		}
	}

	/**
	 * Invokes the idle time out call back function associated with the
	 * application. The call back is read from the global variable
	 * idlecallback and may be a function or a function name.
	 * 
	 * @param context
	 * @throws LuaInvocationException
	 */

	public void invokeIdleTimeOut(ExecutionContext context) throws LuaInvocationException {
		if (KonyLogger.debug) {
			logger.debug(" Invoking The idle time out call back function associated with the application.");
		}
		// idlecallback is read from the context's global state. A Function is called directly and
		// a String is called by name, both with no arguments; any other value, or no value, does
		// nothing.
		Object obj = context.getGlobalState().get("idlecallback");
		try {
			if (obj != null && obj instanceof Function) {
				LuaInvoker.invokeFunction((Function) obj, null, context);
			} else if (obj != null && obj instanceof String) {
				if (KonyLogger.debug) {
					logger.debug(" Executing call back for idle time out. Function name is" + obj);
				}
				LuaInvoker.invoke((String) obj, null, null, context);
			}
		} catch (LuaInvocationException lie) {
			logger.error(" Error while executing idle time out call back function.");
			if (obj instanceof String) {
				logger.error(" Idle Time out Call back Function Name :" + obj);
			}
			throw lie;
		}
		if (KonyLogger.debug) {
			logger.debug(" Completed invocation of idle time out function");
		}
	}
}
