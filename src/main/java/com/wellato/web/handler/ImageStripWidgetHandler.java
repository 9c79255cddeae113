/*
 * Answers an image strip widget's data request with a JSON string built from values the form
 * stored in the session UI state. It looks up entries keyed by the requesting form name, the wid
 * request parameter and a suffix, packs whichever it finds into one LuaTable and converts that
 * table with JSONUtil. When no image list is stored it returns an empty string and reads nothing
 * else.
 */
package com.wellato.web.handler;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.KonyAppConfig;
import com.wellato.web.WebUIState;
import com.wellato.web.exception.UIStateReadException;
import com.konylabs.api.ExecutionContext;
import com.konylabs.api.ui.KonyRecordMetaInfo;
import com.konylabs.api.ui.constants.KonyConstantsFactory;
import com.konylabs.api.util.JSONUtil;
import com.konylabs.vm.LuaTable;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImageStripWidgetHandler extends KonyWidgetHandler {

	static Logger logger = LogFactory.getLogger(ImageStripWidgetHandler.class);

	@Override
	public Object handleWidget(HttpServletRequest request, HttpServletResponse response, KonyAppConfig konyAppConfig) {

		WebUIState uiState = getWebUIStateFromSession(request);
		ExecutionContext context = ExecutionContext.getCurrentExecutionContext();
		String widgetID = request.getParameter("wid");

		String jsonString = "";
		try {

			// Keys join form name, widget id and suffix with dots, so form frmHome and wid strip1
			// read frmHome.strip1.ilist; every lookup below uses the same prefix.
			Vector imageList = (Vector) uiState.get(context.getRequestingFormName() + "." + widgetID + "." + "ilist");
			if (imageList != null) {
				LuaTable luaresponse = new LuaTable();
				luaresponse.setTable("data", imageList);
				String wttype = request.getParameter("wttype");
				// The wttype request parameter is echoed back unchanged so the client can tell
				// which widget type the response is for.
				luaresponse.setTable("konyjsonresponseforwidget", wttype);
				Object pageNo = uiState.get(context.getRequestingFormName() + "." + widgetID + "." + "pagenumber");
				// A stored page number of any type other than Integer is left out of the response
				// rather than cast.
				if (pageNo != null && pageNo instanceof Integer) {
					// extracting from session and then setting back to lua table to send as response
					luaresponse.setTable("pagenumber", pageNo);
				}

				Object objeMeta = uiState.get(context.getRequestingFormName() + "." + widgetID + "." + "ameta");
				if (objeMeta != null && objeMeta instanceof KonyRecordMetaInfo) {
					KonyRecordMetaInfo metaInfo = (KonyRecordMetaInfo) objeMeta;
					// The record bounds are copied field by field into a nested table that is sent
					// under the meta key; any other stored type is skipped.
					LuaTable metaInfoObject = new LuaTable();
					metaInfoObject.setTable("StartRecord", metaInfo.startRecord);
					metaInfoObject.setTable("EndRecord", metaInfo.endRecord);
					metaInfoObject.setTable("TotalRecords", metaInfo.totalRecords);
					// extracting from session and then setting back to lua table to send as response
					luaresponse.setTable("meta", metaInfoObject);
				}

				// The focused index is sent whatever its type, as long as an entry is present
				// under the platform's FOCUSED_INDEX suffix.
				Object obj = uiState.get(context.getRequestingFormName() + "." + widgetID + "."
						+ KonyConstantsFactory.getPlatformConstants().FOCUSED_INDEX);
				if (obj != null) {
					luaresponse.setTable("focusedindex", obj);
				}
				jsonString = JSONUtil.convertLuaTableToJSON(luaresponse);
			}

		} catch (UIStateReadException uie) {
			throw uie;
		}
		return jsonString;
	}

}
