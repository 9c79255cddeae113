/*
 * Serves every request of the app. init starts the VM pool and compiles the app script and the
 * luatable.js helpers once for the servlet. service then runs each request through the same steps:
 * wrap the response to notice any write, enter a Rhino context, start or resume the session, build
 * the execution context, identify and run one action, save the double-submission token, handle a
 * session invalidation, render, and finally clear the one-request variables. Each session keeps
 * its page state under "uiState" and its own JavaScript scope under "jsScope". startSession must
 * run before prepareContext, which reads both of them.
 */
package com.wellato.web;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.rhino.SandboxContextFactory;
import com.wellato.rhino.serverapi.JSExecutionContext;
import com.wellato.web.action.AppInitAction;
import com.wellato.web.action.AppMenuMoreAction;
import com.wellato.web.action.BrowserBackAction;
import com.wellato.web.action.DeepLinkAction;
import com.wellato.web.action.EventAction;
import com.wellato.web.action.FormDisplayAction;
import com.wellato.web.action.IdleTimeOutAction;
import com.wellato.web.action.KonyActionType;
import com.wellato.web.action.KonyHybridAction;
import com.wellato.web.action.KonyResponseActionType;
import com.wellato.web.action.SecureCallAction;
import com.wellato.web.action.SessionInvalidatorAction;
import com.wellato.web.action.SubmitEventAction;
import com.wellato.web.action.WidgetServiceAction;
import com.wellato.web.action.helper.DeviceIdentifierActionHelper;
import com.wellato.web.action.helper.DoubleSubmissionActionHelper;
import com.wellato.web.action.helper.EventIdentificationActionHelper;
import com.wellato.web.action.helper.HistoryActionHelper;
import com.wellato.web.exception.LuaInvocationException;
import com.wellato.web.exception.UIStateReadException;
import com.wellato.web.exception.UIStateSetException;
import com.wellato.web.handler.AlertWidgetHandler;
import com.wellato.web.handler.GenericWidgetHandler;
import com.wellato.web.handler.GridWidgetHandler;
import com.wellato.web.handler.TabWidgetHandler;
import com.wellato.web.lua.LuaInvoker;
import com.wellato.web.util.WAPUtilities;
import com.konylabs.api.ExecutionContext;
import com.konylabs.api.error.KonyError;
import com.konylabs.api.ui.KonyPopup;
import com.konylabs.api.ui.constants.KonyConstantsFactory;
import com.konylabs.api.ui.structures.AppMenuStructure;
import com.konylabs.api.util.JSONUtil;
import com.konylabs.libintf.Library;
import com.konylabs.vm.LuaError;
import com.konylabs.vm.LuaTable;
import com.konylabs.vm.LuaVM;
import com.konylabs.vm.VMPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

/**
 * Starts the app and answers its requests. Each request gets a JSExecutionContext over the
 * session's page state (WebUIState, "uiState") and the session's own JavaScript scope, is mapped
 * to one action, follows the action's response type, and is answered with the special markup
 * (alert, URL, hybrid call) or the displayed form as JSON.
 */
public class ThinClientServlet extends HttpServlet {

	private static final Logger logger = LogFactory.getLogger(ThinClientServlet.class);
	/**
	 * Session attribute that holds each session's JavaScript scope: startSession writes it and
	 * prepareContext hands it to the request's context.
	 */
	private static final String SCOPE = "jsScope";
	/**
	 * Page-state variables that hold for one request only: service's finally removes each of them,
	 * so the session's next request starts without them.
	 */
	private static final String[] TRANSACTION_VARIABLES = { "np", "webalert", "securecall", "externalurl",
			"newwindowurl", "hyd2nat", "previousform", "tabview", "Post_Data" };

	private KonyAppConfig konyAppConfig;
	private String appId;
	/**
	 * Set once in init and handed to every request's execution context in prepareContext.
	 */
	private LuaVM luaVM;
	/**
	 * Compiled once here and executed into each new session's scope by startSession, after
	 * luaTableScript.
	 */
	private Script appScript;
	private Script luaTableScript;

	/** Starts the VM with the app script, then compiles the script once for every session. */
	public void init() throws ServletException {
		konyAppConfig = new KonyAppConfig(getServletConfig());
		appId = getInitParameter("appId");
		String appScriptPath = getInitParameter("appScript");
		// The app script resource is opened here for the VM pool and again below for compiling,
		// because one stream can be read only once.
		luaVM = LuaInvoker.startLuaPool(appId, getServletContext().getResourceAsStream(appScriptPath));
		// Compiling needs a Rhino context entered on this thread; the finally block leaves it
		// whether or not compiling fails.
		Context cx = SandboxContextFactory.getContextFactory().enterContext();
		try (InputStream app = getServletContext().getResourceAsStream(appScriptPath);
				InputStream luaTable = getClass().getResourceAsStream("/luatable.js")) {
			appScript = cx.compileReader(new InputStreamReader(app, StandardCharsets.UTF_8), appScriptPath, 1, null);
			luaTableScript = cx.compileReader(new InputStreamReader(luaTable, StandardCharsets.UTF_8), "luatable.js", 1, null);
		} catch (IOException e) {
			throw new ServletException("Unable to read the app script " + appScriptPath, e);
		} finally {
			Context.exit();
		}
	}

	protected void service(HttpServletRequest request, HttpServletResponse servletResponse) throws IOException {
		// A one-element array, so the anonymous wrapper below can set the flag from inside a
		// method.
		boolean[] written = { false };
		// Any call of getWriter through this wrapper, by an action, a handler or render itself,
		// sets the flag. render then adds nothing to an answer an action has already written.
		HttpServletResponse response = new HttpServletResponseWrapper(servletResponse) {
			public PrintWriter getWriter() throws IOException {
				written[0] = true;
				return super.getWriter();
			}
		};
		// Entered for this request only and exited in finally; every script call during the
		// request runs in it.
		Context cx = SandboxContextFactory.getContextFactory().enterContext();
		JSExecutionContext context = new JSExecutionContext(request);
		// Makes this request's context reachable to code that looks up the current context
		// statically; the finally clears it so the thread carries nothing into its next request.
		ExecutionContext.setCurrentExecutionContext(context);
		// Stays null when a failure comes before prepareContext, and the finally then has no
		// variables to clear.
		WebUIState uiState = null;
		try {
			request.setAttribute("requestID", UUID.randomUUID().toString());
			if (request.getParameter("cacheid") != null) {
				request.setAttribute("cacheid", request.getParameter("cacheid"));
			}
			HttpSession session = request.getSession(false);
			// A session that exists but has no page state also counts as new, and startSession
			// fills that same session.
			boolean newSession = session == null || session.getAttribute("uiState") == null;
			if (newSession) {
				startSession(request, cx);
			} else {
				new HistoryActionHelper().updateHistoryInfo(request, response, konyAppConfig);
			}
			// Must follow startSession, because it reads "uiState" and the scope from the session.
			uiState = prepareContext(context, request, cx);
			KonyActionType actionType = new EventIdentificationActionHelper().identifyAction(request, uiState, newSession);
			WAPUtilities.getKRFId(request);
			// A token that isn't this session's gets a 403 with an empty error code, and no action
			// runs.
			if (actionType == KonyActionType.GENERIC_ERROR) {
				writeError(response, HttpServletResponse.SC_FORBIDDEN, "", "The request's token is not this session's");
				return;
			}
			Hashtable responseParams = performAction(actionType, request, response, uiState);
			new DoubleSubmissionActionHelper().saveToken(request, uiState);
			// Some actions return no params; the response type is then null and the invalidation
			// branch is skipped.
			KonyResponseActionType responseType = responseParams == null ? null
					: (KonyResponseActionType) responseParams.get("response_action_type");
			if (responseType == KonyResponseActionType.RESPONSE_SESSIONINVALIDATION) {
				SessionInvalidatorAction invalidator = new SessionInvalidatorAction();
				Hashtable invalidationParams = invalidator.performAction(request, response, konyAppConfig);
				// The invalidator reports the same response type again when the answer is a URL
				// display.
				if (invalidationParams.get("response_action_type") == KonyResponseActionType.RESPONSE_SESSIONINVALIDATION) {
					// A URL display: the URL is the answer, and the session ends.
					render(request, response, context, uiState, written[0]);
					invalidator.invalidateSession(request);
					return;
				}
				// Otherwise the session is replaced: a new one gets a new scope and page state,
				// the context is rebuilt over it, the app initializes as on a first request, and
				// then the post-invalidation step runs with the invalidator's params.
				invalidator.invalidateSession(request);
				startSession(request, cx);
				uiState = prepareContext(context, request, cx);
				new AppInitAction().performAction(request, response, konyAppConfig);
				invalidator.performPostSessionInvalidationAction(request, response, konyAppConfig, invalidationParams);
			}
			// A hybrid action whose params carry "continueNormalFlow" set to "false" has its form
			// shown before rendering.
			if (actionType == KonyActionType.KONY_HYBRID && "false".equals(responseParams.get("continueNormalFlow"))) {
				new KonyHybridAction().performHybridFormShow(request, response);
			}
			// Reads the flag at this point, so a write by any of the steps above keeps render from
			// writing.
			render(request, response, context, uiState, written[0]);
		} catch (Exception e) {
			logger.error("Error while answering the request", e);
			// Any failure, including one in render, is answered with a 500 and the JSON error.
			// errorCode gives "" for exception types without a code.
			writeError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCode(e), e.getMessage());
		} finally {
			if (uiState != null) {
				// Runs even after a failure, once the page state is known.
				for (String name : TRANSACTION_VARIABLES) {
					uiState.removeWebTransactionVariable(name);
				}
			}
			ExecutionContext.setCurrentExecutionContext(null);
			Context.exit();
		}
	}

	/**
	 * Maps each action type to one action or widget handler. Each returns the params from which
	 * service reads "response_action_type". GENERIC_ERROR never reaches this method, because
	 * service answers it first. The default throws, and service turns that into a 500.
	 */
	private Hashtable performAction(KonyActionType actionType, HttpServletRequest request, HttpServletResponse response,
			WebUIState uiState) throws ServletException, IOException {
		switch (actionType) {
		case APPINIT:
			return new AppInitAction().performAction(request, response, konyAppConfig);
		case GENERIC_SUBMIT_EVENT:
			return new SubmitEventAction().performAction(request, response, konyAppConfig);
		case GENERIC_EVENT:
			return new EventAction().performAction(request, response, konyAppConfig);
		case FORM_DISPLAY:
			return new FormDisplayAction().performAction(request, response, konyAppConfig);
		case BROWSER_BACK:
			return new BrowserBackAction().performAction(request, response, konyAppConfig);
		case SECURE_CALL:
			return new SecureCallAction().performAction(request, response, konyAppConfig);
		case DEEP_LINK:
			return new DeepLinkAction().performAction(request, response, konyAppConfig);
		case SESSION_INVALIDATION:
			return new SessionInvalidatorAction().performAction(request, response, konyAppConfig);
		case TIMEOUT_EVENT:
			return new IdleTimeOutAction().performAction(request, response, konyAppConfig);
		case KONY_HYBRID:
			return new KonyHybridAction().performAction(request, response, konyAppConfig);
		case WIDGET_SERVICE:
			return new WidgetServiceAction().performAction(request, response, konyAppConfig);
		case ALERT:
			return new AlertWidgetHandler().handleWidget(request, response, konyAppConfig);
		case TAB:
			return new TabWidgetHandler().handleWidget(request, response, konyAppConfig);
		case GRID:
			return new GridWidgetHandler().handleWidget(request, response, konyAppConfig);
		case APPMENU_MORE:
			Hashtable responseParams = new AppMenuMoreAction().performAction(request, response, konyAppConfig);
			// The app menu's "more" action also shows the menu as a popup over the form named by
			// the returned "formid".
			showAppMenu((String) responseParams.get("formid"), uiState);
			return responseParams;
		default:
			throw new IllegalStateException("No action for " + actionType);
		}
	}

	/** The visible app menu items, as a popup form over the form shown. */
	private void showAppMenu(String formId, WebUIState uiState) {
		LuaTable items = new LuaTable();
		ArrayList<AppMenuStructure> menu = uiState.getAppMenuItems();
		// With no menu items, the popup still shows, with an empty item list.
		if (menu != null) {
			for (AppMenuStructure item : menu) {
				LuaTable entry = new LuaTable();
				entry.setTable("id", item.id);
				entry.setTable("title", item.title);
				entry.setTable("icon", item.icon);
				entry.setTable("skin", item.skin);
				entry.setTable("focusSkin", item.focusSkin);
				// The count goes into the table boxed as a Double.
				entry.setTable("count", Double.valueOf(item.count));
				items.list.add(entry);
			}
		}
		LuaTable properties = new LuaTable();
		properties.setTable("id", formId);
		properties.setTable("items", items);
		new KonyPopup(new Object[] { properties }).show();
	}

	/**
	 * A new session: its page state and its own JavaScript scope, with the standard objects, the
	 * kony.luatable helpers, every library under its namespace, and then the app script run into it.
	 * Its cache id is the client's, or its own id, and its image category the konydpi cookie's.
	 */
	private void startSession(HttpServletRequest request, Context cx) {
		HttpSession session = request.getSession(true);
		String cacheId = request.getParameter("cacheid");
		session.setAttribute("cacheid", cacheId != null ? cacheId : session.getId());
		session.setAttribute("imagecat", new DeviceIdentifierActionHelper().getDpiFromCookie(request));
		Scriptable scope = cx.initStandardObjects();
		// The luatable helpers run first, so that the libraries and the app script can use them.
		luaTableScript.exec(cx, scope);
		for (Library library : VMPool.getLibraries()) {
			// A dotted namespace becomes nested objects. For example, "kony.os" finds or creates a
			// "kony" object in the scope and puts the library in it as "os". A single name such as
			// "test" skips the loop and puts the library straight into the scope.
			String[] names = library.getNameSpace().split("\\.");
			Scriptable parent = scope;
			for (int i = 0; i < names.length - 1; i++) {
				Object child = parent.get(names[i], parent);
				// A missing name, or a value that isn't an object, is replaced by a new empty
				// object whose parent scope is the session scope.
				if (!(child instanceof Scriptable)) {
					child = cx.newObject(scope);
					parent.put(names[i], parent, child);
				}
				parent = (Scriptable) child;
			}
			parent.put(names[names.length - 1], parent, Context.javaToJS(library, scope));
		}
		// The app script runs last, so that its top-level code can reach every library.
		appScript.exec(cx, scope);
		session.setAttribute(SCOPE, scope);
		// Page state is set last. It is the mark service checks for a started session, so a
		// failure above leaves the session to be started again on the next request.
		session.setAttribute("uiState", new WebUIState());
	}

	private WebUIState prepareContext(JSExecutionContext context, HttpServletRequest request, Context cx) {
		HttpSession session = request.getSession(false);
		WebUIState uiState = (WebUIState) session.getAttribute("uiState");
		context.setVmInstance(luaVM);
		context.setAppID(appId);
		context.setGlobalState(uiState.getGlobalState());
		context.setJsContext(cx);
		context.setJsScope((Scriptable) session.getAttribute(SCOPE));
		context.setGlobalState();
		String formId = request.getParameter("formid");
		context.setRequestingFormName(formId);
		if (formId != null) {
			// The form's submit-secure flag is read from page state under
			// "<formid>.<SUBMIT_SECURE>". For example, formid "frmMain" reads "frmMain." followed
			// by the platform constant.
			context.setRequestingFormSecure(uiState.getBoolValue(formId + "."
					+ KonyConstantsFactory.getPlatformConstants().SUBMIT_SECURE));
		}
		context.setPreferredML(new DeviceIdentifierActionHelper().identifyPreferredMarkup(request, konyAppConfig));
		return uiState;
	}

	/**
	 * Nothing more when the action has written the answer. Else the special conditions, in their
	 * single-page form for single-page devices, or the displayed form as JSON; a form shown is
	 * recorded as the current form (cfi), and the one before it as the previous form (pfi).
	 */
	private void render(HttpServletRequest request, HttpServletResponse response, ExecutionContext context,
			WebUIState uiState, boolean written) throws IOException {
		if (written) {
			return;
		}
		// Devices with a single-page markup get the single-page form of the special conditions.
		String answer = new DeviceIdentifierActionHelper().identifySPAMarkup(request) != null
				? new WAPUtilities().checkForSpecialConditionsSPATC(uiState)
				: WAPUtilities.checkForSpecialConditions(uiState);
		// An empty string means no special condition applies, and the displayed form is answered
		// instead.
		if (answer.length() == 0) {
			answer = (String) new GenericWidgetHandler().handleWidget(request, response, konyAppConfig);
		}
		String shownForm = context.getResponseFormName();
		Object currentForm = uiState.getSessionLevelVariable("cfi");
		// For example, with cfi "frmA", showing "frmB" sets pfi to "frmA" and cfi to "frmB".
		// Showing "frmB" again changes neither, so pfi keeps the form shown before it. On the
		// first form, cfi is null and pfi stays unset.
		if (context.getCurrentDisplayType() == ExecutionContext.DisplayType.FORM && shownForm != null
				&& !shownForm.equals(currentForm)) {
			if (currentForm != null) {
				uiState.setSessionLevelVariable("pfi", currentForm);
			}
			uiState.setSessionLevelVariable("cfi", shownForm);
		}
		response.setContentType("text/html; charset=UTF-8");
		response.getWriter().write(answer);
	}

	/**
	 * Only these exception types carry an error code. LuaError and KonyError codes are turned into
	 * text with String.valueOf.
	 */
	private static String errorCode(Exception e) {
		if (e instanceof LuaInvocationException) {
			return ((LuaInvocationException) e).getErrorCode();
		} else if (e instanceof UIStateReadException) {
			return ((UIStateReadException) e).getErrorCode();
		} else if (e instanceof UIStateSetException) {
			return ((UIStateSetException) e).getErrorCode();
		} else if (e instanceof LuaError) {
			return String.valueOf(((LuaError) e).getErrorCode());
		} else if (e instanceof KonyError) {
			return String.valueOf(((KonyError) e).getErrorCode());
		}
		return "";
	}

	/** The GENERIC_ERROR answer: the error code and message as JSON. */
	private static void writeError(HttpServletResponse response, int status, String code, String message)
			throws IOException {
		LuaTable error = new LuaTable();
		error.setTable("errcode", code);
		error.setTable("errmsg", message);
		// Status and content type are set before getWriter, because a charset set after the writer
		// is taken no longer applies to it.
		response.setStatus(status);
		response.setContentType("application/json; charset=UTF-8");
		response.getWriter().write(JSONUtil.convertLuaTableToJSON(error));
	}
}
