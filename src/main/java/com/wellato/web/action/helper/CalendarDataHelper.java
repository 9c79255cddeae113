package com.wellato.web.action.helper;

import com.konylabs.vm.LuaTable;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class CalendarDataHelper {

	public LuaTable processCalendarData(HttpServletRequest request) {
		Vector values = new Vector();
		String cal = "";
		Enumeration requestParams = request.getParameterNames();
		String key = (String) requestParams.nextElement();
		int index = key.lastIndexOf("_cal_");
		String calKey = key.substring(0, index);

		// checking if day is available and forwarding to the value array
		cal = request.getParameter(calKey + "_cal_day");
		if (cal != null && !cal.trim().equals("")) {
			values.add(new Double(cal));
		}
		// checking if month is available and forwarding to the value array
		cal = request.getParameter(calKey + "_cal_month");
		if (cal != null && !cal.trim().equals("")) {
			values.add(new Double(cal));
		}
		// checking if year is available and forwarding to the value array
		cal = request.getParameter(calKey + "_cal_year");
		if (cal != null && !cal.trim().equals("")) {
			values.add(new Double(cal));
		}

		LuaTable table = new LuaTable();
		table.list = values;
		return table;
	}

}
