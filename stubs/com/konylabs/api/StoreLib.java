/*
 * Stand-in for the runtime's data store library, written for this project: setItem(key, value,
 * options) and removeItem(key) queue client cookies in the session, for the server to write with
 * the answer. options may hold maxAge (seconds, -1 when absent), secure, httpOnly, domain, and
 * setHeader to write a Set-Cookie header instead of a cookie.
 */
package com.konylabs.api;

import com.konylabs.api.ui.structures.DataStoreStructure;
import com.konylabs.vm.LuaNil;
import com.konylabs.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpSession;

public class StoreLib extends StandInLibrary {

	public StoreLib() {
		super("kony.store", "setItem", "removeItem");
	}

	public Object[] execute(int index, Object[] args) {
		ExecutionContext context = ExecutionContext.getCurrentExecutionContext();
		HttpSession session = context.getRequest().getSession(false);
		String key = (String) args[0];
		if (index == 0) {
			LuaTable options = args.length > 2 && args[2] instanceof LuaTable ? (LuaTable) args[2] : new LuaTable();
			Object maxAge = options.getTable("maxAge");
			Object domain = options.getTable("domain");
			DataStoreStructure item = new DataStoreStructure(key, String.valueOf(args[1]),
					maxAge instanceof Double ? ((Double) maxAge).intValue() : -1,
					Boolean.TRUE.equals(options.getTable("secure")), Boolean.TRUE.equals(options.getTable("httpOnly")),
					Boolean.TRUE.equals(options.getTable("setHeader")), domain == LuaNil.nil ? null : (String) domain);
			if (session.getAttribute("cookieMap") == null) {
				session.setAttribute("cookieMap", new HashMap<String, DataStoreStructure>());
			}
			((HashMap<String, DataStoreStructure>) session.getAttribute("cookieMap")).put(key, item);
		} else if (index == 1) {
			if (session.getAttribute("cookieDeleteMap") == null) {
				session.setAttribute("cookieDeleteMap", new ArrayList<String>());
			}
			((ArrayList<String>) session.getAttribute("cookieDeleteMap")).add(key);
		} else {
			return super.execute(index, args);
		}
		context.setHasCookies(true);
		return null;
	}
}
