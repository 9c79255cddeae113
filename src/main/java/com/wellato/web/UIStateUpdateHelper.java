/*
 * Copies the parameters of an HTTP request into UI state under "formId.widgetId" keys.
 * updateUIState walks every parameter name, skips control names, sorts each one by substring
 * markers (calendar parts, "event", "event_", check-box, collection, plain value) and calls set or
 * setCollectionState on the given state. updateUIStateIgnoreSubmit instead parses a single
 * parameter name containing "event_" into parent id, index, child id and widget type, and updates
 * only that widget; rich-text links go through updateRichtext. A prefixed name can override formId
 * for one parameter, so each branch restores it from tempFormId afterwards. Set failures are
 * logged and rethrown.
 */
package com.wellato.web;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.exception.UIStateReadException;
import com.wellato.web.exception.UIStateSetException;
import com.wellato.web.util.WAPUtilities;
import com.konylabs.api.ExecutionContext;
import com.konylabs.api.ui.KonyAppMenu;
import com.konylabs.api.ui.KonyServerWidget;
import com.konylabs.api.ui.constants.Constants;
import com.konylabs.api.ui.constants.KonyConstantsFactory;
import com.konylabs.log.KonyLogger;
import com.konylabs.vm.Function;
import com.konylabs.vm.LuaTable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class UIStateUpdateHelper {
	private static Logger logger = LogFactory
			.getLogger(UIStateUpdateHelper.class);

	/**
	 * Platform constants supply the index offset INDEXJL and the table keys used for segment
	 * selection.
	 */
	protected Constants constants = KonyConstantsFactory.getPlatformConstants();

	public void updateUIState(HttpServletRequest request, WebUIState uiState)
			throws UIStateSetException {
		if (KonyLogger.debug) {
			logger.debug(" Updating Global State with the values returned by user action");
		}
		try {
			String key = "";
			String value = "";
			String[] tempValues = null;
			String formId = request.getParameter("formid");

			// Prefixed parameter names overwrite formId; this copy restores it before the next
			// parameter is handled.
			String tempFormId = formId;
			String rowId = request.getParameter("rowid");

			if (rowId == null) {
				rowId = "";
			}

			String sectionId = request.getParameter("sectionid");

			if (sectionId != null) {
				// The row becomes "row,section": rowid "3" with sectionid "1" gives "3,1", and a
				// missing rowid gives ",1".
				rowId = rowId.trim() + "," + sectionId;
			}

			Enumeration requestParams = request.getParameterNames();

			// The do-while below takes an element before it tests, so an empty enumeration must
			// return here.
			if ((requestParams == null) || (!requestParams.hasMoreElements())) {
				return;
			}
			do {
				String cbID;
				String cb;
				key = (String) requestParams.nextElement();

				// In a do-while, continue jumps to the hasMoreElements test, so skipped names
				// still end the loop correctly.
				if (isIgnoreKey(key))
					continue;
				int index;
				// Such names carry their own form prefix. "frm1.hb.btn1" gives formId "frm1.hb"
				// and key "btn1", while a coordinate name "frm1.img1.x" gives formId "frm1" and
				// key "img1.x".
				if ((key.startsWith("app.")) || (key.indexOf(".") != key.lastIndexOf("."))) {
					int lastIndex = 0;

					if ((key.endsWith(".x")) || (key.endsWith(".y"))) {
						formId = key.substring(0, key.lastIndexOf("."));
						lastIndex = formId.lastIndexOf(".");
						formId = formId.substring(0, formId.lastIndexOf("."));
					} else {
						formId = key.substring(0, key.lastIndexOf("."));
						lastIndex = key.lastIndexOf(".");
					}
					key = key.substring(lastIndex + 1);
				}

				if (isCalendarData(key)) {
					index = key.lastIndexOf("_cal_");
					// The widget id is what stands before "_cal_": "cal1_cal_day" gives "cal1".
					String calKey = key.substring(0, index);
					// The day, month and year parameters each reach this branch, so the same date
					// table is rebuilt and set once for every part present.
					LuaTable tab = processCalendarData(request, calKey);

					calKey = formId + "." + calKey;
					uiState.set(calKey, tab);
					formId = tempFormId;
					continue;
				}

				// The value of the "event" parameter names the state key. Without a row it is set
				// to itself; with a row it receives the row string.
				if (key.equals("event")) {
					if (rowId.trim().equals("")) {
						value = request.getParameter(key);
						if (KonyLogger.debug) {
							logger.debug(" Updating Global State with Key - "
									+ value + ":: Value - " + value);
						}

						uiState.set(value, value);
					}

					if (!rowId.trim().equals("")) {
						value = request.getParameter(key);
						if (KonyLogger.debug) {
							logger.debug(" Updating Global State with Key - "
									+ value + ":: Value - " + rowId);
						}

						uiState.set(value, rowId.trim());
					}
					formId = tempFormId;
				} else if (isEvent(key)) {
					if (KonyLogger.debug) {
						logger.debug(" Key" + key);
					}

					// This branch takes undotted names and coordinate names. For "btn1event_"
					// under form "frm1", the key becomes "frm1.btn1".
					if ((key.indexOf(".") == -1) || (key.indexOf(".x") > 0))
						if (rowId.trim().equals("")) {
							if ((key.startsWith("app.") || formId.indexOf(".") != -1)) {
								value = request.getParameter(formId + "." + key);
								// Header and footer form paths are rewritten to template paths
								// before they are used as the key prefix.
								formId = formId.replace("headers", "templates");
								formId = formId.replace("footers", "templates");
							} else {
								value = request.getParameter(key);

							}
							key = key.substring(0, key.indexOf("event_"));

							key = formId + "." + key;
							// An empty or missing parameter value falls back to the widget's own
							// path.
							if (value == null || value.trim().length() == 0)
								value = key;

							if (KonyLogger.debug) {
								logger.debug(" Updating Global State with Key - "
										+ value + ":: Value - " + value);
							}
							uiState.set(key, value);
						} else {
							value = key.substring(0, key.indexOf("event_"));

							value = formId + "." + value;
							if (KonyLogger.debug) {
								logger.debug(" Updating Global State with Key - "
										+ value + ":: Value - " + rowId);
							}
							uiState.set(value, rowId.trim());
						}
					else {
						// For a name inside a row such as "seg1.btn1event_", the parent
						// "frm1.seg1" gets the row and then "frm1.btn1" is set to its own path.
						// Without a row nothing is written.
						if (!rowId.trim().equals("")) {
							String parentKey = key.substring(0,
									key.indexOf("."));
							uiState.set(formId + "." + parentKey, rowId.trim());
							value = key.substring(key.indexOf(".") + 1,
									key.indexOf("event_"));

							value = formId + "." + value;

							if (KonyLogger.debug) {
								logger.debug(" Updating Global State with Key - "
										+ value + ":: Value - " + rowId);
							}

							uiState.set(value, value);
						}
					}

					formId = tempFormId;
				} else if (isCheckBoxEvent(key)) {
					cbID = key.substring(0, key.indexOf("check_box_event"));

					cb = null;

					if (formId.indexOf(".") == -1)
						cb = request.getParameter(cbID);
					else {
						cb = request.getParameter(formId + "." + cbID);
					}

					// HTML forms omit unchecked boxes, so a missing value is stored as an empty
					// string.
					if (cb == null) {
						key = formId + "." + cbID;
						uiState.set(key, "");
					}
					formId = tempFormId;
				} else if (isCollectionEvent(key)) {
					if (KonyLogger.debug) {
						logger.debug(" Key" + key);
					}

					String collName = key.substring(0, key
							.indexOf("collection_event"));

					// The value is read under the bare collection name, not under the prefixed
					// form path.
					String collValue = request.getParameter(collName);

					collName = formId + "." + collName;

					if (KonyLogger.debug) {
						logger.debug(" Updating Global State with Key - "
								+ collName + ":: Value - " + collValue);
					}
					uiState.setCollectionState(collName, collValue);
					formId = tempFormId;
				} else {
					if ((formId.startsWith("app.")) || formId.indexOf(".") != -1) {
						tempValues = request.getParameterValues(formId + "."
								+ key);
					} else {
						tempValues = request.getParameterValues(key);

					}

					if (tempValues != null) {
						key = formId + "." + key;

						if (tempValues.length == 1)
							value = tempValues[0];
						else {
							// A multi-valued parameter such as a multi-select is handed to
							// WAPUtilities.join with a comma separator.
							value = WAPUtilities.join(tempValues, ",");
						}
						if (KonyLogger.debug) {
							logger.debug(" Updating Global State with Key - "
									+ key + ":: Value - " + value);
						}
						uiState.set(key, value);
					}
					formId = tempFormId;
				}

			} while (requestParams.hasMoreElements());
		} catch (UIStateSetException use) {
			// Only set failures are caught; any other runtime exception propagates unchanged.
			use.printStackTrace();
			logger.error(use.getErrorCode() + " : " + use.getKey() + " : "
					+ use.getMessage());
			throw use;
		}
	}

	public void updateUIStateIgnoreSubmit(HttpServletRequest request,
			WebUIState uiState) throws UIStateSetException, UIStateReadException {
		if (KonyLogger.debug) {
			logger.debug(" Updating Global State with the values returned by user action");
		}
		try {
			String formId = request.getParameter("formid");
			String konywidgettype = null;

			// The expected shape is "parent.index.childevent_.type", for example
			// "seg1.2.btn1event_.Ksegment". An empty result makes the substring below throw
			// StringIndexOutOfBoundsException.
			String eventKey = getEventKey(request);

			// Keys with more than five parts carry a dotted form id; everything
			// before the last four parts is taken as the form id
			if ((eventKey.split("\\.")).length>5) {
				// "frm1.hb.seg1.2.btn1event_.Ksegment" has six parts, so the limit of 3 gives
				// ["frm1","hb","seg1.2.btn1event_.Ksegment"], and formId becomes "frm1.hb".
				String []parts=eventKey.split("\\.", eventKey.split("\\.").length-3);
				formId = eventKey.substring(0, eventKey.length()-parts[parts.length-1].length()-1);
				eventKey = parts[parts.length-1];
			}

			int firstDot = eventKey.indexOf(".");
			int secDot = eventKey.indexOf(".", firstDot + 1);
			int trdDot = eventKey.indexOf(".", secDot + 1);

			String parentWidgetId = eventKey.substring(0, firstDot);

			// Without a third dot the type stays null and none of the branches run.
			if (trdDot > secDot)
				konywidgettype = eventKey.substring(trdDot + 1);
			if (konywidgettype != null)
				if (konywidgettype.equalsIgnoreCase("Kdatagrid")) {
					String rowIdColId = eventKey.substring(firstDot + 1,
							secDot);

					if (rowIdColId != null)
						uiState.set(formId + "." + parentWidgetId, rowIdColId
								.trim());
				} else if (konywidgettype.equalsIgnoreCase("Ksegment")) {
					String rowId = eventKey.substring(firstDot + 1, secDot);
					String widgetId = eventKey.substring(secDot + 1, eventKey
							.indexOf("event_"));
					KonyServerWidget widget = null;
					if (KonyLogger.debug) {
						logger.debug(" Updating Global State with Key - "
								+ formId + "." + parentWidgetId + ":: Value - "
								+ rowId);

					}
					if ((rowId != null) && (rowId.trim().length() != 0)) {
						String sectionId = request.getParameter("sectionid");

						// A combined index "1,3" means section 1, row 3; a single value keeps the
						// sectionid parameter.
						String[] rows = rowId.split(",");
						if (rows.length > 1) {
							sectionId = rows[0];
							rowId = rows[1];
						}
						String widgetKey = formId + "." + widgetId;
						widget = (KonyServerWidget) uiState.get(widgetKey
								.trim());
						String widgetType = "";
						if (widget != null) {
							widgetType = widget.getWidgetType();
						}
						// For these clickable child types the segment's selection is set and the
						// row's onclick is queued; other types only store the row on the parent.
						if ("Button".equals(widgetType)
								|| "Link".equals(widgetType)
								|| "RichText".equals(widgetType)
								|| "HBox".equals(widgetType)
								|| "VBox".equals(widgetType)) {
							String[] keys = (formId + "." + parentWidgetId)
									.split("\\.");

							Object form = uiState.getGlobalState().get(keys[0]);

							if (form != null) {
								LuaTable table = (LuaTable) form;

								KonyServerWidget segment = (KonyServerWidget) uiState
										.traverseTable(table, keys, keys.length);

								if (segment != null) {
									// The selection list holds section plus INDEXJL, then row plus
									// INDEXJL. A section that is missing or not numeric falls back
									// to INDEXJL alone, but a non-numeric row throws
									// NumberFormatException.
									LuaTable selectionDetails = new LuaTable();
									try {
										selectionDetails.list.add(Double
												.valueOf(Double.valueOf(sectionId)
														.doubleValue()
														+ constants.INDEXJL));
									} catch (Exception nfe) {
										selectionDetails.list.add(Double
												.valueOf(constants.INDEXJL));
									}

									selectionDetails.list.add(Double
											.valueOf(Double.valueOf(rowId)
													.doubleValue()
													+ constants.INDEXJL));

									segment.setTable(
											constants.SELECTED_INDEX,
											selectionDetails);
									
									Object selectedItem = segment
									.getTable(constants.SELECTED_ITEM);
									
									// The row's onclick is either a string naming a global UI
									// attribute that resolves to a Function, or a Function itself;
									// it is queued with the clicked widget as its only argument.
									if (selectedItem != null) {
										Object widgetDataObj = ((LuaTable) selectedItem).map
										.get(widgetId);
										if (widgetDataObj != null && widgetDataObj instanceof LuaTable) {
										LuaTable currentRowData = (LuaTable)widgetDataObj;
										Object onclick = currentRowData.map.get(constants.ONCLICK);
										if (onclick != null){
										ExecutionContext context = ExecutionContext
										.getCurrentExecutionContext();
										Object[] params = new Object[] { widget };
										if (onclick instanceof String){
										Function onclickHandle = (Function) context
										.getGlobalUIStateAttribute(onclick);
										context
										.addEvent(onclickHandle, params,
										(String)onclick);
										}else{
										context
										.addEvent((Function)onclick, params);
										}
										}
										}
									}
								
								} else {
									// When the path does not resolve, the top-level form table
									// receives the row index through setValue.
									segment = (KonyServerWidget) table;
									segment
											.setValue(eventKey.substring(
													firstDot + 1, secDot));
								}

								// The context (rowIndex from entry 1, sectionIndex from entry 0,
								// and the widget path) is attached to the clicked widget so that
								// the set below can see it, then removed afterwards.
								LuaTable eventContext = new LuaTable();

								Object selectedIndex = segment
										.getTable(constants.SELECTED_INDEX);
								if (selectedIndex != null) {
									LuaTable index = (LuaTable) segment
											.getTable(constants.SELECTED_INDEX);
									eventContext.setTable("rowIndex", index
											.getTable(1));
									eventContext.setTable("sectionIndex", index
											.getTable(0));
									eventContext.setTable("widgetInfo", formId
											+ "." + parentWidgetId);
								}
								widget.map.put("segment_event_context",
										eventContext);
							}
						} else {
							// Non-clickable children store "row,section" on the parent when
							// sectionid is present.
							if (sectionId != null) {
								rowId = rowId.trim() + "," + sectionId;
							}
							uiState.set(formId + "." + parentWidgetId, rowId
									.trim());
						}
					}

					if (KonyLogger.debug) {
						logger.debug(" Updating Global State with Key - "
								+ formId + "." + widgetId + ":: Value - "
								+ rowId);
					}
					if ((widgetId != null) && (widgetId.trim().length() != 0)) {
						uiState.set(formId + "." + widgetId, formId + "."
								+ widgetId);
					}
					// The context is removed only after the child's own set, so it exists only for
					// that call.
					if (widget != null)
						widget.map.remove("segment_event_context");
				} else if (konywidgettype.equalsIgnoreCase("Kcollapsible")) {
					String tabIndex = eventKey.substring(firstDot + 1, secDot);

					if (tabIndex != null)
						uiState.set(formId + "." + parentWidgetId, tabIndex);
				} else if ((konywidgettype.equalsIgnoreCase("Khstrip"))
						|| (konywidgettype.equalsIgnoreCase("Kimggal"))) {
					String focusedIndex = eventKey
							.substring(firstDot + 1, secDot);

					if (focusedIndex != null)
						uiState.set(formId + "." + parentWidgetId, focusedIndex);
				} else if (konywidgettype.equalsIgnoreCase("Kappmenu")) {
					String appmenuIndex = eventKey.substring(firstDot + 1,
							secDot);

					if (appmenuIndex != null) {
						// The index is shifted by one before it is passed on: "2" becomes 3.0.
						// Non-numeric text throws NumberFormatException.
						Double db = Double.parseDouble(appmenuIndex);
						db = db + 1;
						KonyAppMenu.setAppMenuFocusIndex(new Object[] { db });
					}

				} else if (konywidgettype.indexOf("Krichtext_link") != -1) {
					// A name that still carries the form prefix is cut back to "parent.index..."
					// and the dot positions are computed again.
					if (eventKey.startsWith(formId)) {
						eventKey = eventKey.substring(formId.length() + 1);
						firstDot = eventKey.indexOf(".");
						secDot = eventKey.indexOf(".", firstDot + 1);
						parentWidgetId = eventKey.substring(0, firstDot);
					}
					String linkIndex = eventKey.substring(firstDot + 1, secDot);

					updateRichtext(request, uiState, formId, parentWidgetId, linkIndex);
				} else if (konywidgettype.indexOf("Ktextfield") != -1) {
					String value = request.getParameter(eventKey);

					if (value != null) {
						uiState.set(formId + "." + parentWidgetId, value);
						// The field first receives the typed text and then the marker
						// "onchangeevent"; the order of the two sets matters.
						uiState.set(formId + "." + parentWidgetId, "onchangeevent");
					}
				}
		} catch (UIStateSetException use) {
			use.printStackTrace();
			logger.error(use.getErrorCode() + " : " + use.getKey() + " : "
					+ use.getMessage());
			throw use;
		}
	}

	/**
	 * Reads "rowId", "originalHref", "originalText" and "segmentId" from the request. When a row
	 * is present, the link index, the URL-decoded href and the text are packed into a table;
	 * otherwise the bare link index is stored.
	 */
	protected void updateRichtext(HttpServletRequest request, WebUIState uiState, String formId, String widgetId, String linkIndex) {

		String rowId = request.getParameter("rowId");
		LuaTable idHrefTable = null;

		if (rowId != null) {
			idHrefTable = new LuaTable();
			idHrefTable.map.put("linkIndex", linkIndex);
			String href = request.getParameter("originalHref");
			String text = request.getParameter("originalText");

			if (href != null) {
				try {
					href = URLDecoder.decode(href, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// If UTF-8 is unsupported, the href is kept as it was received.
					logger.error(e);
				}
				idHrefTable.map.put("href", href);
			}

			if (text != null) {
				idHrefTable.map.put("text", text);
			}
		}

		// For a dotted form such as "frm1.seg1", the row goes to "frm1.seg1" and the link data to
		// "frm1.<widgetId>"; any parts after the second are ignored.
		if (formId.indexOf(".") != -1 && rowId != null) {
			String[] form = formId.split("\\.");
			uiState.set(form[0]+"."+form[1], rowId);
			if (idHrefTable != null) {
				uiState.set(form[0]+"."+widgetId, idHrefTable);
			} else {
				uiState.set(form[0]+"."+widgetId, linkIndex);
			}
		} else {
			String segment = request.getParameter("segmentId");
			// In an undotted form, the segment is named by the segmentId parameter, and both it
			// and a row are required before the link table is stored.
			if (segment != null && segment.trim().length() > 0 && rowId != null) {
				uiState.set(formId+"."+segment, rowId);
				uiState.set(formId+"."+widgetId, idHrefTable);
			} else {
				uiState.set(formId+"."+widgetId, linkIndex);
			}
		}
	}

	/**
	 * Skips names for routing, caching and paging, the "kffi_" prefix, and the platform's
	 * context-path name, none of which are widget values.
	 */
	private boolean isIgnoreKey(String key) {
		if (key.equals("formid"))
			return true;
		if (key.equals("rowid"))
			return true;
		if (key.equals("cat"))
			return true;
		if (key.equals("node"))
			return true;
		if (key.equals("cacheid"))
			return true;
		if (key.equals("tabview"))
			return true;
		if (key.startsWith("kffi_"))
			return true;
		if (key.equals("ajax")) {
			return true;
		}
		return key
				.equals(KonyConstantsFactory
						.getPlatformConstants().CONTEXT_PATH);
	}

	private boolean isEvent(String key) {
		boolean isEvent = false;

		if (key.contains("event_")) {
			isEvent = true;
		}
		return isEvent;
	}

	private boolean isCollectionEvent(String key) {
		boolean isEvent = false;

		if (key.contains("collection_event")) {
			isEvent = true;
		}
		return isEvent;
	}

	private boolean isCalendarData(String key) {
		boolean isCalendar = false;

		if ((key.contains("_cal_day")) || (key.contains("_cal_mon"))
				|| (key.contains("_cal_year"))) {
			isCalendar = true;
		}
		return isCalendar;
	}

	private boolean isCheckBoxEvent(String key) {
		boolean isEvent = false;

		if (key.contains("check_box_event")) {
			isEvent = true;
		}
		return isEvent;
	}

	/**
	 * Blank parts are omitted, so positions shift: with only month and year present, the list has
	 * two elements. Non-numeric parts throw NumberFormatException.
	 */
	private LuaTable processCalendarData(HttpServletRequest request,
			String calKey) {
		Vector v = new Vector();
		String cal = "";

		cal = request.getParameter(calKey + "_cal_day");
		if ((cal != null) && (!cal.trim().equals(""))) {
			v.add(new Double(cal));
		}
		cal = request.getParameter(calKey + "_cal_month");
		if ((cal != null) && (!cal.trim().equals(""))) {
			v.add(new Double(cal));
		}
		cal = request.getParameter(calKey + "_cal_year");
		if ((cal != null) && (!cal.trim().equals(""))) {
			v.add(new Double(cal));
		}
		LuaTable table = new LuaTable();
		table.list = v;

		return table;
	}

	/**
	 * Returns the first matching name in the order getParameterNames yields, or "" when no name
	 * contains "event_".
	 */
	private String getEventKey(HttpServletRequest request) {
		String key = "";

		Enumeration paramEnums = request.getParameterNames();
		while (paramEnums.hasMoreElements()) {
			key = (String) paramEnums.nextElement();

			if (key.contains("event_")) {
				return key;
			}
		}
		return "";
	}
}
