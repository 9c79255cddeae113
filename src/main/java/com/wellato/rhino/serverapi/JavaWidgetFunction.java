/*
 * Exposes one method of a KonyServerWidget to Rhino through reflection. call converts the JS
 * arguments and then picks an overload by shape. With no converted arguments it uses the
 * no-argument method. Otherwise it uses one taking Object[] with the widget placed first, and
 * failing that one taking a boolean. Only the first element of the returned array is passed back,
 * with a LuaTable turned into a JS value and nil giving null. The listed reflection failures are
 * logged and yield null.
 */
package com.wellato.rhino.serverapi;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.rhino.KonyWidgetFactory;
import com.wellato.rhino.SandboxContextFactory;
import com.konylabs.api.ui.KonyServerWidget;
import com.konylabs.vm.LuaNil;
import com.konylabs.vm.LuaTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class JavaWidgetFunction implements Callable{
	
	private static final Logger logger = 
		LogFactory.getLogger(JavaWidgetFunction.class);
	
	private String method = null;
	private KonyServerWidget widget = null;
	
	public JavaWidgetFunction() {
		super();
	}

	public JavaWidgetFunction(String method, KonyServerWidget widget) {
		super();
		this.method = method;
		this.widget = widget;
	}
	@Override
	public Object call(Context cx, Scriptable scope, Scriptable thisObj, 
			Object[] args) {
		try {
			Object ret = null;
			Method m;
			Object[] widgetParams = KonyWidgetFactory.getWidgetParams(args);
			// Both a null and an empty conversion select the public no-argument method named by
			// method.
			if (widgetParams == null || widgetParams.length == 0) {
				m = widget.getClass().getMethod(method);
				ret = m.invoke(widget, widgetParams);
			} else {
				try {
					m = widget.getClass().getMethod(method, Object[].class);
					// The array is wrapped once more so that invoke passes it as the single
					// Object[] parameter instead of spreading it.
					ret = m.invoke(widget, new Object[] {getParams(widgetParams)});
				} catch (NoSuchMethodException e) {
					// fall back to a single boolean argument
					m = widget.getClass().getMethod(method,boolean.class);
					// This receives the unconverted first JS argument. Reflection throws
					// IllegalArgumentException, logged below, unless that argument unboxes to
					// boolean.
					ret = m.invoke(widget, args[0]);
				}
			}
			// A method that returns null, or is void, gives JS null.
			if (ret == null) {
				return null;
			}
			Object [] rtn = (Object [])ret;
			if (rtn.length > 0 && rtn[0] != LuaNil.nil) {
				if (rtn[0] instanceof LuaTable) {
					return Context.javaToJS(rtn[0], scope);
				}
				return rtn[0];
			}
		} catch (SecurityException e) {
			logger.error("Error while executing function  : " + method, e);
		} catch (NoSuchMethodException e) {
			logger.error("Error while executing function: " + method, e);
		} catch (IllegalArgumentException e) {
			logger.error("Error while executing function: " + method, e);
		} catch (IllegalAccessException e) {
			logger.error("Error while executing function: " + method, e);
		} catch (InvocationTargetException e) {
			logger.error("Error while executing function: " + method, e);
		}
		return null;
	}
	
	// The widget itself goes first, followed by the unwrapped arguments
	private Object [] getParams(Object [] items) {
		// For example, two converted arguments give [widget, a, b], with sandbox-wrapped Java
		// objects replaced by the objects they hold.
		Object elements[] = new Object[items.length + 1];
		elements[0] = widget;
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof SandboxContextFactory.SandboxNativeJavaObject) {
				elements[i+1] = 
					((SandboxContextFactory.SandboxNativeJavaObject)items[i]).unwrap();
			} else {
				elements[i+1] = items[i];
			}
		}
		return elements;
	}
	
}
