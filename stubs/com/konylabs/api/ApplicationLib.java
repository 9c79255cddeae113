/*
 * Stand-in for the runtime's application library, written for this project: the functions that
 * the jobs need. invalidateSession() asks for the session to end after this request;
 * openURL(url, newWindow) answers with the URL, in a new window when newWindow is true;
 * createAppMenu(items, skin, focusSkin) keeps the app menu, each item a table {id, title, icon},
 * all of them visible.
 */
package com.konylabs.api;

import com.konylabs.vm.LuaTable;

import java.util.Hashtable;

public class ApplicationLib extends StandInLibrary {

	public ApplicationLib() {
		super("kony.application", "invalidateSession", "openURL", "createAppMenu");
	}

	public Object[] execute(int index, Object[] args) {
		ExecutionContext context = ExecutionContext.getCurrentExecutionContext();
		if (index == 0) {
			context.invalidateSession();
		} else if (index == 1) {
			boolean newWindow = args.length > 1 && Boolean.TRUE.equals(args[1]);
			context.setCurrentDisplay(args[0], newWindow ? ExecutionContext.DisplayType.NEW_URL : ExecutionContext.DisplayType.URL);
		} else if (index == 2) {
			Hashtable globalState = context.getGlobalState();
			LuaTable items = (LuaTable) args[0];
			LuaTable visible = new LuaTable();
			for (Object item : items.list) {
				visible.list.add(((LuaTable) item).list.get(0));
			}
			globalState.put("appmenuele", items);
			globalState.put("appmenuvisiblelist", visible);
			globalState.put("appmenuskin", args[1]);
			globalState.put("appmenufocusskin", args[2]);
		} else {
			return super.execute(index, args);
		}
		return null;
	}
}
