package com.wellato.web.device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Picks a device's markup from its user agent, through the device list (devices.txt): the first
 * line whose pattern is found in the user agent gives the markup, and says whether the device runs
 * the single-page app. A user agent that no line matches, or any request when the lookup is off,
 * gets the basic markup.
 */
public class DeviceIdentifier {

	private static final String BASIC_MARKUP = "xhtml";
	private static final Map<Pattern, String[]> DEVICES = loadDevices();

	private static Map<Pattern, String[]> loadDevices() {
		Map<Pattern, String[]> devices = new LinkedHashMap<Pattern, String[]>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				DeviceIdentifier.class.getResourceAsStream("/devices.txt"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0 && !line.startsWith("#")) {
					String[] device = line.split("\t");
					devices.put(Pattern.compile(device[0]), device);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return devices;
	}

	private static String[] findDevice(String userAgent) {
		for (Map.Entry<Pattern, String[]> device : DEVICES.entrySet()) {
			if (userAgent != null && device.getKey().matcher(userAgent).find()) {
				return device.getValue();
			}
		}
		return null;
	}

	/**
	 * The markup is kept in the session ("preferredml") once it is known, so a session keeps the
	 * markup of its first request.
	 */
	public static String identifyPreferredMarkup(HttpServletRequest request, String deviceDBLookup) {
		HttpSession session = request.getSession(false);
		if (session != null && session.getAttribute("preferredml") != null) {
			return (String) session.getAttribute("preferredml");
		}
		String[] device = "true".equalsIgnoreCase(deviceDBLookup) ? findDevice(getDeviceUserAgent(request)) : null;
		String markup = device == null ? BASIC_MARKUP : device[1];
		if (session != null) {
			session.setAttribute("preferredml", markup);
		}
		return markup;
	}

	public static String getDeviceUserAgent(HttpServletRequest request) {
		return request.getHeader("User-Agent");
	}

	/** The single-page markup of the device, "" when the device doesn't run the single-page app. */
	public static DeviceDetails getSpaDeviceDetails(String userAgent) {
		String[] device = findDevice(userAgent);
		return new DeviceDetails(device != null && device.length > 2 && "spa".equals(device[2]) ? device[1] : "");
	}

	/**
	 * The image category is the screen width in device pixels of a 320-point-wide screen: "320"
	 * for a ratio of 1, "640" for 2. A ratio that isn't a number gives "320".
	 */
	public static String getImageCatFromDevicePixelRatio(String devicePixelRatio) {
		try {
			return String.valueOf(Math.round(320 * Double.parseDouble(devicePixelRatio)));
		} catch (NumberFormatException | NullPointerException e) {
			return "320";
		}
	}
}
