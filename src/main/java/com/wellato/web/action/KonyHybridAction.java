/*
 * Processes a hybrid request with the session's global state prepared: it may call a named Lua
 * function with JSON-decoded arguments, show a requested form, and handle an idle-timeout event,
 * collecting the outcome in a response Hashtable. The continueNormalFlow entry tells the caller
 * whether normal rendering goes on; form type "2.0" keeps it true while "1.0" or no recorded type
 * stops it. getFormType and performDynamicFormShow read per-form "<form>.formtype" entries from
 * the UI state, and performHybridFormShow writes a hybrid response straight to the servlet output.
 */
package com.wellato.web.action;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.KonyAppConfig;
import com.wellato.web.WebUIState;
import com.wellato.web.exception.UIStateReadException;
import com.wellato.web.lua.LuaInvoker;
import com.wellato.web.util.WAPUtilities;
import com.konylabs.api.ExecutionContext;
import com.konylabs.api.ui.KonyForm;
import com.konylabs.api.util.JSONUtil;
import com.konylabs.log.KonyLogger;
import com.konylabs.vm.LuaNil;
import com.konylabs.vm.LuaTable;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KonyHybridAction extends KonyAction {

	static Logger logger = LogFactory.getLogger(KonyHybridAction.class);

	@Override
	public Hashtable performAction(HttpServletRequest request,
			HttpServletResponse response, KonyAppConfig konyAppConfig)
			throws ServletException, IOException {

		
		if(KonyLogger.debug)
		{
			logger.debug(" Processing the hybrid Action ");
		}
		Hashtable responseParams = new Hashtable();
		KonyResponseActionType responseType = KonyResponseActionType.GENERIC_RESPONSE;
		WebUIState uiState = getWebUIStateFromSession(request);
		ExecutionContext context = ExecutionContext
				.getCurrentExecutionContext();
		Hashtable globalState = uiState.getGlobalState();
		try {
			LuaInvoker.prepareGlobalStateForRequest(globalState,context);
		    // Marks the transaction variable np as true before any Lua code runs for this request.
		    uiState.setWebTransactionVariable("np", "true");
		   
			// A non-blank hybridfunction parameter names the Lua function to run; when it is blank
			// or absent, both the call and the display handling below are skipped.
			if (request.getParameter("hybridfunction") != null
					&& !request.getParameter("hybridfunction").trim()
							.equals("")) {
				
				String hybridParams = request.getParameter("hybridparams");
				Object[] tempParams = null;
				if (request.getParameter("hybridparams") != null
						&& !request.getParameter("hybridparams").trim()
								.equals("")) {
					
					// hybridparams is JSON; the first size() entries of the table's list part
					// become the positional arguments in order, so a two-element array gives a
					// tempParams of length 2.
					LuaTable table = JSONUtil
							.convertJSONToLuaTable(hybridParams);
					int size = table.size();
					tempParams = new Object[size];
					for (int i = 0; i < size; i++) {
						tempParams[i] = table.list.get(i);
					}
				} else {
					
					// Without parameters the function is still called, with a single nil argument
					// rather than an empty array.
					tempParams = new Object[1];
					tempParams[0] = LuaNil.nil;
				}
				String utilFunctionToExecute = request
						.getParameter("hybridfunction");
				
					LuaInvoker.invoke(utilFunctionToExecute, tempParams, null,
							context);
				
				
				// If the Lua code asked for the session to end, the result is flagged for
				// invalidation, and the display handling below still runs.
				if (context.shouldSessionBeInvalidated()) {
					responseType = KonyResponseActionType.RESPONSE_SESSIONINVALIDATION;
					responseParams.put("response_action_type", responseType);
				}
				// The display the Lua code chose decides the flow: a FORM display is handled by
				// its form type, and any other display goes through prepareForResponse.
				if (context.getCurrentDisplayType().toString().equals("FORM")) {
					 
					String formType = getFormType(context, uiState);

					// Type 1.0 or no recorded type stops normal flow; type 2.0 continues it,
					// passes the form id as a request attribute for performHybridFormShow and
					// stores a hybrid response in hyd2nat. Any other type leaves
					// continueNormalFlow unset.
					if (formType == null || formType.equals("1.0")) {
						context.setHybridFormType(formType);
						context.setHybridFormID(context.getCurrentDisplay()
								.toString());
						responseParams.put("continueNormalFlow", "false");
					} else if (formType.equals("2.0")) {
						context.setHybridFormType(formType);
						context.setHybridFormID(context.getCurrentDisplay()
								.toString());
						request.setAttribute("formid", context.getCurrentDisplay());
						responseParams.put("continueNormalFlow", "true");
						uiState.setWebTransactionVariable("hyd2nat",
								prepareHybridResponse(context));
					}
				} else {
				
					prepareForResponse(request, response, konyAppConfig,
							context, responseParams);
					responseParams.put("continueNormalFlow", "true");
				}
				
			}
			// A non-blank formid parameter shows that form; getFormType is called only for its
			// side effect of setting the hybrid form type on the context.
			if(request.getParameter("formid")!=null && !request.getParameter("formid").trim().equals("") ){
				getFormType(context, uiState);
				responseParams.put("continueNormalFlow", "true");
				performDynamicFormShow(request, uiState);
			}
			// An idle event replaces the whole response table with the idle-timeout result,
			// dropping any keys set above; IdleTimeOutAction prepares and resets the global state
			// again on its own.
			if(request.getParameter("konyidleevent") != null)
			{
				IdleTimeOutAction idleTimeOutAction = new IdleTimeOutAction();
				responseParams = idleTimeOutAction.performAction(request,response,konyAppConfig);
				responseType = (KonyResponseActionType)responseParams.get("response_action_type");
				
				if(KonyResponseActionType.RESPONSE_SESSIONINVALIDATION.equals(responseType))
				{
					responseType = KonyResponseActionType.RESPONSE_SESSIONINVALIDATION;
					responseParams.put("response_action_type",responseType);
					String formtype = getFormType(context, uiState);
					
					// After invalidation, form types null, "0" or "1.0" stop normal flow, while
					// "2.0" continues it.
					if(formtype == null || formtype.equals("0") || formtype.equals("1.0"))
					{
						
						responseParams.put("continueNormalFlow", "false");
					}
					else if (formtype.equals("2.0"))
						responseParams.put("continueNormalFlow", "true");
				}
			}
		} finally {
			if (uiState.getGlobalState() != null)
				LuaInvoker.resetGlobalStatePostRequest(uiState.getGlobalState(), context);
		}
        return responseParams;
	}

	/**
	 * Looks up "<responseFormName>.formtype" in the UI state. When present, the value is also
	 * recorded on the context as the hybrid form type; otherwise it returns null and leaves the
	 * context unchanged. For example, a response form frmA with "2.0" stored returns "2.0".
	 */
	public String getFormType(ExecutionContext context, WebUIState uiState)
			throws UIStateReadException {
		String currentForm = context.getResponseFormName();
		{
			Object formtype = uiState.get(currentForm + ".formtype");
			if (formtype != null) {
				context.setHybridFormType(formtype.toString());
				return formtype.toString();
			}
		}

		return null;
	}

	/**
	 * Copies form id, form type, function and parameters onto the context, then writes the
	 * prepared hybrid response as UTF-8 HTML with no-cache headers. The formid request attribute
	 * set by performAction wins over the formid parameter because it is checked second.
	 */
	public void performHybridFormShow(HttpServletRequest request,
			HttpServletResponse response) {
		String formid = null;
		String formType = null;
		String hybridfunction = null;
		String hybridparams = null;
		ExecutionContext context = ExecutionContext.getCurrentExecutionContext();
		if (request.getParameter("formid") != null
				&& !request.getParameter("formid").trim().equals("")) {
			formid = request.getParameter("formid");
			context.setHybridFormID(formid);
		}
		if(request.getAttribute("formid")!=null && !request.getAttribute("formid").toString().trim().equals("")){
			formid = request.getAttribute("formid").toString();
			context.setHybridFormID(formid);
		}
		if (context.getHybridFormType() != null ) {
			formType = context.getHybridFormType();
			context.setHybridFormType(formType);
		}
		if (request.getParameter("hybridfunction") != null
				&& !request.getParameter("hybridfunction").trim().equals("")) {
			hybridfunction = request.getParameter("hybridfunction");
			context.setHybridFunction(hybridfunction);
		}
		if (request.getParameter("hybridparams") != null
				&& !request.getParameter("hybridparams").trim().equals("")) {
			hybridparams = request.getParameter("hybridparams");
			context.setHybridParams(hybridparams);
		}
		String hybridResponse = prepareHybridResponse(context);
		try {
			response.setContentType("text/html; charset=UTF-8");
		    response.setCharacterEncoding("UTF-8");
        	WAPUtilities.addNoCache(response); 
        	response.getWriter().write(hybridResponse);
        	
		} catch (IOException ex) {
		}
	}
	/**
	 * Shows the form named by the formid parameter. A preventprepost parameter with any value sets
	 * prevent-pre-post on the context, and a recorded form type marks the context non-hybrid. The
	 * form object stored under that id is shown only when present.
	 */
	public void performDynamicFormShow(HttpServletRequest request,WebUIState uiState){
		String formid = null;
		
		formid = request.getParameter("formid");
		
		String preventPrePost = request.getParameter("preventprepost");
		ExecutionContext context = ExecutionContext.getCurrentExecutionContext();
		if(preventPrePost!=null)
		context.setPreventPrePost(true);
		
		context.setHybridFormID(formid);
		Object formtype = uiState.get(formid + ".formtype");
		
		if (formtype != null) {
			context.setHybridFormType(formtype.toString());
			context.setIsHybrid(false);
		}
		KonyForm form = (KonyForm) uiState.get(context.getHybridFormID());
		if (form != null)
			form.show();
		
	}
}
