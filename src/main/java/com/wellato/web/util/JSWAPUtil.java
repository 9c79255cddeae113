/*
 * Turns widget property tables from the server-side UI model into HTML rendering fragments: CSS
 * width percentages, margin and padding strings, inline style declarations, alignment class names
 * or valign/align attributes, input type attributes and rgba colour strings. Margin and padding
 * lists are parsed from the text form of their Lua tables, and the style-list builders combine the
 * weight, margin, padding and content-alignment helpers before getWidgetStyle flattens a map into
 * one declaration string. The alignment helpers hand containers to the layout variants and read
 * every alignment code through getIntValue. Apart from the logger, no state is shared; the methods
 * read the widget map, the current execution context and request attributes on each call.
 */
package com.wellato.web.util;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.WebUIState;
import com.konylabs.api.ExecutionContext;
import com.konylabs.api.ui.KonyContainer;
import com.konylabs.api.ui.KonyServerWidget;
import com.konylabs.api.ui.constants.Constants;
import com.konylabs.api.ui.constants.KonyConstantsFactory;
import com.konylabs.log.KonyLogger;
import com.konylabs.vm.Function;
import com.konylabs.vm.LuaNil;
import com.konylabs.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Most helpers are static. The segment methods and findLabelParentWithEvent are instance methods,
 * so calling them needs an object of this class.
 */
public class JSWAPUtil {

	/**
	 * Every debug or warn call below is guarded by KonyLogger.debug, so nothing is logged unless
	 * that flag is set.
	 */
	private static final Logger logger = LogFactory.getLogger(JSWAPUtil.class);
	
	/*
	 * Depth based widgetContainer weight for IE
	 */
	public static String getDepthBasedWidgetContainerWeightForIE(
			KonyServerWidget widget, int containerCols) {

		// Starts from 100 percent and subtracts spacing. containerCols multiplies only the
		// margins; padding is subtracted once. Then one or two more percent are taken off as a
		// reserve.
		int marginleft = 0;
		int marginright = 0;
		int paddingright = 0;
		int paddingleft = 0;
		String widgetMargin = null;
		String widgetPadding = null;
		int wt = 100;

		Object luaMargin = widget.map.get("margin");

		if (luaMargin != null && luaMargin != LuaNil.nil) {
			// The list's text form looks like "[2.0, 0.0, 3.0, 0.0]". The substring drops the
			// brackets, and the regex strips a trailing ".0" from whole numbers, giving "2, 0, 3,
			// 0". A value such as "2.5" is left unchanged.
			widgetMargin = ((LuaTable) luaMargin).list.toString();
			widgetMargin = widgetMargin.substring(1, widgetMargin.length() - 1);
			widgetMargin = widgetMargin.replaceAll(
					"([0-9])\\.0+([^0-9]|$)", "$1$2");
		}
		
		Object luaPadding = widget.map.get("padding");

		if (luaPadding != null && luaPadding != LuaNil.nil) {
			widgetPadding = ((LuaTable) luaPadding).list.toString();
			widgetPadding = widgetPadding
					.substring(1, widgetPadding.length() - 1);
			widgetPadding = widgetPadding.replaceAll("([0-9])\\.0+([^0-9]|$)", "$1$2");
		}

		if (widgetMargin != null && widgetMargin.trim().length() != 0) {
			String mrgns[] = widgetMargin.split(",");
			// Entries 0 and 2 are treated as left and right, matching the order used by
			// getWidgetMargin. intValue truncates, so 2.9 counts as 2. A list with fewer than
			// three entries makes the index throw.
			marginleft = new Double(mrgns[0]).intValue();
			marginright = new Double(mrgns[2]).intValue();
		}
		
		if (widgetPadding != null && widgetPadding.trim().length() != 0) {
			String mrgns[] = widgetPadding.split(",");
			paddingleft = new Double(mrgns[0]).intValue();
			paddingright = new Double(mrgns[2]).intValue();
		}

		// The map must hold a "wType" entry; if it is missing, get returns null and the equals
		// call throws.
		if (widget.map.get("wType").equals("ListBox")
				|| widget.map.get("wType").equals("ComboBox")) {  // For listbox and combobox only the margin is deducted
			wt = wt - (containerCols * (marginleft + marginright));
		} else {
			// Example on a Label with containerCols 2, margin [2.0, 0.0, 3.0, 0.0] and padding
			// [1.0, 0.0, 1.0, 0.0]: 100 - (2*(2+3) + (1+1)) = 88. The later step takes off one
			// more, giving "87%".
			wt = wt
					- (containerCols * (marginleft + marginright)
							+ (paddingleft + paddingright)); 
		}
		
		// Reserve a little extra space; buttons get one more percent than other widgets.
		if(widget.map.get("wType").equals("Button")) {
			wt = wt - 2;
		}
		else {
			wt = wt - 1;
		}
		return wt + "%";
	}
	/*
	 * Container weight adjusted for margin and padding
	 */
	public static String adjustedWeightForMarginandPadding(
			KonyServerWidget widget, String containerwt) {
		
		// Like the IE weight above, but each left/right margin and padding value is subtracted
		// once and no reserve is taken off. containerwt must be a bare integer such as "100",
		// because Integer.parseInt rejects a trailing "%".
		int marginleft = 0;
		int marginright = 0;
		int paddingright = 0;
		int paddingleft = 0;
		String widgetMargin = null;
		String widgetPadding = null;

		Object luaMargin = widget.map.get("margin"); // retrieve the widget margin
		if (luaMargin != null && luaMargin != LuaNil.nil) {

			widgetMargin = ((LuaTable) luaMargin).list.toString();
			widgetMargin = widgetMargin.substring(1, widgetMargin.length() - 1);
			widgetMargin = widgetMargin.replaceAll("([0-9])\\.0+([^0-9]|$)",
					"$1$2");
		}
		
		Object luaPadding = widget.map.get("padding"); // retrieve the widget
														// padding
		if (luaPadding != null && luaPadding != LuaNil.nil) {
			widgetPadding = ((LuaTable) luaPadding).list.toString();
			widgetPadding = widgetPadding
					.substring(1, widgetPadding.length() - 1);
			widgetPadding = widgetPadding.replaceAll("([0-9])\\.0+([^0-9]|$)", "$1$2");
		}

		if (widgetMargin != null && widgetMargin.trim().length() != 0) {
			String mrgns[] = widgetMargin.split(",");
			marginleft = new Double(mrgns[0]).intValue();
			marginright = new Double(mrgns[2]).intValue();
		}
		
		if (widgetPadding != null && widgetPadding.trim().length() != 0) {
			String mrgns[] = widgetPadding.split(",");
			paddingleft = new Double(mrgns[0]).intValue();
			paddingright = new Double(mrgns[2]).intValue();
		}

		// Example: "100" with margin [2.0, 0.0, 3.0, 0.0] and padding [1.0, 0.0, 1.0, 0.0] gives
		// 100 - (2+3+1+1) = "93%". A null or blank weight skips the arithmetic and returns "100%".
		if (containerwt != null && containerwt.trim().length() != 0) {
			int wt = Integer.parseInt(containerwt);
			wt = wt - (marginleft + marginright + paddingleft + paddingright);
			return wt + "%";
		}

		return "100%";
	}
	/*
	 * Container weight adjusted for margin
	 */
	public static String adjustedWeightForMargin(
			KonyServerWidget widget, String containerwt) {      
		// Margin-only counterpart. Example: "100" with margin [2.0, 0.0, 3.0, 0.0] gives "95%".
		// Padding never affects this result.
		int marginleft = 0;
		int marginright = 0;

		Object luaMargin = widget.map.get("margin"); // retrieve the widget
														// margin
		String widgetMargin = null;
		if (luaMargin != null && luaMargin != LuaNil.nil) {

			widgetMargin = ((LuaTable) luaMargin).list.toString();
			widgetMargin = widgetMargin.substring(1, widgetMargin.length() - 1);
			widgetMargin = widgetMargin.replaceAll("([0-9])\\.0+([^0-9]|$)",
					"$1$2");

		}

		if (widgetMargin != null && widgetMargin.trim().length() != 0) {
			String mrgns[] = widgetMargin.split(",");
			marginleft = new Double(mrgns[0]).intValue();
			marginright = new Double(mrgns[2]).intValue();
		}
		if (containerwt != null && containerwt.trim().length() != 0) {
			int wt = Integer.parseInt(containerwt);
			wt = wt - (marginleft + marginright);
			return wt + "%";
		}
		return "100%";
	}
	/*
	 * This function retrieve the widget margin object from componentInfo and return as percentage values
	 */
	public static String getWidgetMargin(KonyServerWidget widget) {

		// The stored order is left, top, right, bottom. The result is rearranged into the CSS
		// shorthand order top, right, bottom, left. With no margin table, all four sides are zero.
		Object luaMargin = widget.map.get("margin"); // retrieve the widget
														// margin
		String margin = "0% 0% 0% 0%";
		if (luaMargin != null && luaMargin != LuaNil.nil) {
			String widgetMargin = null;
			widgetMargin = ((LuaTable) luaMargin).list.toString();
			widgetMargin = widgetMargin.substring(1, widgetMargin.length() - 1);
			widgetMargin = widgetMargin.replaceAll("([0-9])\\.0+([^0-9]|$)",
					"$1$2");
			if (widgetMargin != null && widgetMargin.trim().length() > 0) {
				String[] margins = widgetMargin.split(",");

				// Example: "[1.0, 2.0, 3.0, 4.0]" becomes "2% 3% 4% 1%". The list needs at least
				// four entries, or indexing entry 3 throws.
				margin = margins[1].trim() + "% " + margins[2].trim()
						+ "% " + margins[3].trim() + "% "
						+ margins[0].trim() + "%";
			} else {
				margin="0% 0% 0% 0%";
			}

		}
		return margin;
	}
	/*
	 * This function retrieve the widget padding object from componentInfo and returns as a percentage values
	 */
	public static String getWidgetPadding(KonyServerWidget widget) {
		
		Object luaPadding = widget.map.get("padding"); // retrieve the widget padding
		String padding = "0% 0% 0% 0%"; 
		String wType=widget.getWidgetType();
		// ComboBox and ListBox get zero padding whatever their table holds. This matches the IE
		// weight, which deducts only margin for those types.
		if(wType.equalsIgnoreCase("ComboBox") || wType.equalsIgnoreCase("ListBox")){
			return padding;
		}
		
		if (luaPadding != null && luaPadding != LuaNil.nil) {
			String widgetPadding = null;
			widgetPadding = ((LuaTable) luaPadding).list.toString();
			widgetPadding = widgetPadding.substring(1, widgetPadding.length() - 1);
			widgetPadding = widgetPadding.replaceAll("([0-9])\\.0+([^0-9]|$)", "$1$2");
			if (widgetPadding != null && widgetPadding.trim().length() > 0) {
				String[] paddings = widgetPadding.split(",");
				// Same reordering as getWidgetMargin. Example: padding [1.0, 0.0, 1.0, 0.0] gives
				// "0% 1% 0% 1%".
				padding = paddings[1].trim() + "% " + paddings[2].trim()
						+ "% " + paddings[3].trim() + "% "
						+ paddings[0].trim() + "%";
			} else {
				padding="0% 0% 0% 0%";
			}
		}
		return padding;
	}
	
	public static String getWidgetStyle(HashMap<String, String> styleMap) {

		StringBuilder widgetStyle = new StringBuilder();

		// Each entry becomes "key:value;", so {"width":"95%"} gives "width:95%;". An empty map
		// gives "". HashMap iteration order is not fixed, so the order of declarations can vary.
		for (Map.Entry<String, String> entry : styleMap.entrySet()) {
			widgetStyle.append(entry.getKey());
			widgetStyle.append(":");
			widgetStyle.append(entry.getValue());
			widgetStyle.append(";");
		}
		return widgetStyle.toString();
	}
	
	/*
	 * This function creates the listof segmentwidget dataItems.
	 * This details is used to show/hide id based on vsiblity set on it for segment
	 */
	
	public ArrayList<String> getSegmentDataItems(LuaTable component,String formid,WebUIState uiState){
		
		
		// Walks the container depth first and collects only leaf widget ids. Nested containers add
		// their own leaves, never their own ids. A component that is not a KonyContainer yields an
		// empty list.
		ArrayList<String> segmentDataItems=new ArrayList<>();
		if(component instanceof KonyContainer){
			List<String> childWidgets=((LuaTable)(component.map.get("children"))).list;
			for(int i=0;i<childWidgets.size();i++){
				String childwidgetid=childWidgets.get(i);
				// Child ids are looked up in the form's table under the bare id. Each child listed
				// in "children" must be stored there as a KonyServerWidget, or the cast fails.
				KonyServerWidget childWidget=(KonyServerWidget)(((LuaTable)uiState.get(formid)).map.get(childwidgetid));
				if(childWidget instanceof KonyContainer){
					segmentDataItems.addAll(getSegmentDataItems(childWidget, formid, uiState));
				}
				else{
					segmentDataItems.add(childwidgetid);
				}
			}
		}
		
		return segmentDataItems;
		
	}
	
	public ArrayList<String> generateSegmentWidgetVisibilityCheck(LuaTable component,String formid,WebUIState uiState){
		
		ArrayList<String> segmentDataItems=new ArrayList<>();
		String id=(String) component.map.get("id");
		// A container is replaced by all its leaf ids. A plain widget contributes just its own
		// "id" entry.
		if(component instanceof KonyContainer){
			     segmentDataItems.addAll(getSegmentDataItems(component, formid, uiState));
		}
		else{
			 segmentDataItems.add(id);
		}
		return segmentDataItems;
	}
	
	public boolean findLabelParentWithEvent(String widgetId,String formid,WebUIState uiState){
		
		KonyServerWidget widget=(KonyServerWidget)uiState.get(formid+"."+widgetId);
		String parent=widget.map.get("parent").toString();
		KonyServerWidget parentInfo=(KonyServerWidget)uiState.get(formid+"."+parent);
		if((parentInfo instanceof KonyContainer) && (parentInfo.map.get("onclick") instanceof Function)){
			

		}
		
		return true;
	}	
	
	/*
	 * This functions returns the widget alignment skin for palm by considering widget size and its alignments.
	 * 
	 */
	
	public static String getWidgetAlignmentSkinForPalm(KonyServerWidget widget) {
		// Returns one of nine "<vertical><horizontal>align" class names. Content alignment can
		// override the horizontal part for text widgets.
		Constants constants = KonyConstantsFactory.getPlatformConstants();
		String widgetAlignment = "middlecenteralign";
		int alignment;
		String contentAlign = "";

		String wType = (String) widget.map.get("wType");
		// 5 is the middle-center code. It stays in effect when neither alignment key is present.
		alignment = 5;
		if (widget instanceof KonyContainer) {

			// A VBox goes through the ordinary widget-alignment steps below. Every other container
			// type takes its class from getLayoutAlignmentSkinForPalm instead.
			if (wType.equals("VBox")) {
				;
			} else {

				return getLayoutAlignmentSkinForPalm(widget);
			}

		} else if (wType.equals("Browser")) {
			return "";
		} else if (wType.equals("Map")) {
			return "topleftalign";
		}

		if (wType.equals("Label") || wType.equals("Button")
				|| wType.equals("Link") || wType.equals("RichText")) {
			contentAlign = getContentAlignment(widget);
		}

		
		// The platform WIDGET_ALIGNMENT key wins when it holds a real value. Otherwise the
		// "widgetalign" entry is used if present.
		if (widget.map.get(constants.WIDGET_ALIGNMENT) != null
				&& widget.map.get(constants.WIDGET_ALIGNMENT) != LuaNil.nil) {
			alignment = getIntValue(widget.map.get(constants.WIDGET_ALIGNMENT));
		} else if (widget.map.get("widgetalign") != null) {
			alignment = getIntValue(widget.map.get("widgetalign"));
		}

		// Codes 1 to 9 run row by row: 1-3 top, 4-6 middle, 7-9 bottom, each left, center, right.
		// Any other code keeps middlecenteralign.
		switch (alignment) {
		case 1:
			widgetAlignment = "topleftalign";
			break;
		case 2:

			widgetAlignment = "topcenteralign";
			break;
		case 3:
			widgetAlignment = "toprightalign";
			break;
		case 4:
			widgetAlignment = "middleleftalign";
			break;
		case 5:
			widgetAlignment = "middlecenteralign";
			break;
		case 6:
			widgetAlignment = "middlerightalign";
			break;
		case 7:
			widgetAlignment = "bottomleftalign";
			break;
		case 8:
			widgetAlignment = "bottomcenteralign";
			break;
		case 9:
			widgetAlignment = "bottomrightalign";
			break;
		default:
			break;

		}

		// contentAlign is never null here, since it starts as "" and getContentAlignment returns
		// "" when unset. Button reads its content alignment above, but only Label, Link and
		// RichText apply it. Example: code 7 with content "right" gives bottomrightalign.
		if (contentAlign != null
				&& (wType.equals("Label") || wType.equals("Link") || wType
						.equals("RichText"))) {

			if (contentAlign.equals("left")) {

				// The vertical part is kept by testing for "middle", then "top", and treating
				// anything else as bottom. Only the horizontal part follows the content alignment.
				if (widgetAlignment.indexOf("middle") != -1) {
					widgetAlignment = "middleleftalign";
				} else if (widgetAlignment.indexOf("top") != -1) {
					widgetAlignment = "topleftalign";

				} else {
					widgetAlignment = "bottomleftalign";

				}

			} else if (contentAlign.equals("center")) {

				if (widgetAlignment.indexOf("middle") != -1) {
					widgetAlignment = "middlecenteralign";
				} else if (widgetAlignment.indexOf("top") != -1) {
					widgetAlignment = "topcenteralign";

				} else {
					widgetAlignment = "bottomcenteralign";

				}

			}

			else if (contentAlign.equals("right")) {

				if (widgetAlignment.indexOf("middle") != -1) {
					widgetAlignment = "middlerightalign";
				} else if (widgetAlignment.indexOf("top") != -1) {
					widgetAlignment = "toprightalign";

				} else {
					widgetAlignment = "bottomrightalign";

				}

			}

		}

		return widgetAlignment;
	}
	
	/*
	 * This functions returns the widget layout alignment skin for palm.
	 * 
	 */
	public static String getLayoutAlignmentSkinForPalm(KonyServerWidget widget) {

		// A horizontal box reads LAYOUT_ALIGNMENT and a vertical box reads "wapwidgetdirection",
		// each as codes 0 to 3. Any other orientation, a missing key or an unlisted code leaves
		// middlecenteralign. The orientation match ignores case.
		String widgetAlignment = "middlecenteralign";
		int alignKey = 2;
		String Orientation = (String) widget.map.get("orientation");
		Constants constants = KonyConstantsFactory.getPlatformConstants();

		if (Orientation != null && Orientation.equalsIgnoreCase("Horizontal")) {

			if (widget instanceof KonyContainer
					&& widget.map.get(constants.LAYOUT_ALIGNMENT) != null) {

				int layoutAlignment = getIntValue(widget.map.get(constants.LAYOUT_ALIGNMENT));
				switch (layoutAlignment) {
				case 0:
					widgetAlignment = "topleftalign";
					break;
				case 1:
					widgetAlignment = "middleleftalign";
					break;

				case 2:
					widgetAlignment = "middlecenteralign";
					break;
				case 3:
					widgetAlignment = "middlerightalign";
					break;
				default:
					break;

				}
			}
		} else if (Orientation != null
				&& Orientation.equalsIgnoreCase("Vertical")) {
			if (widget instanceof KonyContainer
					&& widget.map.get("wapwidgetdirection") != null) {
				alignKey = getIntValue(widget.map.get("wapwidgetdirection"));
				switch (alignKey) {
				case 0:
					widgetAlignment = "topleftalign";
					break;
				case 1:
					widgetAlignment = "middleleftalign"; // middle justified
															// widgets are
															// containerized
															// with the left
															// alignment.
					break;
				case 2:
					widgetAlignment = "bottomleftalign";
					break;
				case 3:
					widgetAlignment = "middlerightalign";
					break;
				default:
					break;

				}
			}
		}
		return widgetAlignment;
	}

	/*
	 * this function returns the kony cloud widget alignment based on align widget property associated with it.
	 */
	public static String getWidgetAlignmentStyle(KonyServerWidget widget) {

		// Produces HTML attribute text rather than a class name, and defaults to top left.
		String widgetAlignment = "valign=\"top\" align=\"left\"";
		int alignment = 5;

		String wType = (String) widget.map.get("wType");

		if (widget instanceof KonyContainer) {
			return getLayoutAlignmentSkin(widget);
		}
		String contentAlign = null;
		Constants constants = KonyConstantsFactory.getPlatformConstants();
		// Unlike the Palm variant, which falls back to code 5, a widget with neither alignment key
		// returns top left at once. Content alignment is then never considered.
		if (widget.map.get(constants.WIDGET_ALIGNMENT) != null
				&& widget.map.get(constants.WIDGET_ALIGNMENT) != LuaNil.nil) {
			alignment = getIntValue(widget.map.get(constants.WIDGET_ALIGNMENT));
		} else if (widget.map.get("widgetalign") != null) {
			alignment = getIntValue(widget.map.get("widgetalign"));
		} else {
			return widgetAlignment;
		}

		if (wType.equals("Label") || wType.equals("Button")
				|| wType.equals("Link") || wType.equals("RichText")) {
			contentAlign = getContentAlignment(widget);
		}

		switch (alignment) {
		case 1:
			widgetAlignment = "valign=\"top\" align=\"left\"";
			break;
		case 2:
			widgetAlignment = "valign=\"top\" align=\"center\"";
			break;
		case 3:
			widgetAlignment = "valign=\"top\" align=\"right\"";
			break;
		case 4:
			widgetAlignment = "valign=\"middle\" align=\"left\"";
			break;
		case 5:
			widgetAlignment = "valign=\"middle\" align=\"center\"";
			break;
		case 6:
			widgetAlignment = "valign=\"middle\" align=\"right\"";
			break;
		case 7:
			widgetAlignment = "valign=\"bottom\" align=\"left\"";
			break;
		case 8:
			widgetAlignment = "valign=\"bottom\" align=\"center\"";
			break;
		case 9:
			widgetAlignment = "valign=\"bottom\" align=\"right\"";
			break;
		default:
			break;

		}

		// Button is included here, so its content alignment also replaces the horizontal align.
		// Example: code 2 (top center) with content "left" gives valign="top" align="left".
		if (contentAlign != null
				&& (wType.equals("Label") || wType.equals("Button")
						|| wType.equals("Link") || wType.equals("RichText"))) {

			if (contentAlign.equals("left")) {

				if (widgetAlignment.indexOf("middle") != -1) {
					widgetAlignment = "valign=\"middle\" align=\"left\"";
				} else if (widgetAlignment.indexOf("top") != -1) {
					widgetAlignment = "valign=\"top\" align=\"left\"";

				} else {
					widgetAlignment = "valign=\"bottom\" align=\"left\"";

				}

			} else if (contentAlign.equals("center")) {

				if (widgetAlignment.indexOf("middle") != -1) {
					widgetAlignment = "valign=\"middle\" align=\"center\"";
				} else if (widgetAlignment.indexOf("top") != -1) {
					widgetAlignment = "valign=\"top\" align=\"center\"";

				} else {
					widgetAlignment = "valign=\"bottom\" align=\"center\"";

				}

			}

			else if (contentAlign.equals("right")) {

				if (widgetAlignment.indexOf("middle") != -1) {
					widgetAlignment = "valign=\"middle\" align=\"right\"";
				} else if (widgetAlignment.indexOf("top") != -1) {
					widgetAlignment = "valign=\"top\" align=\"right\"";

				} else {
					widgetAlignment = "valign=\"bottom\" align=\"right\"";

				}

			}

		}

		return widgetAlignment;
	}

	/*
	 * This function returns the alignment of Container(box)
	 */
	public static String getLayoutAlignmentSkin(KonyServerWidget widget) {
		// Same codes and keys as getLayoutAlignmentSkinForPalm, but the result is valign/align
		// attribute text. The default is middle left.
		String widgetAlignment = "valign=\"middle\" align=\"left\"";
		String Orientation = "";
		Integer key = null;
		Orientation = (String) widget.map.get("orientation");
		Constants constants = KonyConstantsFactory.getPlatformConstants();

		if (Orientation != null && Orientation.equalsIgnoreCase("horizontal")) {
			if (widget instanceof KonyContainer
					&& widget.map.get(constants.LAYOUT_ALIGNMENT) != null) {

				int widgetdirection = getIntValue(widget.map
						.get(constants.LAYOUT_ALIGNMENT));
				switch (widgetdirection) {
				case 0:
					widgetAlignment = "valign=\"top\" align=\"left\"";
					break;
				case 1:
					widgetAlignment = "valign=\"middle\" align=\"left\"";
					break;

				case 2:
					widgetAlignment = "valign=\"middle\" align=\"center\"";
					break;
				case 3:
					widgetAlignment = "valign=\"middle\" align=\"right\"";
					break;
				default:
					break;

				}
			}
		} else if (Orientation != null
				&& Orientation.equalsIgnoreCase("vertical")) {
			if (widget instanceof KonyContainer
					&& widget.map.get("wapwidgetdirection") != null) {

				key = getIntValue(widget.map.get("wapwidgetdirection"));
				if (key == null) {
					return widgetAlignment;
				}
				switch (key) {
				case 0:
					widgetAlignment = "valign=\"top\" align=\"left\"";
					break;
				case 1:
					widgetAlignment = "valign=\"middle\" align=\"left\"";
					break;
				case 2:
					widgetAlignment = "valign=\"bottom\" align=\"left\"";
					break;
				case 3:
					widgetAlignment = "valign=\"middle\" align=\"right\"";
					break;
				default:
					break;

				}
			}

		}
		return widgetAlignment;
	}
	
	/*
	 * This function returns the Style(Inline CSS) map list for different widgets.
	 */
	public static HashMap<String, String> getWidgetSpecificStyleList(
			KonyServerWidget component, boolean isPercent) {

		// Later puts overwrite earlier ones, so the order of the blocks below decides the final
		// width and margin.
		Constants constants = KonyConstantsFactory.getPlatformConstants();
		HashMap<String, String> styleMap = new HashMap<String, String>();
		String bjsVersion = "";
		// The preferred markup level picks the branches. With "bjs", percent widths are a plain
		// 100%; with other levels, the margin is subtracted from the width.
		bjsVersion = ExecutionContext.getCurrentExecutionContext()
				.getPreferredML(); // bjs version

		String wType = (String) component.map.get("wType");

		if (wType.equalsIgnoreCase("Image") || wType.equalsIgnoreCase("Image2")
				|| wType.equalsIgnoreCase("Calendar")
				|| wType.equalsIgnoreCase("HStrip2")
				|| wType.equalsIgnoreCase("HStrip")) {

			// no width or margin for these widget types

		} else if (!bjsVersion.equalsIgnoreCase("bjs")) {

			if (isPercent) {
				String adjustedwidth = adjustedWeightForMargin(component, "100");
				styleMap.put("width", adjustedwidth);
			} else {
				
				if (wType.equalsIgnoreCase("ComboBox") || wType.equalsIgnoreCase("ListBox")) {
					styleMap.put("margin", getWidgetMargin(component));
				}
			  
			}
		} else { // bjs version
			if (isPercent) {
				styleMap.put("width", "100%");

			}else {
				  
				if (wType.equalsIgnoreCase("ComboBox") || wType.equalsIgnoreCase("ListBox")){
					styleMap.put("margin", getWidgetMargin(component)); 
				} 
				  
			}
		}

		if (wType.equalsIgnoreCase("Browser")) {
			String adjustedWeight = adjustedWeightForMargin(component, "100");
			styleMap.put("width", adjustedWeight);

		}

		if (wType.equals("Button")) {
			styleMap.put("text-align", getContentAlignment(component));
			styleMap.put("white-space", "normal");
		}
		
		/* bjs and bb5 deduct padding as well as margin from the width */
		if (bjsVersion.equalsIgnoreCase("bjs") || bjsVersion.equalsIgnoreCase("bb5")) {

			// Example with level "bb5", a Label, isPercent true, margin [2.0, 0.0, 3.0, 0.0] and
			// padding [1.0, 0.0, 1.0, 0.0]. The earlier branch sets width "95%", and this block
			// overwrites it with "93%" by also subtracting padding.
			if (wType.equals("RichText") || wType.equals("Label")
					|| wType.equals("Link") || wType.equals("Phone")) {
				styleMap.put("text-align", getContentAlignment(component));
				styleMap.put("margin", getWidgetMargin(component));

				if (isPercent) {
					styleMap.put("width", adjustedWeightForMarginandPadding(
							component, "100"));
				} else {
					styleMap.put("display", "inline-block");
				}
			}

		} else {
			if (wType.equals("RichText") || wType.equals("Label")
					|| wType.equals("Link") || wType.equals("Phone")) {
				styleMap.put("text-align", getContentAlignment(component));
				styleMap.put("margin", getWidgetMargin(component));
				if (isPercent) {
					styleMap.put("width", adjustedWeightForMargin(component,
							"100"));
				} else {
					styleMap.put("display", "inline-block");
				}
			}
		}

		// For Calendar styles
		if (wType.equals("Calendar")) {
			// A Calendar whose view type is "normal" keeps no width entry, whatever earlier blocks
			// set.
			String view = (String) component.map
					.get(constants.VIEW_TYPE);
			if ("normal".equals(view)) {

				styleMap.remove("width");
			}
			styleMap.put("text-align", getContentAlignment(component));
		}
		// Padding is always written. For ComboBox and ListBox it is "0% 0% 0% 0%".
		String padding = getWidgetPadding(component);
		styleMap.put("padding", padding);
		
		// Unless the level is "bjs" or "basic", every widget type ends with its margin set here,
		// replacing any margin written above.
		if(!bjsVersion.equalsIgnoreCase("bjs") && !bjsVersion.equalsIgnoreCase("basic"))
		styleMap.put("margin", getWidgetMargin(component));
		return styleMap;
	}

	/*
	 * This function  returns the widget specific style list for IE.
	 */
	
	
	public static HashMap<String, String> getWidgetSpecificStyleListForIE(
			KonyServerWidget component, boolean isPercent) {
		// IE variant. Percent widths here always subtract both margin and padding from 100, and
		// fixed layouts use float instead of inline-block.
		HashMap<String, String> styleMap = new HashMap<String, String>();
		String wType = (String) component.map.get("wType");

		if (wType.equalsIgnoreCase("Image") || wType.equalsIgnoreCase("Image2")
				|| wType.equalsIgnoreCase("Calendar")
				|| wType.equalsIgnoreCase("HStrip2")
				|| wType.equalsIgnoreCase("HStrip")) {

			// no width, margin or float for these widget types

		} else if (isPercent) {
			// Both branches compute the same margin-and-padding width, so ComboBox and ListBox are
			// sized like other widgets here.
			if (wType.equalsIgnoreCase("ComboBox")
					|| wType.equalsIgnoreCase("ListBox")) { // deduct margin
															// and padding
															// from the width
				String adjustedwidth = adjustedWeightForMarginandPadding(
						component, "100");
				styleMap.put("width", adjustedwidth);
			} else {
				String adjustedwidth = adjustedWeightForMarginandPadding(
						component, "100");
				styleMap.put("width", adjustedwidth);
			}
		} else {
			if (wType.equalsIgnoreCase("ComboBox")
					|| wType.equalsIgnoreCase("ListBox")) {
				styleMap.put("margin", getWidgetMargin(component));
			}

			if (wType.equalsIgnoreCase("Label")
					|| wType.equalsIgnoreCase("Link")
					|| wType.equalsIgnoreCase("RichText")) {

				styleMap.put("float", "left");
			}
		}

		if (wType.equalsIgnoreCase("Browser")) {
			String adjustedWeight = adjustedWeightForMarginandPadding(
					component, "100");
			styleMap.put("width", adjustedWeight);
		}

		if (wType.equals("Button")) {
			styleMap.put("text-align", getContentAlignment(component));
		}

		if (wType.equals("Label") || wType.equals("Link")
				|| wType.equals("RichText") || wType.equals("Phone")) {
			if (isPercent) {

				// For these text widgets, margin and content alignment are set on both percent and
				// fixed layouts.
				styleMap.put("width", adjustedWeightForMarginandPadding(
						component, "100"));

			} else {
				styleMap.put("float", "left");
			}
			styleMap.put("margin", getWidgetMargin(component));
			
			styleMap.put("text-align", getContentAlignment(component));
		}

		if (wType.equals("RichText")) {
			styleMap.put("text-align", getContentAlignment(component));
			styleMap.put("margin", getWidgetMargin(component));

			if (isPercent) {
				styleMap.put("width", adjustedWeightForMarginandPadding(
						component, "100"));

			} else {
				styleMap.put("float", "left");
			}

		}

		// Image types skip the width block above but still get a border reset.
		if (wType.equals("Image") || wType.equals("Image2")) {
			styleMap.put("border", "none");
		}

		// For Calendar styles
		if (wType.equals("calendar")) {
			String view = (String) component.map.get("basicview");
			if (view.equals("normal")) {

				styleMap.remove("width");
			}

		}
		// Set before the fixed-layout block, so padding survives when width is removed.
		String padding = getWidgetPadding(component);
		styleMap.put("padding", padding);

		// Fixed-width layouts always float left and take no width, whatever the widget type.
		if (!isPercent) {
			styleMap.put("float", "left");
			styleMap.remove("width");
		}

		return styleMap;
	}

	
	public static String getWidgetStyleInfo(KonyServerWidget widget,
			boolean isPercent) {
		// Builds the style map and flattens it in one step, for example "padding:0% 0% 0%
		// 0%;width:95%;..." in map iteration order.
		HashMap<String, String> styleMap = getWidgetSpecificStyleList(widget,
				isPercent);
		return getWidgetStyle(styleMap);
	}

	public static String getWidgetStyleInfoForIE(KonyServerWidget widget,
			boolean isPercent) {
		HashMap<String, String> styleMap = getWidgetSpecificStyleListForIE(
				widget, isPercent);
		return getWidgetStyle(styleMap);
	}

	/*
	 * Returns the content alignment of widget.
	 */
	public static String getContentAlignment(KonyServerWidget widget) {
		Constants constants = KonyConstantsFactory.getPlatformConstants();
		String contentAlignment = "";
		// Returns the CONTENT_ALIGNMENT entry as text, or "" when the map has none. The alignment
		// methods rely on this never being null.
		if (widget.map.get(constants.CONTENT_ALIGNMENT) != null) {
			contentAlignment = widget.map.get(constants.CONTENT_ALIGNMENT)
					.toString();
		}
		return contentAlignment;
	}

	public static String replaceRichtextValues(HttpServletRequest request,
			Object richText, String frmId, String widgetId, String apppath) {
		// Swaps placeholder tokens in the rich text for request-specific values. A null or LuaNil
		// input yields "".
		String text = "";
		if (KonyLogger.debug) {
			logger.debug("Richtext before modify.." + richText);
		}
		if (richText != null && richText != LuaNil.nil) {
			// The value must be a String; any other type makes this cast throw.
			text = (String) richText;
			text = text.replaceAll("APPPATH", apppath);
			text = text.replaceAll("FRMID", frmId);
			// WIDGETID becomes the qualified "formId.widgetId", for example "frm1.lbl2".
			text = text.replaceAll("WIDGETID", frmId + "." + widgetId);
			if (request.getAttribute("cacheid") != null) {
				text = text.replaceAll("CACHEID", (String) request.getAttribute("cacheid"));
			}

			if (request.getAttribute("segmentrow") != null) {
				// The "segmentrow" attribute must be an Integer; it is written as its decimal
				// text.
				text = text.replaceAll("SROWID", ((Integer) request.getAttribute("segmentrow")).toString());
			}

			if (request.getAttribute("segmentid") != null) {
				text = text.replaceAll("SEGID", (String) request.getAttribute("segmentid"));
			}

			// KRFID is replaced only in a secure-transaction session. Otherwise the token stays in
			// the text.
			if (WAPUtilities.isSecureTransaction(request.getSession())) {
				text = text.replaceAll("KRFID", WAPUtilities.getKRFId(request));
			}
		}
		if (KonyLogger.debug) {
			logger.debug("Richtext after modify.." + text);
		}
		return text;
	}

	/*
	 * Function to get the type of the textbox widget to be generated in WAP
	 * 
	 * @ keyboardDeviceStyle : use to manage the kind of keyboard to be show for
	 * the textbox
	 * 
	 * @ keyboardStyle: the textbox mode ("A", "N" or "P")
	 * 
	 * @deviceCategory: use to specify the category of the device being used.
	 * (example: iphone,ipad etc.)
	 */
	public static String getTypeForTextBox(String keyboardDeviceStyle,
			String keyboardStyle, String deviceCategory) {

		// Returns attribute text for an input element, built from a "type = \"%s\"" template.
		// Example: style "A", "digitpad", "iphone" gives type = "text" pattern = "[0-9]*".
		// keyboardStyle must be non-null, and deviceCategory may be null.
		String textfieldtype = "type = \"%s\"";
		if (keyboardStyle.equals("A")) {
			// If the phone type is iphone or android
			if ("iphone".equals(deviceCategory) || "android".equals(deviceCategory)) {

				if (keyboardDeviceStyle.equals("digitpad")) {

					textfieldtype = String.format(textfieldtype, "text")
							+ " pattern = \"[0-9]*\" ";

				} else if (keyboardDeviceStyle.equals("emailpad")) {

					textfieldtype = String.format(textfieldtype, "email");

				} else if (keyboardDeviceStyle.equals("urlpad")) {

					textfieldtype = String.format(textfieldtype, "url");

				} else if (keyboardDeviceStyle.equals("telpad")) {

					textfieldtype = String.format(textfieldtype, "tel");

				} else if (keyboardDeviceStyle.equals("search")) {

					textfieldtype = "search = \"true\"";

				}

			} else { // For all other devices

				if (keyboardDeviceStyle.equals("digitpad")) {

					textfieldtype = String.format(textfieldtype, "number");

				} else if (keyboardDeviceStyle.equals("emailpad")) {

					textfieldtype = String.format(textfieldtype, "email");

				} else if (keyboardDeviceStyle.equals("urlpad")) {

					textfieldtype = String.format(textfieldtype, "url");

				} else if (keyboardDeviceStyle.equals("telpad")) {

					textfieldtype = String.format(textfieldtype, "tel");

				} else if (keyboardDeviceStyle.equals("search")) {

					textfieldtype = "search = \"true\"";
				}

			}

		} else if (keyboardStyle.equals("N")) {

			// In numeric mode only an iphone with digitpad gets the text-plus-pattern form. Every
			// other combination becomes type "number".
			if (keyboardDeviceStyle.equals("digitpad")) {

				if ("iphone".equals(deviceCategory)) {

					textfieldtype = "type = \"text\""
							+ " pattern = \"[0-9]*\" ";

				} else {

					textfieldtype = String.format(textfieldtype, "number");

				}

			} else {

				textfieldtype = String.format(textfieldtype, "number");

			}

		} else if (keyboardStyle.equals("P")) {

			textfieldtype = String.format(textfieldtype, "password");

		}

		return textfieldtype;

	}

	public static String getTypeForNewTextBox(String keyboardDeviceStyle,
			String keyboardStyle, String deviceCategory) {

		// Simpler mapping. Alphanumeric mode gives email, url or text; numeric mode gives tel,
		// text with a digit pattern on iphone numberpad, or number; "P" gives password.
		String textfieldtype = "type = \"%s\"";
		if (keyboardStyle.equals("A")) {

			if (keyboardDeviceStyle.equals("emailpad")) {

				textfieldtype = String.format(textfieldtype, "email");

			} else if (keyboardDeviceStyle.equals("urlpad")) {

				textfieldtype = String.format(textfieldtype, "url");

			} else {

				textfieldtype = String.format(textfieldtype, "text");

			}

		} else if (keyboardStyle.equals("N")) {

			if (keyboardDeviceStyle.equals("telpad")) {

				textfieldtype = String.format(textfieldtype, "tel");

			} else if (keyboardDeviceStyle.equals("numberpad")) {

				if ("iphone".equals(deviceCategory)) {

					textfieldtype = "type = \"text\""
							+ " pattern = \"[0-9]*\" ";
					

				} else {

					textfieldtype = String.format(textfieldtype, "number");

				}
				

			} else {
				textfieldtype = String.format(textfieldtype, "number");

			}

		} else if (keyboardStyle.equals("P")) {

			textfieldtype = String.format(textfieldtype, "password");

		}

		return textfieldtype;

	}

	public static final Boolean getBooleanValue(Object obj) {
		// A String maps to true only for "true" in any case. Any other non-null object must
		// already be a Boolean, or the cast throws. Null and LuaNil give false.
		Boolean boolValue = false;
		if (obj != null && obj != LuaNil.nil) {
			if (obj instanceof String) {
				boolValue = Boolean.valueOf((String) obj);
			} else {
				boolValue = (Boolean) obj;
			}
		} else if (KonyLogger.debug) {
			logger.debug("Object is either null or LuaNil while converting to Boolean value");
		}
		return boolValue;

	}

	public static final int getIntValue(Object obj) {

		// Strings are parsed as doubles and truncated, so "3.0" and "3.7" both give 3; an
		// unparseable string throws. Null, LuaNil and other types give 0.
		if (obj instanceof String) {
			return Double.valueOf((String) obj).intValue();
		} else if (obj instanceof Double) {
			return ((Double) obj).intValue();
		} else if (obj instanceof Integer) {
			return (Integer) obj;
		} else {
			if (KonyLogger.debug) {
				logger.warn("Invalid object to convert to Int value: " + obj);
			}
		}

		return 0;

	}

	public static boolean hasAlphaInColor(String hexColor) {

		// Checks characters 7-8 of an RRGGBBAA string. "FF000032" has alpha and "FF000000" does
		// not; null or strings shorter than eight characters count as no alpha.
		if (hexColor != null && hexColor.length() >= 8
				&& !(hexColor.substring(6, 8).equals("00"))) {
			return true;
		}
		return false;
	}

	public static String convertHexToRGBA(String hexColor) {
		// Expects eight hex digits, which fit in a long. Example: "FF000032" gives R 255, G 0, B 0
		// and last byte 0x32 = 50, so (100 - 50) / 100 = 0.5 and the result is
		// "rgba(255,0,0,0.5)".
		long lColor = Long.parseLong(hexColor, 16);
		long[] rgba = new long[3];

		// mask the value and get the R, G, B components
		rgba[0] = (lColor & 0xFF000000) >> 24;
		rgba[1] = (lColor & 0xFF0000) >> 16;
		rgba[2] = (lColor & 0xFF00) >> 8;

		// the last byte is taken as a transparency percentage
		return "rgba(" + rgba[0] + "," + rgba[1] + "," + rgba[2]
				+ "," + (100.0 - (lColor & 0xFF)) / 100.0 + ")";
	}

	public static String getRGBHex(String hexColor) {
		String rgbHex = "";
		if (hexColor != null) {
			// Keeps the first six characters, dropping any alpha pair. A non-null string shorter
			// than six characters makes substring throw, and null gives "".
			rgbHex = hexColor.substring(0, 6);
		}
		return rgbHex;

	}

}
