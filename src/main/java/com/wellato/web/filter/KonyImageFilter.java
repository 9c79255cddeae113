package com.wellato.web.filter;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.action.helper.CookieActionHelper;
import com.wellato.web.action.helper.DeviceIdentifierActionHelper;
import com.konylabs.log.KonyLogger;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This is the class defines a Image filer. This can be specified in the web.xml
 *  to rewrite every incoming image request to the appropriate image path
 *  based on the DPI of device
 */
public class KonyImageFilter implements Filter{
	
	/** Variable to store filter config  */
	private FilterConfig filterConfig = null;
	
	/** Logger object declaration */ 
	static Logger logger = LogFactory.getLogger(KonyImageFilter.class);
	
	/**
	 * init method
	 * 
	 * which stores the FilterConfig
	 * 	
	 * @param fc
	 * @throws ServletException
	 */
	public void init(FilterConfig fc) throws ServletException {
		filterConfig = fc;
		
	}
	
	/**
	 * doFilter
	 * 
	 * modify the request url based on the DPI of device and finally forwards the request
	 * 
	 * @param  request
	 * @param  response
	 * @param  fc
	 * 
	 */ 
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain fc) throws IOException, ServletException {
		if(KonyLogger.debug) logger.debug("Image Filter: Start of image filter: ");
	
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;

		// UTF-8 is set only when the client sent no encoding. It must be set before any parameter
		// is read to take effect.
		if( request.getCharacterEncoding() == null){
			request.setCharacterEncoding("UTF-8");
		}
		String oldUrl = httpRequest.getRequestURI();
		String newUrl = null;
		if(KonyLogger.debug) logger.debug("Old URL  for DPI: " + oldUrl);
		
		// The order matters: "nth", then "bb", then "android". Any other URI is treated as an
		// iphone path. Each match is a folder match anywhere in the URI, the context path
		// included.
		if(oldUrl.indexOf("/nth") != -1){
			newUrl = oldUrl.replaceFirst("checkdpi",getDpi(httpRequest, httpResponse));
			// Cuts everything before the platform folder, because a forward path is relative to
			// the context. For example, "/app/img/nth/checkdpi/a.png" with dpi 240 becomes
			// "/nth/240/a.png".
			newUrl = newUrl.substring(newUrl.indexOf("/nth",0));
			
		}else if(oldUrl.indexOf("/bb") != -1){
			newUrl = oldUrl.replaceFirst("checkdpi",getDpi(httpRequest, httpResponse));
			newUrl = newUrl.substring(newUrl.indexOf("/bb",0));
			
		}else if (oldUrl.indexOf("/android") != -1){
			newUrl = oldUrl.replaceFirst("checkdpi",getDpi(httpRequest, httpResponse));
			newUrl = newUrl.substring(newUrl.indexOf("/android",0));
		}else{
		String dp = getDpi(httpRequest, httpResponse);
		// DPI "640" selects the "retina" folder. Any other DPI drops the "/checkdpi" segment, so
		// "/app/iphone/checkdpi/a.png" becomes "/iphone/a.png".
		if(dp.equals("640"))
			newUrl = oldUrl.replaceFirst("checkdpi","retina");
		else
			newUrl = oldUrl.replaceFirst("/checkdpi", "");
		newUrl = newUrl.substring(newUrl.indexOf("/iphone",0));
		}
		
		if(KonyLogger.debug) logger.debug("Image Filter: forwarding to URL : " + newUrl);
		// Forwarding, rather than calling the chain, means later filters in the chain never run
		// for this request.
		RequestDispatcher dispatcher = request.getRequestDispatcher(newUrl);
		dispatcher.forward(request, response);
		if(KonyLogger.debug) logger.debug("Image Filter: End of filter");
		
	}
	
	/**
	 * destroy method
	 * 
	 * removes filterconfig
	 */	
	public void destroy() {	
		
		filterConfig = null;
		
	}
	
	/**
	 * This method is to get the dpi from cookie/session and return dpi.
	 * If the cookie has the dpi, it is moved into the session and the cookie is deleted.
	 * 
	 * @param httpRequest
	 * @param httpResponse
	 * @return String dpiStr
	 */
	private String getDpi(HttpServletRequest httpRequest, HttpServletResponse httpResponse) {
		// A String already in the session wins. Otherwise the value comes from the cookie helper,
		// so the "320" default is returned only through that path.
		String dpiStr = "320";
		HttpSession session = httpRequest.getSession(false);
		if( session != null) {
			Object objStr = session.getAttribute("konydpi");
			if(objStr instanceof String){
				dpiStr = objStr.toString();
				return dpiStr;
			}
			DeviceIdentifierActionHelper deviceIdentifierActionHelper = new DeviceIdentifierActionHelper();
			dpiStr = deviceIdentifierActionHelper.getDpiFromCookie(httpRequest);
			Cookie cookie = CookieActionHelper.getCookie(httpRequest, "konydpi");
			// The cookie value is copied into the session once and the cookie is deleted, so later
			// requests read it from the session.
			if(cookie != null) {
				session.setAttribute("konydpi", dpiStr);
				CookieActionHelper.deleteCookie(httpResponse, "konydpi");
				if(KonyLogger.debug) logger.debug("Image Filter: adding konydpi to session: " + dpiStr);
			}
		}else {
			DeviceIdentifierActionHelper deviceIdentifierActionHelper = new DeviceIdentifierActionHelper();
			dpiStr = deviceIdentifierActionHelper.getDpiFromCookie(httpRequest);
		}
		
		return dpiStr;
	}
}
