/*
 * Stand-in for the runtime's per-request execution context, written for this project from its
 * callers. It holds what one request works on: the display to answer with, the requesting form,
 * the queue of widget events, the hybrid call fields and the global state, and it is the
 * thread's current context while the request runs. It has no script engine of its own:
 * JSExecutionContext overrides executeNow to run JavaScript.
 */
package com.konylabs.api;

import com.konylabs.api.ui.KonyAlert;
import com.konylabs.vm.Function;
import com.konylabs.vm.LuaError;
import com.konylabs.vm.LuaNil;
import com.konylabs.vm.LuaTable;
import com.konylabs.vm.LuaVM;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ExecutionContext {

	public enum DisplayType {
		FORM, ALERT, URL, NEW_URL, POPUP
	}

	private static final ThreadLocal<ExecutionContext> current = new ThreadLocal<ExecutionContext>();

	private final HttpServletRequest request;
	private final Hashtable attributes = new Hashtable();
	private final List<KonyWidgetEvent> events = new ArrayList<KonyWidgetEvent>();
	private Hashtable globalState;
	private LuaVM vmInstance;
	private String appID;
	private String preferredML;
	private Object currentDisplay;
	private DisplayType currentDisplayType = DisplayType.FORM;
	private KonyAlert responseAlert;
	private String requestingFormName;
	private boolean requestingFormSecure;
	private boolean requestingFormDataSecure;
	private boolean responseFormSecure;
	private boolean responseFormNoCache;
	private String precedingForm;
	private boolean preventPrePost;
	private boolean sessionInvalidated;
	private boolean hasCookies;
	private boolean isHybrid;
	private String hybridFormID;
	private String hybridFormType;
	private String hybridFunction;
	private String hybridParams;
	private String hybridPlatform;

	public ExecutionContext(HttpServletRequest request) {
		this.request = request;
	}

	public static ExecutionContext getCurrentExecutionContext() {
		return current.get();
	}

	/** Makes the context the current thread's; null ends it. */
	public static void setCurrentExecutionContext(ExecutionContext context) {
		if (context == null) {
			current.remove();
		} else {
			current.set(context);
		}
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public Hashtable getGlobalState() {
		return globalState;
	}

	public void setGlobalState(Hashtable globalState) {
		this.globalState = globalState;
	}

	/** Walks a dotted key such as "kony.app.initializationevents" through the tables it names. */
	public Object getGlobalUIStateAttribute(Object key) {
		String[] parts = String.valueOf(key).split("\\.");
		Object value = getGlobalState().get(parts[0]);
		for (int i = 1; i < parts.length; i++) {
			value = value instanceof LuaTable ? ((LuaTable) value).getTable(parts[i]) : null;
		}
		return value == LuaNil.nil ? null : value;
	}

	public LuaVM getVmInstance() {
		return vmInstance;
	}

	public void setVmInstance(LuaVM vmInstance) {
		this.vmInstance = vmInstance;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getPreferredML() {
		return preferredML;
	}

	public void setPreferredML(String preferredML) {
		this.preferredML = preferredML;
	}

	/** Runs a function now; there is no engine in this class, see JSExecutionContext. */
	public Object[] executeNow(Function function, Object[] params) {
		throw new LuaError("No script engine to run " + function, 1);
	}

	public void addEvent(Function function, Object[] params) {
		addEvent(function, params, null);
	}

	public void addEvent(Function function, Object[] params, String functionName) {
		events.add(new KonyWidgetEvent(function, params, functionName));
	}

	public List<KonyWidgetEvent> getAllEvents() {
		return events;
	}

	/**
	 * A form is displayed by its id, an alert by its KonyAlert, a popup by its id and a URL by
	 * the URL itself.
	 */
	public void setCurrentDisplay(Object display, DisplayType type) {
		currentDisplay = display;
		currentDisplayType = type;
		if (display instanceof KonyAlert) {
			responseAlert = (KonyAlert) display;
		}
	}

	public Object getCurrentDisplay() {
		return currentDisplay;
	}

	public DisplayType getCurrentDisplayType() {
		return currentDisplayType;
	}

	public String getResponseFormName() {
		return currentDisplay instanceof String ? (String) currentDisplay : null;
	}

	public String getResponsePopupName() {
		return getResponseFormName();
	}

	public String getResponseURL() {
		return getResponseFormName();
	}

	public KonyAlert getResponseAlert() {
		return responseAlert;
	}

	public String getRequestingFormName() {
		return requestingFormName;
	}

	public void setRequestingFormName(String requestingFormName) {
		this.requestingFormName = requestingFormName;
	}

	public boolean isRequestingFormSecure() {
		return requestingFormSecure;
	}

	public void setRequestingFormSecure(boolean requestingFormSecure) {
		this.requestingFormSecure = requestingFormSecure;
	}

	public void setRequestingFormDataSecure(boolean requestingFormDataSecure) {
		this.requestingFormDataSecure = requestingFormDataSecure;
	}

	public boolean isResponseFormSecure() {
		return responseFormSecure;
	}

	public void setResponseFormSecure(boolean responseFormSecure) {
		this.responseFormSecure = responseFormSecure;
	}

	public void setResponseFormNoCache(boolean responseFormNoCache) {
		this.responseFormNoCache = responseFormNoCache;
	}

	public void setPrecedingForm(String precedingForm) {
		this.precedingForm = precedingForm;
	}

	public void setPreventPrePost(boolean preventPrePost) {
		this.preventPrePost = preventPrePost;
	}

	/** Asks for the session to end once this request's action is done. */
	public void invalidateSession() {
		sessionInvalidated = true;
	}

	public boolean shouldSessionBeInvalidated() {
		return sessionInvalidated;
	}

	public boolean hasCookies() {
		return hasCookies;
	}

	public void setHasCookies(boolean hasCookies) {
		this.hasCookies = hasCookies;
	}

	public boolean getIsHybrid() {
		return isHybrid;
	}

	public void setIsHybrid(boolean isHybrid) {
		this.isHybrid = isHybrid;
	}

	public String getHybridFormID() {
		return hybridFormID;
	}

	public void setHybridFormID(String hybridFormID) {
		this.hybridFormID = hybridFormID;
	}

	public String getHybridFormType() {
		return hybridFormType;
	}

	public void setHybridFormType(String hybridFormType) {
		this.hybridFormType = hybridFormType;
	}

	public String getHybridFunction() {
		return hybridFunction;
	}

	public void setHybridFunction(String hybridFunction) {
		this.hybridFunction = hybridFunction;
	}

	public String getHybridParams() {
		return hybridParams;
	}

	public void setHybridParams(String hybridParams) {
		this.hybridParams = hybridParams;
	}

	public String getHybridPlatform() {
		return hybridPlatform;
	}
}
