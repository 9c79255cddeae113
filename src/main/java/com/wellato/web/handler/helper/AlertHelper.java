/*
 * Turns the alert held in the execution context into a WebAlert for the client. It fills in the
 * message text, parent form, whether a callback exists, the alert type string and skin, and for
 * confirmations the yes and no labels. It returns null when the context has no current display.
 */
package com.wellato.web.handler.helper;

import com.wellato.web.WebAlert;
import com.konylabs.api.ExecutionContext;
import com.konylabs.api.ui.KonyAlert;
import com.konylabs.api.ui.KonySkin;
import com.konylabs.api.ui.constants.KonyConstantsFactory;
import com.konylabs.vm.LuaNil;

public class AlertHelper {
	
	
	public WebAlert prepareAlertDetails(ExecutionContext executionContext){
		  WebAlert webAlert = null;

		if (executionContext.getCurrentDisplay() != null) {
				KonyAlert kAlert = executionContext.getResponseAlert();
				String text;
				// A missing text entry and a Lua nil both give an empty message.
				if (kAlert.map.get("text") != null && kAlert.map.get("text") != LuaNil.nil) {
					text = (String) kAlert.map.get("text");
				} else {
					text = "";
				}

				// prepare the alert attributes - starts here					

				Object skinObject = kAlert.getTable("skin");
				String skin = "";
				// Without a skin table the skin stays empty, which lets the cases below choose a
				// default skin.
				if (skinObject != LuaNil.nil) {
					KonySkin kskin  =  (KonySkin) skinObject;
					skin = (String) kskin.getTable("id");
				}
				Object callback = kAlert.callback ;
				Boolean hasalertevnt = false;
					if (callback != null) {
				    hasalertevnt = true;
				}
                
				
				// prepare the alert attributes - Ends here
				
				// Put all the above details in the alert object for passing to
				// client device				
				webAlert = new WebAlert();
				webAlert.alertMsg = text;
				webAlert.parentForm = executionContext.getRequestingFormName();
				
				if(hasalertevnt){
					webAlert.hasEvent = true;
				}
				else{
					webAlert.hasEvent = false;
				}
				// Error and Info fall back to their default skins only when the skin is blank.
				// YesNo sets no skin here and copies each label only when it is present and not
				// nil, then reaches default, which just breaks. Any other type leaves alertType
				// unset here.
				switch (kAlert.getAlertType()) {
				case Error:
					webAlert.alertType = "error";
					webAlert.alertSkin = skin.trim().length()==0?"erroralertsk":skin;
					break;

				case Info:
					webAlert.alertType = "info";
					//put custom info alert skin only if skin is not set
					webAlert.alertSkin = skin.trim().length()==0?"infoalertsk":skin;
					break;
					
				case YesNo:
					Object obj;
					webAlert.alertType = "confirmation";
					obj = kAlert.getTable(KonyConstantsFactory.getPlatformConstants().ALERT_YES_LABEL);
					if(obj != null && obj != LuaNil.nil){
						webAlert.yesLabel = (String)obj;
					}
					obj = kAlert.getTable(KonyConstantsFactory.getPlatformConstants().ALERT_NO_LABEL);
					if(obj != null && obj != LuaNil.nil){
						webAlert.noLabel = (String)obj;
					}

				default:
					break;
				}

		}    
	     return webAlert;
	}	
	
}
