/*
 * Keeps a per-session stack of form ids so that a back navigation can be resolved to the form to
 * show again. Each method acts only when the preferred markup counts as advanced and a session
 * already exists, and none of them creates a session. addFormToHistory pushes ids, each optionally
 * followed by a "KCOLSC" marker. removeFormFromHistory and updateHistoryInfo pop entries, and
 * deleteHistory drops the whole stack.
 */
package com.wellato.web.action.helper;

import com.wellato.web.KonyAppConfig;
import com.wellato.web.util.WAPUtilities;

import java.util.Stack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class HistoryActionHelper {
	public void deleteHistory(HttpServletRequest request, String preferredML){
		if(DeviceIdentifierActionHelper.checkIfPreferredMLIsAdvanced(preferredML)){
			HttpSession session = request.getSession(false); 
			if(session == null)
				return;
			Stack<String> info = (Stack<String>)session.getAttribute("_kony_history_info");
			if(info != null)
				session.removeAttribute("_kony_history_info");
		}
	}
	
	public void addFormToHistory(HttpServletRequest request, HttpServletResponse response,
			String preferredML, String formid, boolean isSchemaChange) {
		if(DeviceIdentifierActionHelper.checkIfPreferredMLIsAdvanced(preferredML)){
			HttpSession session = request.getSession(false);
			if(session == null)
				return;
			Stack<String> info = (Stack<String>)session.getAttribute("_kony_history_info");
			if(info == null)
				session.setAttribute("_kony_history_info", (info = new Stack<String>()));
			if(formid != null){
				info.push(formid);
				// The marker sits above the form id, so the next updateHistoryInfo pops only the
				// marker; pushing "home" with a schema change leaves [home, KCOLSC].
				if(isSchemaChange)
					info.push("KCOLSC");
			}
		}
	}

	public void removeFormFromHistory(HttpServletRequest request, HttpServletResponse response,
			String preferredML){
		if(DeviceIdentifierActionHelper.checkIfPreferredMLIsAdvanced(preferredML)){
			HttpSession session = request.getSession(false);
			if(session == null)
				return;
			Stack<String> info = (Stack<String>)session.getAttribute("_kony_history_info");
			if(info == null || info.empty())
				return;
			info.pop();
		}
	}

	public void updateHistoryInfo(HttpServletRequest request, HttpServletResponse response,
			KonyAppConfig konyAppConfig) {
		DeviceIdentifierActionHelper deviceIdentifierHelper = new DeviceIdentifierActionHelper();
		String preferredML = deviceIdentifierHelper.identifyPreferredMarkup(request, konyAppConfig);
		if(DeviceIdentifierActionHelper.checkIfPreferredMLIsAdvanced(preferredML)){
			HttpSession session = request.getSession(false);
			if(session == null)
				return;
			Stack<String> info = (Stack<String>)session.getAttribute("_kony_history_info");
			if(info == null || info.empty())
				return;
			if(info.peek() != null && info.peek().equals("KCOLSC")){
				info.pop();
			}else{
				// Ajax requests return before popping, so the top form id stays in place for a
				// later non-Ajax request.
				if(WAPUtilities.isAjaxRequest(request))
					return;
				String formid = info.pop();
				request.setAttribute("browser_back_formid", formid);
				request.setAttribute("browser_back_formid_from_history","true");
			}
		}
	}
}
