/*
 * Serves widget service calls made from a rendered form. A timed-out session is handed to
 * IdleTimeOutAction; otherwise, when the request carries a non-blank event, its values are applied
 * to the UI state ignoring submit, queued events run inside prepared Lua global state, the
 * requesting form is prepared as the response and data-store cookies are written. Then, only for
 * rtype "01" (JSON), the widget type in wttype picks a handler whose string result is written
 * straight to the response body. The method returns null unless it delegates to the timeout
 * action.
 */
package com.wellato.web.action;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.KonyAppConfig;
import com.wellato.web.UIStateUpdateHelper;
import com.wellato.web.WebUIState;
import com.wellato.web.WidgetTypes;
import com.wellato.web.action.helper.CookieActionHelper;
import com.wellato.web.action.helper.IdleTimeOutHelper;
import com.wellato.web.handler.GenericWidgetHandler;
import com.wellato.web.handler.ImageStripWidgetHandler;
import com.wellato.web.handler.KonyWidgetHandler;
import com.wellato.web.handler.TextFieldWidgetHandler;
import com.wellato.web.lua.LuaInvocationHelper;
import com.wellato.web.lua.LuaInvoker;
import com.konylabs.api.ExecutionContext;
import com.konylabs.log.KonyLogger;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is used to perform all the events for the widgets.
 *
 */
public class WidgetServiceAction extends KonyAction{
     private static final Logger logger = LogFactory.getLogger(WidgetServiceAction.class);

     /**
      * Codes that the rtype parameter uses: "00" for markup and "01" for JSON.
      */
     public enum ResponseType{ML("00"),JSON("01");
         private String value;
         ResponseType(String value) {
             this.value = value;
         }

         public String getValue() {
             return value;
         }
         /**
          * Compares the code with a raw parameter value; a null argument gives false, while
          * JSON.isEquals("01") is true.
          */
         public boolean isEquals(Object obj){
             return this.value.equals(obj);
         }
     };

     /* (non-Javadoc)
     * @see com.wellato.web.action.KonyAction#performAction(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.wellato.web.KonyAppConfig)
     */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Hashtable performAction(HttpServletRequest request, HttpServletResponse response, KonyAppConfig konyAppConfig) throws ServletException, IOException{

        // The idle check comes before any event work, so a timed-out request runs none of the
        // events below.
        WebUIState uiState = getWebUIStateFromSession(request);
        if (IdleTimeOutHelper.checkForIdleTimeOut(uiState)){
            IdleTimeOutAction action = new IdleTimeOutAction();
            return action.performAction(request, response, konyAppConfig);
        }
        ExecutionContext context = ExecutionContext.getCurrentExecutionContext();
        //without an event this is a simple service call
        if (request.getParameter("event") != null && !request.getParameter("event").trim().equals("")) {

        // Events run only when event is present and non-blank; without it the request goes
        // straight to the widget handlers below.
        try{
            // Prepare global Lua entries corresponding to current uiState
            LuaInvoker.prepareGlobalStateForRequest(uiState.getGlobalState(), context);

            //basically we'll do everything that we do for submit.
            UIStateUpdateHelper uiStateUpdateHelper = new UIStateUpdateHelper();
            // Uses the ignore-submit variant of the UI update, unlike the submit action, and no
            // FFI handling is done here.
            uiStateUpdateHelper.updateUIStateIgnoreSubmit(request, uiState);
            // Step 7. Populate all the Events from the Executioncontext
            if(context.getAllEvents() != null && !context.getAllEvents().isEmpty()){
                if (KonyLogger.debug) {
                    logger.debug("Executing Events ");
                }
                LuaInvocationHelper luahelper = new LuaInvocationHelper();
                luahelper.executeEvents(context);
            }
        } finally{
            //reset global state in any case
            if (uiState.getGlobalState() != null) {
                LuaInvoker.resetGlobalStatePostRequest(uiState.getGlobalState(), context);
            }}

        // Reached only when no exception left the try; the response display is then set to the
        // requesting form as a FORM, after the events have run.
        context.setCurrentDisplay(context.getRequestingFormName(), ExecutionContext.DisplayType.FORM);
        prepareForResponse(request, response, konyAppConfig, context, null);
        CookieActionHelper cookieHelper = new CookieActionHelper();
        // Cookies are written after prepareForResponse, from the session's queued cookie data, and
        // only when the context reports pending cookies.
        cookieHelper.setDataStoreCookies(request,response,context);
        }

          // return type is ML or JSON, we need to handle only JSON for service call
        String responseType = request.getParameter("rtype");
        String targetWidgetType = request.getParameter("wttype");
        if (KonyLogger.debug) {
            logger.debug(String.format("@Widget service responseType=%s, targetWidgetType=%s",
                                                         responseType, targetWidgetType));
        }
        // Any rtype other than "01", a missing one included, writes nothing here and the method
        // just returns null.
        if (ResponseType.JSON.isEquals(responseType)) {
          String result = "";
          KonyWidgetHandler handler = null;
          // WidgetTypes.value maps the wttype string to a constant; the two image galleries and
          // two strips share one handler, while text fields and forms each get their own.
          switch (WidgetTypes.value(targetWidgetType)) {
          case KIMAGEGAL:
          case KTOUCHIMGGAL:
          case KHSTRIP:
          case KTOUCHHSTRIP: {
              
                handler = new ImageStripWidgetHandler();
                 result = (String)handler.handleWidget(request,response,konyAppConfig);
              break;
          }
          case KTEXTFIELD: {
              
              handler = new TextFieldWidgetHandler();
              result = (String)handler.handleWidget(request,response,konyAppConfig);
              break;
          }
          case KFORM: {
                handler = new GenericWidgetHandler();
                 result = (String)handler.handleWidget(request,response,konyAppConfig);
              break;
          }
          // An unknown widget type leaves result empty, so a 200 response with an empty body is
          // still written.
          default:
            if (KonyLogger.debug) {
                logger.debug("No handler found for the specified widget : " + targetWidgetType);
            }
        }
          if (KonyLogger.debug) {
                logger.debug(String.format("@Widget service result=%s", result));
          }
          // The body is the handler's string as is; the writer is flushed and closed, so nothing
          // can be added to the response after this.
          PrintWriter pw = response.getWriter();
          response.setStatus(200);
          pw.write(result);
          pw.flush();
          pw.close();
        }

        return null;
    }
}
