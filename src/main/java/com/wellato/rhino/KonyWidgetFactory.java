/*
 * Converts arguments arriving from Rhino JavaScript into Java and LuaTable values, and uses
 * reflection to construct widget classes or call their methods by name. Both getInstance and
 * getMethods pass the script array through getWidgetParams, which maps each element with
 * getJavaObject. That method recurses through getLuaTable and getLuaTableArray, so nested objects
 * and arrays become LuaTable trees. Script nulls become LuaNil.nil, Integers become Doubles,
 * ConsStrings become Strings and functions are wrapped as JSFunction.
 */
package com.wellato.rhino;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.rhino.serverapi.JSFunction;
import com.konylabs.vm.LuaNil;
import com.konylabs.vm.LuaTable;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;

import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;

public class KonyWidgetFactory implements Serializable {

	private static final Logger logger = LogFactory.getLogger(KonyWidgetFactory.class);

	/**
	 * Loads className and, when params is the string "undefined", uses the no-argument
	 * constructor; otherwise it calls the constructor taking one Object[] with the converted
	 * arguments. Any failure, including a params value that is not a NativeArray, is logged and
	 * yields null.
	 */
	public static Object getInstance(String className, Object params) {

		Class widgetClass;

		try {
			widgetClass = Class.forName(className);
			Object[] objs;
			Constructor constructor = null;
			if ("undefined".equals(params)) {
				return widgetClass.getConstructor().newInstance(null);
			} else {
				objs = getWidgetParams((NativeArray) params);
			}
			constructor = widgetClass.getConstructor(Object[].class);
			return constructor.newInstance(new Object[] { objs });
		} catch (Exception e) {
			logger.error(String.format("Error while creating widget(%s) with params(%s): ", className, params), e);
			return null;
		}
	}

	public static Object getMethods(String className, Object params) {

		Object[] objs = null;
		try {
			objs = getWidgetParams((NativeArray) params);
			Class widgetClass;
			widgetClass = Class.forName(className);
			// The last array element names the method to look up; it must be a String, and the
			// method must take a single Object[].
			Method mtd = widgetClass.getMethod((String) objs[objs.length - 1], Object[].class);

			// Remove the method name from the argumnets list.
			Object[] objsNew = new Object[objs.length - 1];
			for (int i = 0; i < objs.length - 1; i++) {
				objsNew[i] = objs[i];
			}

			// The Class object is passed as the receiver, which Method.invoke ignores only for
			// static methods. For example, params [a, b, "setData"] calls setData with [a, b].
			return mtd.invoke(widgetClass, new Object[] { objsNew });
		} catch (Exception e) {

			StringBuilder sb = new StringBuilder();
			// Empty params means an exception would be thrown for the first line of trycatch for objs[objs.length-1],
			// hence need to make sure we throw correct exception message.
			sb.append("Error while getting method(");
			if (objs != null && objs.length > 0) {
				sb.append(objs[objs.length - 1]);
			}

			sb.append(") of widget(").append(className).append(") with params(").append(params).append("):");
			logger.error(sb.toString(), e);
		}
		return null;
	}

	public static Object[] getWidgetParams(NativeArray array) {
		Object[] objA = new Object[0];
		if (array != null) {
			objA = array.toArray();
			for (int i = 0; i < objA.length; i++) {
				objA[i] = getJavaObject(objA[i]);
			}
		}
		return objA;
	}
	
	public static Object[] getWidgetParams(Object[] objects) {
		if (objects != null) {
			for (int i = 0; i < objects.length; i++) {
				objects[i] = getJavaObject(objects[i]);
			}
		} else {
			objects = new Object[0];
		}
		return objects;
	}

	/**
	 * Null maps to LuaNil.nil rather than Java null, and a script Integer 3 becomes Double 3.0.
	 */
	private static Object getJavaObject(Object obj) {
		Object jobj = LuaNil.nil;
		if (obj != null) {
			if (obj instanceof SandboxContextFactory.SandboxNativeJavaObject) {
				jobj = ((SandboxContextFactory.SandboxNativeJavaObject) obj).unwrap();
			} else if (obj instanceof NativeObject) {
				jobj = getLuaTable((NativeObject) obj);
			} else if (obj instanceof NativeArray) {
				jobj = getLuaTableArray((NativeArray) obj);
			} else if (obj instanceof Function) {
				jobj = getJSFunction((Function) obj);
			} else if (obj instanceof Integer) {
				jobj = new Double(((Integer) obj).intValue());
			} else if (obj instanceof ConsString) {
				jobj = obj.toString();
			} else {
				jobj = obj;
			}
		}
		return jobj;
	}

	private static Object getJSFunction(Function obj) {
		return new JSFunction(obj);
	}

	public static LuaTable getLuaTableArray(NativeArray array) {
		LuaTable luaTable = null;
		if (array != null) {
			luaTable = new LuaTable();
			Object[] objA = array.toArray();

			for (int i = 0; i < objA.length; i++) {
				// Lua arrays are 1-based, so script element i is stored under key i+1 as a Double;
				// for example, [x, y] gives {1.0=x, 2.0=y}. A null array returns null, not an
				// empty table.
				luaTable.setTable(new Double(i + 1), getJavaObject(objA[i]));
			}
		}

		return luaTable;
	}

	public static LuaTable getLuaTable(NativeObject nativeObj) {
		LuaTable luaTable = new LuaTable();

		// Keys are copied as they are; only values are converted, recursively.
		for (Map.Entry<Object, Object> entry : nativeObj.entrySet()) {
			luaTable.setTable(entry.getKey(), getJavaObject(entry.getValue()));
		}

		return luaTable;
	}
}
