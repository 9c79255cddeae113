/*
 * Turns the cookie work queued in the HTTP session into response headers, and reads cookies from
 * requests. setDataStoreCookies acts only when the ExecutionContext reports pending cookies and a
 * session already exists: each DataStoreStructure in the session's "cookieMap" is written either
 * as a Cookie or as a raw Set-Cookie header, each key in "cookieDeleteMap" is expired, both
 * collections are emptied and the context's flag is cleared.
 */
package com.wellato.web.action.helper;

import com.konylabs.api.ExecutionContext;
import com.konylabs.api.ui.structures.DataStoreStructure;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CookieActionHelper {

	
	public void setDataStoreCookies(HttpServletRequest request, HttpServletResponse response,ExecutionContext context) {
		if (context.hasCookies())
		{
			// getSession(false) creates no session; without one, nothing is written and the
			// pending flag stays set.
			HttpSession session = request.getSession(false);
			if (session!=null)
			{
				HashMap<String,  DataStoreStructure> cookieList = (HashMap<String,  DataStoreStructure>)session.getAttribute("cookieMap");
				ArrayList<String> cookieDeleteList = (ArrayList<String>)session.getAttribute("cookieDeleteMap");
				String key = null; 
				if (cookieList!=null)
				{
					for ( DataStoreStructure ds :cookieList.values())
					{
						if (ds.isSetHeader())
							addCacheAsHeader(response, ds);
						else
					          addCookie(response,ds);
					}
					// Emptied after writing so the same cookies are not sent again; the map itself
					// stays in the session.
					cookieList.clear();
				}
				if (cookieDeleteList!=null)
				{
					for (String deletekey:cookieDeleteList)
					{
					   deleteCookie(response, deletekey);
					}
					cookieDeleteList.clear();
				}
				// The delete list is removed from the session as well as cleared, whereas the
				// cookie map is kept.
				session.removeAttribute("cookieDeleteMap");
				context.setHasCookies(false);
			}
		}
	}
	/**
	 * Path is always "/", and the domain is set only when the structure has one.
	 */
	public static void addCookie(HttpServletResponse response, DataStoreStructure  ds) {
		Cookie cookie = new Cookie(ds.getKey(), ds.getValue());
		cookie.setPath("/");
		cookie.setMaxAge(ds.getMaxage());
		cookie.setSecure(ds.isSecure());
		if (ds.getDomain()!=null)
			cookie.setDomain(ds.getDomain());
		response.addCookie(cookie);
	}


	/**
	 * Expires a cookie by sending it empty with max-age 0 on path "/", which matches only a cookie
	 * stored under that path.
	 */
	public static void deleteCookie(HttpServletResponse response,String key) {
		Cookie cookie = new Cookie(key, "");
		cookie.setPath("/");
		cookie.setMaxAge(0);
		response.addCookie(cookie);
	}


	/**
	 * Returns the first cookie named key with a non-null value, or null when the request has no
	 * cookies or none matches; key must not be null.
	 */
	public static Cookie getCookie(HttpServletRequest request, String key) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (key.equals(cookie.getName()) && cookie.getValue() != null) {
					return cookie;
				}
			}
		}
		return null;
	}
	
/**
 * Builds the header text by hand, e.g. key "a", value "b", max-age 60 and secure give "a=b;
 * Max-Age=60; Path=/; Secure"; unlike addCookie it can emit HttpOnly and never a Domain.
 */
public static void addCacheAsHeader(HttpServletResponse response, DataStoreStructure ds) {
        
        StringBuilder cookie = new StringBuilder();
        cookie.append(ds.getKey());
        cookie.append("=");
        cookie.append(ds.getValue());
        cookie.append("; Max-Age=").append(ds.getMaxage());
        cookie.append("; Path=/");
        
        if (ds.isSecure()) {
            cookie.append("; Secure");
        }
        
        if (ds.isHttponly()) {
            cookie.append("; HttpOnly");
        }
        
        response.addHeader("Set-Cookie", cookie.toString());
       
    }

}
