/*
 * Servlet-side helpers that turn transaction variables on a WebUIState into response markup or
 * JSON, escape text for HTML or script strings, rewrite anchor hrefs in rich text, and issue and
 * check a per-request or per-session token named "krfid". Rich text goes through
 * processRichTextForEvents, convert, modifyHrefs and convertToXML in that order. getKRFId stores
 * the token in request and session attributes and always copies it to the request attribute
 * "krfidd", which checkForSpecialConditions reads, so getKRFId must run earlier in the same
 * request. One static SecureRandom and the session attributes SECURE_TRANSACTION, LEVEL, IGNOREGET
 * and krfid are shared state.
 */
package com.wellato.web.util;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.WebAlert;
import com.wellato.web.WebUIState;
import com.konylabs.api.ExecutionContext;
import com.konylabs.api.OSLib;
import com.konylabs.api.ui.KonyForm;
import com.konylabs.api.ui.constants.KonyConstantsFactory;
import com.konylabs.log.KonyLogger;
import com.konylabs.vm.LuaNil;
import com.konylabs.vm.LuaTable;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WAPUtilities {

	/**
	 * Format string filled by modifyHrefs: %d takes the anchor's index and the two %s take the
	 * URL-encoded original href and link text; the uppercase tokens are emitted literally by this
	 * class.
	 */
	private static String REPLACE_TEXT = "APPPATH?cacheid=CACHEID&formid=FRMID&WIDGETID.%d.event_.Krichtext_link=x&rowId=SROWID&segmentId=SEGID&originalHref=%s&originalText=%s";
	/**
	 * Replaces every "<a" in the rich text, so each anchor gains these two attributes; the
	 * trailing space keeps the anchor's own attributes separate.
	 */
	private static final String ANCHOR_REPLACE = "<a konywidgettype = \"Krichtext\" event=\"yes\" ";
	private static final Logger logger = LogFactory
			.getLogger(WAPUtilities.class);
	/**
	 * Algorithm name for the static SecureRandom; if the JRE lacks it, class initialization fails
	 * with an Error.
	 */
	private static final String SHA1_PRNG = "SHA1PRNG";
	public static boolean IS_CSRFHIT = false;

	/**
	 * Precondition: s has at least one element, since s[0] is read unconditionally; the delimiter
	 * goes only between elements, e.g. {"a","b","c"} with "," gives "a,b,c".
	 */
	public static String join(String[] s, String delimiter) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(s[0]);
		for (int i = 1; i < s.length; i++) {
			buffer.append(delimiter).append(s[i]);
		}
		return buffer.toString();
	}

	/**
	 * Replaces '>' then '<' with entities and doubles each '$'; '&' is left as is, e.g. "a<b$"
	 * becomes "a&lt;b$$".
	 */
	public String handleSpecialCharacters(String text) {
		String returnText = "";
		returnText = text.replace(">", "&gt;");
		returnText = returnText.replace("<", "&lt;");
		returnText = returnText.replace("$", "$$");
		return returnText;
	}

	/**
	 * This function is to check the special conditions while returning the
	 * respinse to the browser
	 * 
	 * @param uiState
	 * @return
	 */
	public static String checkForSpecialConditions(WebUIState uiState) {
		String returnResponse = "";

		ExecutionContext context = ExecutionContext
				.getCurrentExecutionContext();
		HttpServletRequest request = context.getRequest();

		// Variables are tested in a fixed priority (securecall, webalert, externalurl,
		// newwindowurl, hyd2nat) and only the first non-null one is used; with none set the result
		// is "". URL values are trimmed and suffixed with "[---]", and krfid comes from the
		// "krfidd" request attribute.
		if (uiState.getWebTransactionVariable("securecall") != null) {
			String konysecure = (String) uiState
					.getWebTransactionVariable("securecall");
			returnResponse = "<konysecurecall url=\"" + konysecure.trim()
					+ "[---]\" krfid=\"" + request.getAttribute("krfidd")
					+ "\" />";
		} else if (uiState.getWebTransactionVariable("webalert") != null) {
			WebAlert webAlert = (WebAlert) uiState
					.getWebTransactionVariable("webalert");
			returnResponse = "<konyalert type=\"" + webAlert.alertType
					+ "\" msg=\"" + webAlert.alertMsg
					+ "\" title=\"KonyAlert Msg\" krfid=\""
					+ request.getAttribute("krfidd") + "\" />";
		} else if (uiState.getWebTransactionVariable("externalurl") != null) {
			String externalurl = (String) uiState
					.getWebTransactionVariable("externalurl");

			returnResponse = "<konysecurecall url=\"" + externalurl.trim()
					+ "[---]\" krfid=\"" + request.getAttribute("krfidd")
					+ "\"";

			// Post_Data is read only in the externalurl branch and goes into a single-quoted
			// attribute.
			if (uiState.getWebTransactionVariable("Post_Data") != null) {
				String postData = (String) uiState
						.getWebTransactionVariable("Post_Data");
				returnResponse += " postmethodparams='" + postData + "'";
			}
			returnResponse += "/>";
		} else if (uiState.getWebTransactionVariable("newwindowurl") != null) {
			String externalurl = (String) uiState
					.getWebTransactionVariable("newwindowurl");
			returnResponse = "<konynewwindow url=\"" + externalurl.trim()
					+ "[---]\" krfid=\"" + request.getAttribute("krfidd")
					+ "\" />";

		} else if (uiState.getWebTransactionVariable("hyd2nat") != null) {
			// The hyd2nat value is returned as is, with no wrapping markup.
			return (String) uiState
					.getWebTransactionVariable("hyd2nat");
		}
		return returnResponse;
	}

	/**
	 * Uses the same priority as checkForSpecialConditions but returns a JSON object whose
	 * displayType is URL (securecall or externalurl), ALERT or NEW_URL; it adds no krfid, no
	 * "[---]" suffix and no Post_Data, and does not touch the request.
	 */
	public String checkForSpecialConditionsSPATC(WebUIState uiState) {
		String returnResponse = "";

		if (uiState.getWebTransactionVariable("securecall") != null) {
			String konysecure = (String) uiState
					.getWebTransactionVariable("securecall");
			returnResponse = "{ \"displayType\":\"URL\", \"url\":\""
					+ konysecure.trim() + "\"}";
		} else if (uiState.getWebTransactionVariable("webalert") != null) {
			WebAlert webAlert = (WebAlert) uiState
					.getWebTransactionVariable("webalert");
			returnResponse = "{ \"displayType\":\"ALERT\", \"alertType\":\""
					+ webAlert.alertType + "\", \"message\":\""
					+ webAlert.alertMsg + "\", \"title\":\"KonyAlert Msg\" }";
		} else if (uiState.getWebTransactionVariable("externalurl") != null) {
			String externalurl = (String) uiState
					.getWebTransactionVariable("externalurl");

			returnResponse = "{ \"displayType\":\"URL\", \"url\":\""
					+ externalurl.trim() + "\"}";

		} else if (uiState.getWebTransactionVariable("newwindowurl") != null) {
			String externalurl = (String) uiState
					.getWebTransactionVariable("newwindowurl");
			returnResponse = "{ \"displayType\":\"NEW_URL\", \"url\":\""
					+ externalurl.trim() + "\"}";

		} else if (uiState.getWebTransactionVariable("hyd2nat") != null) {
			return (String) uiState
					.getWebTransactionVariable("hyd2nat");
		}
		return returnResponse;
	}

	/**
	 * Change all objects to string and return empty string if null or nil
	 * 
	 * @param obj
	 * @return
	 */
	public static String getStringValue(Object obj) {
		// LuaNil.nil is compared by identity; e.g. null gives "", an Integer 5 gives "5".
		if (obj == null || obj == LuaNil.nil) {
			return "";
		} else {
			return obj.toString();
		}
	}

	/**
	 * This function will check for the segment widget visibilities
	 * 
	 * @param segmentMetaData
	 * @param segmentData
	 * @param metaItems
	 * @return
	 */
	public boolean areSegmentWidgetsVisible(Hashtable segmentMetaData,
			LuaTable segmentData, String[] metaItems) {
		String metaDataKey = null;
		Object metaDataVal = null;
		LuaTable luaTableData = null;
		boolean isvisible = true;
		// Returns true at the first meta item whose mapped data is either a table with visible ==
		// true, or has non-blank text (or src when text is nil) without visible == false; returns
		// false if no item qualifies. Items with no metadata key are skipped.
		for (int i = 0; i < metaItems.length; i++) {
			metaDataKey = (String) segmentMetaData.get(metaItems[i]);
			if (metaDataKey != null) {
				isvisible = true;
				if (segmentData != null) {
					metaDataVal = segmentData.getTable(metaDataKey);
				}
				if (metaDataVal instanceof LuaTable) {
					luaTableData = (LuaTable) metaDataVal;
					metaDataVal = luaTableData.getTable("visible");
					// visible true short-circuits before any text check; visible false sets
					// isvisible false, so this item fails the check below even if it has text.
					if (metaDataVal instanceof Boolean) {
						if (((Boolean) metaDataVal).booleanValue()) {
							return isvisible;
						}
						isvisible = false;
					}
					// src is used only when text is null or LuaNil, e.g. {text=nil, src="img.png"}
					// counts as content.
					metaDataVal = luaTableData.getTable("text");
					if (metaDataVal == null || metaDataVal instanceof LuaNil) {
						metaDataVal = luaTableData.getTable("src");
					}

				}
				// Non-table values reach this check directly, so a plain non-blank string value
				// makes the widget count as visible.
				if (isvisible
						&& !(metaDataVal == null || metaDataVal.toString()
								.trim().length() == 0)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Keeps ASCII letters and digits, and writes whitespace and other defined non-control
	 * characters as decimal references, e.g. ' ' gives "&#32;", '<' gives "&#60;", '\n' gives
	 * "&#10;" (whitespace is checked before control). Other control and undefined characters are
	 * dropped. A surrogate pair becomes one code point, e.g. U+1F600 gives "&#128512;".
	 */
	public static String escapeHtml(String s) {
		StringBuilder result = new StringBuilder(s.length());

		StringCharacterIterator iterator = new StringCharacterIterator(s);
		char ch = iterator.current();
		while (ch != CharacterIterator.DONE) {
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
					|| (ch >= '0' && ch <= '9')) {
				result.append(ch);
			} else if (Character.isWhitespace(ch)) {
				result.append("&#").append((int) ch).append(";");
			} else if (!Character.isISOControl(ch)) {
				if (Character.isHighSurrogate(ch)) {
					char cr = iterator.next();
					int codePoint;
					if (Character.isSurrogatePair(ch, cr)
							&& Character
									.isDefined(codePoint = Character.toCodePoint(ch,
											cr))) {
						result.append("&#").append(codePoint).append(";");
					}
					// After a high surrogate the next char is examined on the next loop pass: a
					// paired low surrogate is then skipped by the low-surrogate test, an unpaired
					// high is dropped and cr is handled normally, and DONE ends the loop.
					ch = cr;
					continue;
				} else if (!Character.isLowSurrogate(ch) && Character.isDefined(ch)) {
					result.append("&#").append((int) ch).append(";");
				}
			}
			ch = iterator.next();
		}
		return result.toString();
	}

	/**
	 * Prefixes '.', '\\', '?', '\'' and '"' with a backslash and copies everything else, e.g.
	 * a.b'c becomes a\.b\'c.
	 */
	public static String replaceescapesequence(String s) {
		StringBuilder result = new StringBuilder();

		StringCharacterIterator iterator = new StringCharacterIterator(s);
		for (char character = iterator.current(); character != CharacterIterator.DONE; character = iterator
				.next()) {
			if (character == '.') {
				result.append("\\.");
			} else if (character == '\\') {
				result.append("\\\\");
			} else if (character == '?') {
				result.append("\\?");
			} else if (character == '\'') {
				result.append("\\'");
			} else if (character == '"') {
				result.append("\\\"");
			} else
				result.append(character);
		}
		return result.toString();
	}

	public static String processRichTextForEvents(String richText)
			throws Exception {
		if (KonyLogger.debug) {
			logger.debug("Rich text before modifing links : " + richText);
		}

		// Only text containing "<a" is parsed; if parsing or rewriting throws, the warning is
		// logged and the original text is returned unchanged. richText must be non-null.
		if (richText.indexOf("<a") != -1) {
			try {
				richText = convert(richText);
			} catch (Exception e) {
				logger.warn("Unable to parse the richtext: " + richText, e);
			}
		}

		if (KonyLogger.debug) {
			logger.debug("Rich text after modifing links : " + richText);
		}

		return richText;
	}

	private static String convert(String textToConvert)
			throws TransformerConfigurationException,
			TransformerFactoryConfigurationError, TransformerException,
			ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// With this feature the parser rejects any DOCTYPE declaration; setFeature throws
		// ParserConfigurationException if the parser does not support it.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		StringBuilder builder = new StringBuilder();
		// Wrapping in one root element lets fragments with several top-level nodes or bare text
		// parse as one XML document.
		builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<khtml>")
				.append(textToConvert.replaceAll("<a", ANCHOR_REPLACE))
				.append("</khtml>");

		// escape ampersands so the wrapped text parses as XML
		InputSource is = new InputSource(new StringReader(builder.toString()
				.replaceAll("&([^;]+(?!(?:\\w|;)))", "&amp;$1")));
		// Malformed markup throws SAXException here, which processRichTextForEvents catches.
		Document doc = factory.newDocumentBuilder().parse(is);
		// The list is in document order, so the index modifyHrefs formats into each href is the
		// anchor's position among all anchors.
		NodeList list = doc.getElementsByTagName("a");

		modifyHrefs(list);

		// convertToXML trims its output, so the string ends with "</khtml>" (8 characters); the
		// start offset skips "<khtml>" (7 characters) and anything before it.
		String xml = convertToXML(doc);
		// strip the <khtml> wrapper
		return xml.substring(xml.indexOf("<khtml>") + 7,
				xml.length() - 8);
	}

	private static void modifyHrefs(NodeList list) throws DOMException,
			UnsupportedEncodingException {
		Node node = null, href = null;
		NamedNodeMap attributes = null;
		String replaceText = null;

		// i counts every anchor, including those skipped for lacking an href or using "tel:", so
		// indices match the NodeList positions.
		for (int i = 0; i < list.getLength(); i++) {
			node = list.item(i);
			attributes = node.getAttributes();
			if (attributes != null) {
				href = attributes.getNamedItem("href");
				if (href != null
						&& (href.getNodeValue() != null && !href.getNodeValue()
								.trim().startsWith("tel:"))) {
					// URLEncoder form-encodes both values, e.g. href "a b" becomes "a+b" and '&'
					// becomes "%26".
					replaceText = String.format(REPLACE_TEXT, i,
							URLEncoder.encode(href.getNodeValue(), "UTF-8"),
							URLEncoder.encode(node.getTextContent(), "UTF-8"));
					href.setNodeValue(replaceText);
				}
			}
		}
	}

	private static String convertToXML(Document doc)
			throws TransformerConfigurationException,
			TransformerFactoryConfigurationError, TransformerException {

		Source src = new DOMSource(doc);
		StringWriter sw = new StringWriter();
		Result result = new StreamResult(sw);
		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		// The html output method writes no XML declaration, which keeps the substring offsets in
		// convert correct.
		transformer.setOutputProperty("method", "html");
		transformer.transform(src, result);
		String xml = sw.toString();

		if (KonyLogger.debug) {
			logger.debug("Segment richtext converted xml: " + xml);
		}

		return xml.trim();
	}

	public static void addNoCache(HttpServletResponse response) {
		response.setDateHeader("Expires", new Date(0).getTime());
        response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0, max-age=0");
        response.setHeader("Pragma", "no-cache");
	}

	public static boolean isCurrentSchemaSecure(HttpServletRequest request) {

		String currentScheme = request.getScheme();

		// Lower-casing makes "HTTPS" count as secure too.
		if (currentScheme.toLowerCase().equals("https")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isAjaxRequest(HttpServletRequest request) {
		// Only the presence of the "ajax" parameter matters; any value, even empty, makes this
		// true.
		if (request.getParameter("ajax") == null) {
			return false;
		}
		return true;
	}

	/**
	 * This method checks if the context path changed in the current request.
	 * This method returns true if the context path is changed.
	 * 
	 * @param executionContext
	 * @return false when there is no new context path set in the execution
	 *         context
	 */

	public static boolean isContextPathChanged(WebUIState uiState,
			ExecutionContext executionContext) {
		boolean contextpathchanged = false;

		if (uiState != null) {
			// The result is true only if the requesting form name is non-null and differs from the
			// response form name, and the requesting form's CONTEXT_PATH is non-null and differs
			// from the response form's. For example, "/a" versus "/b" gives true, and "/a" versus
			// null also gives true. Both forms must be present in uiState as KonyForm instances.
			if (executionContext.getRequestingFormName() != null
					&& !(executionContext.getRequestingFormName()
							.equals(executionContext.getResponseFormName()))) {

				Object resform = uiState.get(executionContext
						.getResponseFormName());
				String newContext = (String) ((KonyForm) resform).map
						.get(KonyConstantsFactory.getPlatformConstants().CONTEXT_PATH);

				Object reqform = uiState.get(executionContext
						.getRequestingFormName());
				String previousContext = (String) ((KonyForm) reqform).map
						.get(KonyConstantsFactory.getPlatformConstants().CONTEXT_PATH);

				if (previousContext != null
						&& !previousContext.equals(newContext)) {
					contextpathchanged = true;
				}

			}

		}
		return contextpathchanged;

	}

	/**
	 * bits must be a multiple of 8 or IllegalArgumentException is thrown; the result is the
	 * decimal text of one 32-bit nextInt from the shared generator, so it may start with '-'.
	 */
	public static String getNextSecureRandom(int bits)
			throws NoSuchAlgorithmException {
		if (bits % 8 != 0) {
			throw new IllegalArgumentException("Size is not divisible by 8!");
		}
		return String.valueOf(sRandom.nextInt());
	}

	/**
	 * Provides randomness for security.
	 */
	private static final SecureRandom sRandom;

	// Change this to use a different algorithm (that may be available on the
	// JRE).
	static {
		try {
			sRandom = SecureRandom.getInstance(SHA1_PRNG);
		} catch (NoSuchAlgorithmException e) {
			// Fail hard
			throw new Error(e);
		}
	}

	/**
	 * This function is to get the KRFID and set into request and session. When
	 * the KRFID scope is session, it is generated only once per session and
	 * reused in the subsequent requests.
	 * 
	 * @return
	 */
	public static String getKRFId(HttpServletRequest request) {

		// The request attribute acts as a per-request cache, so repeated calls in one request
		// return the same token. Without a session or without SECURE_TRANSACTION the token is "".
		// With SESSION scope the session token is reused; with any other scope a new token
		// replaces the session's on each request.
		String krfid = (String) request.getAttribute("krfid");
		if (krfid == null) {
			HttpSession session = request.getSession(false);

			if (session != null && isSecureTransaction(session)) {

				try {
					if (checkKRFIDScope(session)) {
						if (session.getAttribute("krfid") == null) {
							krfid = WAPUtilities.getNextSecureRandom(24);
							request.setAttribute("krfid", krfid);
							session.setAttribute("krfid", krfid);
						} else {
							request.setAttribute("krfid",
									session.getAttribute("krfid"));
							krfid = (String) session.getAttribute("krfid");
						}
					} else {
						krfid = WAPUtilities.getNextSecureRandom(24);
						request.setAttribute("krfid", krfid);
						session.setAttribute("krfid", krfid);
					}

				} catch (NoSuchAlgorithmException ex) {

				}
			} else {
				krfid = "";
			}
		}
		if (KonyLogger.debug) {
			logger.debug(" Processing the KRFID " + krfid);
		}
		request.setAttribute("krfidd", krfid);
		return krfid;
	}

	private static boolean checkKRFIDScope(HttpSession session) {

		// Compares the session LEVEL value with the numeric value of the SESSION scope constant.
		if (getSecureTransactionLevel(session) == OSLib.KRFIdScope.valueOf(
				"SESSION").value("SESSION"))
			return true;
		else
			return false;
	}

	/**
	 * This function does the KRFID validation by comparing the request KRFID
	 * against the KRFID stored in session. Returns false if there is a
	 * mismatch.
	 */
	public static boolean isValidKRFId(HttpServletRequest request) {

		boolean isvalid = true;
		HttpSession session = request.getSession(false);
		String ignoreget = "false";

		if (session != null && session.getAttribute("IGNOREGET") != null) {
			ignoreget = session.getAttribute("IGNOREGET").toString();
		}
		String methodtype = request.getMethod();

		// A GET request skips validation only when the session's IGNOREGET attribute's text is
		// "true".
		if (("GET".equals(methodtype) && ("true".equals(ignoreget)))) {
			if (KonyLogger.debug) {
				logger.debug(" Always returning true as request type is get and ignore get validation flag is set"
						+ isvalid);
			}
		} else {

			if (session != null && isSecureTransaction(session)) {
				String reqKrfid = request.getParameter("krfid");
				if (reqKrfid != null) {
					reqKrfid = reqKrfid.trim();
				}
				if (KonyLogger.debug) {
					logger.debug(" Request KRFID" + reqKrfid);
				}

				String sesKrfid = (String) session.getAttribute("krfid");

				// The request is invalid only when the session holds a token and the trimmed
				// parameter differs or is missing; a secure session without a stored token passes.
				if ((sesKrfid != null) && !(sesKrfid.equals(reqKrfid))) {
					isvalid = false;
				}

				if (KonyLogger.debug) {
					logger.debug(" KRFID in Session " + sesKrfid);
				}
				// Called after the comparison so a token issued here, which replaces the session
				// token under non-session scope, does not affect this check.
				getKRFId(request);
			}
			if (KonyLogger.debug) {
				logger.debug(" Is KRFID Valid" + isvalid);
			}
		}

		if (KonyLogger.debug) {
			logger.debug(" Is KRFID Valid" + isvalid);
		}
		return isvalid;
	}

	public static boolean isSecureTransaction(HttpSession session) {
		// The attribute must be the String "true"; a Boolean value does not match.
		return "true".equals(session.getAttribute("SECURE_TRANSACTION"));
	}

	public static double getSecureTransactionLevel(HttpSession session) {
		// Unboxing means a missing LEVEL attribute throws NullPointerException.
		return (Double) session.getAttribute("LEVEL");
	}

	public static String getRequestParamsJSON(HttpServletRequest request) {

		String paramsJSON = "";
		StringBuilder builder = new StringBuilder();

		Map<String, String[]> reqParams = request.getParameterMap();
		// An empty parameter map gives "" rather than "{}".
		if (reqParams != null && reqParams.size() > 0) {
			builder.append('{');

			Set<String> keys = reqParams.keySet();
			String[] values = null;
			StringBuilder params = null;

			for (String key : keys) {
				params = new StringBuilder();
				values = reqParams.get(key);
				if (values != null) {
					// Multiple values are joined with no separator, e.g. a=1&a=2 gives {"a":"12"}.
					if (values.length > 1) {
						for (String value : values) {
							params.append(value);
						}
					} else if (values.length == 1) {
						params.append(values[0]);
					}
				}
				builder.append(JSONObject.quote(key)); // "key"
				builder.append(':'); // ":"
				builder.append(JSONObject.quote(params.toString())).append(','); // "value",

			}
			// Removes the comma after the last pair.
			builder.deleteCharAt(builder.length() - 1);
			builder.append('}');
			paramsJSON = builder.toString();
		}
		return paramsJSON;
	}

	public static String getRequestHeadersJSON(HttpServletRequest request) {

		String headersJSON = "";
		StringBuilder builder = new StringBuilder();
		builder.append('{');
		Enumeration headerNames = request.getHeaderNames();

		while (headerNames.hasMoreElements()) {
			String headerName = (String) headerNames.nextElement();
			if (headerName != null && request.getHeader(headerName) != null) {
				String headervalue = request.getHeader(headerName);

				try {
					// Header values are URL-encoded and header names are written between quotes as
					// they are.
					headervalue = URLEncoder.encode(headervalue, "UTF-8");
				} catch (UnsupportedEncodingException ex) {
				}

				builder.append('"').append(headerName).append('"'); // "key"
				builder.append(':'); // ":"
				builder.append('"').append(headervalue).append('"').append(','); // "value",

			}
		}
		builder.deleteCharAt(builder.length() - 1);
		builder.append('}');

		headersJSON = builder.toString();

		return headersJSON;
	}

	public static String[] getJSONArray(Object temp) {
		// The default is 12 null entries, returned for an empty or missing list and for input that
		// is neither a LuaTable nor a String.
		String[] array = new String[12];
		Vector lst = null;

		if (temp instanceof LuaTable) {
			lst = ((LuaTable) temp).list;
			if ((lst == null) || (lst.size() == 0)) {
				return array;
			} else {
				// The array has at least 12 slots, e.g. a 3-item list gives length 12 with 3
				// filled and a 20-item list gives length 20; nested tables leave their slot null.
				array = new String[Math.max(array.length, lst.size())];
				for (int i = 0; i < lst.size(); i++) {
					Object value = lst.elementAt(i);
					if (!(value instanceof LuaTable)) {
						array[i] = value.toString();
					}
				}
			}
		} else if (temp instanceof String) {
			// A String is split on commas, e.g. "a,b" gives {"a","b"}.
			array = ((String) temp).split(",");
		}
		return array;
	}

}
