/*
 * Stand-in for the runtime's OS library, written for this project: the request forgery token
 * scopes, and setSecureTransaction(scope), which turns the token check on for the session, with
 * one token for the session ("SESSION") or a new one per request ("REQUEST").
 */
package com.konylabs.api;

import javax.servlet.http.HttpSession;

public class OSLib extends StandInLibrary {

	public enum KRFIdScope {
		SESSION, REQUEST;

		/** The level that the session keeps for the named scope. */
		public double value(String scope) {
			return KRFIdScope.valueOf(scope).ordinal();
		}
	}

	public OSLib() {
		super("kony.os", "setSecureTransaction");
	}

	public Object[] execute(int index, Object[] args) {
		if (index != 0) {
			return super.execute(index, args);
		}
		String scope = (String) args[0];
		HttpSession session = ExecutionContext.getCurrentExecutionContext().getRequest().getSession(false);
		session.setAttribute("SECURE_TRANSACTION", "true");
		session.setAttribute("LEVEL", KRFIdScope.valueOf(scope).value(scope));
		return null;
	}
}
