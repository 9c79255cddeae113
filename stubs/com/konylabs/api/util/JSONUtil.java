/*
 * Stand-in for the runtime's JSON helper, written for this project from its callers, on top of
 * org.json. A table with only an array part becomes a JSON array, any other table an object
 * (array entries keyed "1" to "n"); functions are left out and nil becomes null. Back from JSON,
 * numbers become Doubles and null is left out.
 */
package com.konylabs.api.util;

import com.konylabs.vm.Function;
import com.konylabs.vm.LuaNil;
import com.konylabs.vm.LuaTable;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONUtil {

	public static String convertLuaTableToJSON(LuaTable table) {
		return toJSON(table).toString();
	}

	public static LuaTable convertJSONToLuaTable(String json) {
		return (LuaTable) fromJSON(new JSONTokener(json).nextValue());
	}

	private static Object toJSON(Object value) {
		if (value == null || value == LuaNil.nil) {
			return JSONObject.NULL;
		} else if (value instanceof Function) {
			return null;
		} else if (value instanceof LuaTable) {
			LuaTable table = (LuaTable) value;
			if (table.map.isEmpty() && !table.list.isEmpty()) {
				return toJSON(table.list);
			}
			JSONObject object = new JSONObject();
			for (Object entry : table.map.entrySet()) {
				Map.Entry e = (Map.Entry) entry;
				object.putOpt(String.valueOf(e.getKey()), toJSON(e.getValue()));
			}
			for (int i = 0; i < table.list.size(); i++) {
				object.putOpt(String.valueOf(i + 1), toJSON(table.list.get(i)));
			}
			return object;
		} else if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection) value) {
				Object json = toJSON(item);
				array.put(json == null ? JSONObject.NULL : json);
			}
			return array;
		} else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			return value;
		}
		return String.valueOf(value);
	}

	private static Object fromJSON(Object json) {
		if (json instanceof JSONObject) {
			JSONObject object = (JSONObject) json;
			LuaTable table = new LuaTable();
			for (String key : object.keySet()) {
				table.setTable(key, fromJSON(object.get(key)));
			}
			return table;
		} else if (json instanceof JSONArray) {
			LuaTable table = new LuaTable();
			for (Object item : (JSONArray) json) {
				table.list.add(item == JSONObject.NULL ? LuaNil.nil : fromJSON(item));
			}
			return table;
		} else if (json instanceof Number) {
			return ((Number) json).doubleValue();
		}
		return json == JSONObject.NULL ? LuaNil.nil : json;
	}
}
