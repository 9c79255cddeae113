/*
 * Classifies a device's preferred markup string and prepares the platform values for a session.
 * The static checks test the markup by substring: for example "iphone" or "android" count as
 * advanced, "xhtml" as basic, and "bjs", "win" or "bb5" as BJS. preparePlatformValues builds a
 * Hashtable of type, category, address and ids from the session's "preferredml", "imagecat" and
 * "cacheid" attributes and caches it in the session. Finding the markup is left to
 * DeviceIdentifier, either through the device DB lookup setting in KonyAppConfig or from SPA
 * device details, and getDpiFromCookie maps the konydpi cookie to an image category.
 */
package com.wellato.web.action.helper;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.KonyAppConfig;
import com.wellato.web.device.DeviceDetails;
import com.wellato.web.device.DeviceIdentifier;
import com.konylabs.log.KonyLogger;

import java.util.Hashtable;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DeviceIdentifierActionHelper {

    static Logger logger = LogFactory.getLogger(DeviceIdentifierActionHelper.class);

    /**
     * Substring tests, so a markup containing "bb5" also counts as advanced through "bb";
     * preferredML must not be null.
     */
    public static boolean checkIfPreferredMLIsAdvanced(String preferredML) {
         if (preferredML.contains("iphone")
                || preferredML.contains("android")
                || preferredML.contains("palm")
                || preferredML.contains("bb") || preferredML.contains("nth"))
            return true;
        return false;
    }


    /**
     * Matches like the advanced check but without "palm", and with "bb" only as the whole string
     * ignoring case; a match counts as SPA only when isOldProject is false.
     */
    public static boolean checkIfPreferredMLIsSPATC(String preferredML, boolean isOldProject) {
        if (preferredML.contains("iphone")
            || preferredML.contains("android") || preferredML.equalsIgnoreCase("bb")
            || preferredML.contains("nth")) {
            if (KonyLogger.debug) {
                logger.debug("Is old project: " + isOldProject);
            }
            if (isOldProject) {
                return false;
            }
            else {
                return true;
            }
        } else {
            return false;
        }
    }

    public static boolean checkIfPreferredMLIsOnlyBasic(String preferredML) {
        if (preferredML.indexOf("xhtml") != -1)
            return true;
        else
            return false;
    }

    /**
     * Basic is any markup with "xhtml"; BJS is any with "bjs", "win" or "bb5", the same three that
     * checkIfPreferredMLIsOnlyBJS tests.
     */
    public static boolean checkIfPreferredMLIsBasicOrBJS(String preferredML) {
        if (preferredML.indexOf("xhtml") != -1
                || preferredML.indexOf("bjs") != -1
                || preferredML.indexOf("win") != -1
                || preferredML.indexOf("bb5") != -1)
            return true;
        else
            return false;
    }

    public static boolean checkIfPreferredMLIsOnlyBJS(String preferredML) {
        if (preferredML.indexOf("bjs") != -1
                || preferredML.indexOf("win") != -1
                || preferredML.indexOf("bb5") != -1)
            return true;
        else
            return false;
    }

    /**
     * Method to prepare the environment properties
     *
     * @param request
     * @return Hashtable
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Hashtable preparePlatformValues(HttpServletRequest request) {
        // Returns null when the request has no session, as getSession(false) creates none; later
        // changes to "preferredml" do not reach a table already cached.
        Hashtable platformProps = null;
        HttpSession session = request.getSession(false);
        if (session != null) {
            platformProps = (Hashtable)session.getAttribute("platformProperties");
            if (platformProps == null) {
                // Computed once per session and cached there
                platformProps = preparePlatformProperties(request);
                session.setAttribute("platformProperties", platformProps);
            }
        }
        return platformProps;
    }

    /**
     * Method to prepare the environment properties
     *
     * @param request
     * @return Hashtable
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Hashtable preparePlatformProperties(HttpServletRequest request) {
        // Type "basic" and category "large" are the defaults and stay when the session has no
        // "preferredml".
        Hashtable platformProps = new Hashtable();
        String type = "basic";
        String cat = "large";
        String preferredML = null;
        // Called only from preparePlatformValues after it has found a session, which the attribute
        // reads below depend on.
        HttpSession session = request.getSession(false);

        String uagent = request.getHeader("user-agent");

        platformProps.put("name", "thinclient");
        if (null != uagent && uagent.trim().length() != 0) {
            platformProps.put("userAgent", uagent);
        }
        preferredML = (String)session.getAttribute("preferredml");

        if (preferredML != null) {
            // Worked cases: "xhtml_medium" gives basic/medium and plain "xhtml" keeps large;
            // "iphone" (no bjs, win or bb5) gives adv with the markup itself as category; "bjs_x"
            // gives bjs with the session's imagecat, or "320" without one.
            if (preferredML.indexOf("xhtml") != -1) {
                type = "basic";
                if (preferredML.indexOf("large") != -1) {
                    cat = "large";
                } else if (preferredML.indexOf("medium") != -1) {
                    cat = "medium";
                } else if (preferredML.indexOf("small") != -1) {
                    cat = "small";
                }
            } else {
                if (preferredML.indexOf("bjs") == -1
                        && preferredML.indexOf("win") == -1
                        && preferredML.indexOf("bb5") == -1) {
                    type = "adv";
                    cat = preferredML;
                } else {
                    type = "bjs";
                    // image category from the session, 320 when there is none
                    if(session != null && session.getAttribute("imagecat") != null){
                        cat = (String) session.getAttribute("imagecat");
                    }else{
                        cat = "320";
                    }
                }
            }
        }

        platformProps.put("type", type);
        platformProps.put("category", cat);

        platformProps.put("ip", request.getRemoteAddr());

        // A "cacheid" request attribute takes precedence over the session id for tcsession.
        String clientCacheID = (String)request.getAttribute("cacheid");
        if (null != clientCacheID)
            platformProps.put("tcsession", clientCacheID);
        else
            platformProps.put("tcsession", session.getId());

        // Recomputed from the session for the imagecat entry, independently of the category above;
        // a missing value or "0" becomes "320".
        cat = null;
        cat = (String)session.getAttribute("imagecat");
        if (null == cat || "0".equals(cat)) {
            cat = "320";
        }
        platformProps.put("imagecat", cat);
        // Taken from the session's "cacheid" attribute, not from the request attribute read for
        // tcsession.
        platformProps.put("deviceid", session.getAttribute("cacheid"));
        return platformProps;
    }

    //check the value of cookie konydpi
    public String getDpiFromCookie(HttpServletRequest httpRequest){

        // Without a konydpi cookie the category is "320"; with one, DeviceIdentifier maps the
        // cookie's device pixel ratio value.
        Cookie cookie = CookieActionHelper.getCookie(httpRequest, "konydpi");
        if(null != cookie) {
            return DeviceIdentifier.getImageCatFromDevicePixelRatio(cookie.getValue());
        } else {
            return "320";
        }
    }

    /**
     * Method to identify the SPA markup from the device user agent
     *
     * @param request
     * @return the markup, or null if none is found
     */
    public String identifySPAMarkup(HttpServletRequest request) {
        // Returns null when no user agent is found, when no SPA details match it, or when their
        // markup is empty.
        String preferredML = null;
        DeviceDetails deviceDetails = null;
        String userAgent = DeviceIdentifier.getDeviceUserAgent(request);
        if (null != userAgent) {
            deviceDetails = DeviceIdentifier.getSpaDeviceDetails(userAgent);
        }

        if (null != deviceDetails) {
            if (!"".equals(deviceDetails.getMarkup())) {
                preferredML = deviceDetails.getMarkup();
            }

        }
        return preferredML;
    }


    public String identifyPreferredMarkup(HttpServletRequest request, KonyAppConfig konyAppConfig) {
        // Passes the app config's device DB lookup setting through to DeviceIdentifier.
        return DeviceIdentifier.identifyPreferredMarkup(request, konyAppConfig.getDeviceDBLookup());
    }
}
