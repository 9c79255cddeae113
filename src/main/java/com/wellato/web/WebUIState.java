/*
 * Reads values from the inherited UI state as strings, ints and booleans, turning a missing key
 * into a default and other failures into UIStateReadException. The transaction-variable methods
 * and the session-level methods both read and write the same inherited globalState table, so a key
 * set through one pair can be read or removed through the other. The app menu is built from Lua
 * tables kept in that table. Form titles are kept as a stack under "history", which
 * storePageHistory pushes and getPageHistory pops.
 */
package com.wellato.web;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.exception.ExceptionCodes;
import com.wellato.web.exception.UIStateReadException;
import com.konylabs.api.ui.structures.AppMenuStructure;
import com.konylabs.log.KonyLogger;
import com.konylabs.vm.LuaNil;
import com.konylabs.vm.LuaTable;

import java.util.ArrayList;
import java.util.Stack;
import java.util.Vector;

public class WebUIState extends UIState {

	private static Logger logger = LogFactory.getLogger(WebUIState.class);

	/**
	 * Returns "" when the key has no value. A non-String value fails the cast, is logged, and is
	 * reported as KEY_NOT_FOUND.
	 */
	public String getWidgetData(String key) throws UIStateReadException {
		String returnValue = "";
		try{
			Object obj = get(key);
			if (obj != null) {
				returnValue = (String) obj;
				returnValue = returnValue.replace("\"", "\"");
			} else {
				if (KonyLogger.debug) {
					logger.debug("Unable to retreive the value for the Key: "
							+ key);
				}
			}
		}catch(UIStateReadException ure){
			// Rethrown unchanged so that errors raised by get keep their own key and code instead
			// of being rewrapped as KEY_NOT_FOUND.
			throw ure;
		}catch(Exception e){
			logger.error("Exception ", e);
			throw new UIStateReadException(key, ExceptionCodes.KEY_NOT_FOUND, "Unable to find the key: "
					+ key);
		}
		return returnValue;
	}

	/**
	 * Method to get the string value .
	 */
	public String getStringValue(String key) throws UIStateReadException {

		String returnValue = "";
		try{
			Object obj = get(key);
			if (obj != null) {
				// Any non-null value is accepted through toString, so a stored Double 3.0 yields
				// "3.0".
				returnValue = obj.toString();
			} else {
				if (KonyLogger.debug) {
					logger.debug("Unable to retreive the value for the Key: "
							+ key);
				}
			}
			return returnValue;
		}catch(UIStateReadException ure){
			throw ure;
		}catch(Exception e){
			// Unlike the other getters, this one passes the original exception on as the cause.
			throw new UIStateReadException(key, ExceptionCodes.KEY_NOT_FOUND,"Unable to find the key: " + key, e);
		}
	}

	public int getIntValue(String key) throws UIStateReadException {

		int returnValue = 0;
		try{
			Object obj = get(key);
			if (obj != null) {
				// Only Integer and Double are converted. A Double is truncated toward zero, so 2.9
				// gives 2 and -2.9 gives -2. Any other type yields 0 without logging.
				if (obj instanceof Integer) {
					returnValue = (Integer) obj;
				} else if (obj instanceof Double) {
					Double db = (Double) obj;
					returnValue = db.intValue();
				}
			} else {
				if (KonyLogger.debug) {
					logger.debug("Unable to retreive the value for the Key: "
							+ key);
				}
			}
			return returnValue;
		}catch(UIStateReadException ure){
			throw ure;
		}catch(Exception e){
			throw new UIStateReadException(key, ExceptionCodes.KEY_NOT_FOUND,"Unable to find the key: " + key);
		}
	}

	public boolean getBoolValue(String key) throws UIStateReadException {

		boolean returnValue = false;
		try{
			Object obj = get(key);
			// A value of another type, such as the String "true", yields false and is logged as
			// though the key were missing.
			if (obj != null && obj instanceof Boolean) {
				returnValue = (Boolean) obj;
			} else {
				if (KonyLogger.debug) {
					logger.debug("Unable to retreive the value for the Key: "
							+ key);
				}
			}
			return returnValue;
		}catch(UIStateReadException ure){
			throw ure;
		}catch(Exception e){
			throw new UIStateReadException(key, ExceptionCodes.KEY_NOT_FOUND,"Unable to find the key: " + key);
		}
	}

	public void setWebTransactionVariable(String key, Object value) {
		globalState.put(key, value);		
	}

	public Object getWebTransactionVariable(String key) {

		if (globalState.containsKey(key))
			return globalState.get(key);
		else
			return null;
	}

	public void removeWebTransactionVariable(String key) {

		if (globalState.containsKey(key))
			globalState.remove(key);
	}

	public void setSessionLevelVariable(String key, Object value) {
		globalState.put(key, value);
	}

	public Object getSessionLevelVariable(String key) {

		if (globalState.containsKey(key))
			return globalState.get(key);
		else
			return null;
	}

	public void removeSessionLevelVariable(String key) {

		if (globalState.containsKey(key))
			globalState.remove(key);
	}

	/**
	 * Returns null when no "appmenuvisiblelist" table is stored. Otherwise it walks every entry of
	 * the "appmenuele" list in order and keeps those whose first element, the id, appears in the
	 * visible list.
	 */
	public ArrayList<AppMenuStructure> getAppMenuItems() throws UIStateReadException {

		String skin;
		String onFocusSkin;
		Vector displayAppMenuList;
		Vector appList;
		LuaTable table = (LuaTable) globalState.get("appmenuvisiblelist");
		LuaTable appLevelMenu;
		if (table == null)
			return null;
		appLevelMenu = (LuaTable) globalState.get("appmenuele");
		skin = (String) globalState.get("appmenuskin");
		onFocusSkin = (String) globalState.get("appmenufocusskin");
		displayAppMenuList = table.list;
		ArrayList<AppMenuStructure> appMenuList = new ArrayList<AppMenuStructure>();
		appList = appLevelMenu.list;
		for (int i = 0; i < appList.size(); i++) {
			LuaTable appTable = (LuaTable) appList.get(i);
			if (displayAppMenuList.contains(appTable.list.get(0))) {
				AppMenuStructure appMenuStructure = new AppMenuStructure();
				appMenuStructure.id = (String) appTable.list.get(0);				
				// Title and icon come from the second and third elements. Null or Lua nil becomes
				// "".
				appMenuStructure.title = appTable.list.get(1)!=null && appTable.list.get(1)!=LuaNil.nil ? (String) appTable.list.get(1) : "";
				appMenuStructure.icon = appTable.list.get(2)!=null && appTable.list.get(2)!=LuaNil.nil ? (String) appTable.list.get(2) : "";				
				// Every item gets the same menu-wide skin and focus skin.
				appMenuStructure.skin = skin;
				appMenuStructure.focusSkin = onFocusSkin;
				// count is the entry's index in the full list, not its position in the result.
				// With entries a, b, c and only b and c visible, the counts are 1 and 2.
				appMenuStructure.count = i;
				appMenuList.add(appMenuStructure);
			}
		}
		return appMenuList;
	}

	public void storePageHistory(String formId) throws UIStateReadException{
		Stack pageHistory = null;	
		Object obj = this.globalState.get("history");
		if(obj == null){
			pageHistory = new Stack();
		}else{
			pageHistory = (Stack)obj;
		}
		// getStringValue returns "" rather than null for a form without a title, so the branch
		// below runs and an empty title is pushed.
		obj = this.getStringValue(formId+".title");
		if(obj!=null){
			String formTitle = (String)obj;
			pageHistory.push(formTitle);
			// Putting the stack back stores a newly created stack; an existing stack is the same
			// object already held.
			this.globalState.put("history", pageHistory);
		}
	}

	public String getPageHistory(){
		String previousForm = "";
		Stack pageHistory = null;
		Object obj = this.globalState.get("history");
		// With no stored stack the result is "". Each call removes the title it returns, so
		// successive calls yield titles newest first.
		if(obj!=null && !((Stack)obj).isEmpty()){
			pageHistory = (Stack)obj;
			// Pops the latest title; an empty stored stack gives the empty default.
			previousForm = (String)pageHistory.pop();
		}
		return previousForm;
	}
}
