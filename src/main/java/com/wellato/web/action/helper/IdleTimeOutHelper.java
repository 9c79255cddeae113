/*
 * Reports whether the gap since the previous request is longer than the configured idle timeout,
 * then records the current time for the next check. The timeout and the registration flag come
 * from the global state, and the previous time is a session-level variable.
 */
package com.wellato.web.action.helper;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.WebUIState;
import com.konylabs.log.KonyLogger;
import com.konylabs.vm.LuaNil;

import java.util.Date;

public class IdleTimeOutHelper {
	
	private static final Logger logger = LogFactory.getLogger(IdleTimeOutHelper.class);
	
	public static boolean checkForIdleTimeOut(WebUIState uiState){
		boolean timeOutHappend = false;
		Object obj = uiState.getGlobalState().get("idletimeout");
		Boolean registeredForTimeOut = (Boolean)uiState.getGlobalState().get("registryfortimeout");
		if(obj != null && obj != LuaNil.nil && registeredForTimeOut){
			Date previousRequestTime = (Date)uiState.getSessionLevelVariable("previousreqtime");
			long previousTime = previousRequestTime.getTime();
			Date d = new Date(); 
			long timeDiff = d.getTime() - previousTime;
			if(KonyLogger.debug)logger.debug(String.format("Checking for Idle timeout for event, config timeout - %s, previous request time - %s, current time %s, difference - %s ",obj,previousRequestTime, d, timeDiff));
			// configured timeout is in minutes
			Double timeOutPeriod = (Double)obj * 60 * 1000;
			// A timeout of 2.0 gives 120000 ms, so a gap of 130000 ms reports a timeout, while a
			// gap of exactly 120000 ms does not.
			if(timeOutPeriod-timeDiff < 0){
				if(KonyLogger.debug)logger.debug(String.format("Idle timeout happend, config timeout - %s, previous request time - %s, current time %s, difference - %s ",obj, previousRequestTime, d, timeDiff));
				timeOutHappend = true;
			}
		}
		// The time is refreshed even when a timeout is found, so each call measures from the call
		// before it.
		uiState.setSessionLevelVariable("previousreqtime",new Date());
		return timeOutHappend;
	}
}
