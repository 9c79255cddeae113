package com.wellato.rhino.serverapi;

import com.wellato.rhino.KonyWidgetFactory;
import com.wellato.rhino.SandboxContextFactory;
import com.konylabs.vm.LuaTable;

import java.util.Hashtable;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.UniqueTag;

/**
 * Hashtable view over the base global state. Reads fall back to the JS scope, while puts and
 * removes touch only the base state.
 */
public class KonyScriptable extends Hashtable{
	
	private Scriptable scope;
	private Hashtable globalState;
	
	public KonyScriptable(Scriptable scope, Hashtable globalState) {
		super();
		this.scope = scope;
		this.globalState = globalState;
	}

	/**
	 * A key missing from the base state must be a String. NativeObjects come back as LuaTables,
	 * Rhino functions as JSFunctions, and Rhino's UniqueTag not-found marker comes back as null.
	 */
	public synchronized Object get(Object key) {
		Object obj = globalState.get(key);
		if (obj == null) {
			// fall back to the JS scope; wrapped LuaTables are cached in the global state
			obj = scope.get((String)key, scope);
			if (obj instanceof SandboxContextFactory.SandboxNativeJavaObject) {
				Object njo = ((SandboxContextFactory.SandboxNativeJavaObject)obj).unwrap();
				if (njo instanceof LuaTable) {
					globalState.put(key, njo);
					return njo;
				}
			}
		} else {
			if (obj instanceof SandboxContextFactory.SandboxNativeJavaObject) {
				obj = ((SandboxContextFactory.SandboxNativeJavaObject)obj).unwrap();
			} else if(obj instanceof NativeObject) {
				obj = KonyWidgetFactory.getLuaTable((NativeObject) obj);
			}
		}  

		// Catches NativeObjects read from the scope, which the branches above leave unconverted.
		if (obj instanceof NativeObject) {
			obj = KonyWidgetFactory.getLuaTable((NativeObject) obj);
		}

		if (obj instanceof Function) {
			obj = new JSFunction((Function) obj);
		}
		
		if (obj instanceof UniqueTag) {
			obj = null;
		}
		
		return obj;
	}

	/**
	 * A key counts as present when the scope holds any value other than a UniqueTag marker.
	 */
	public synchronized boolean containsKey(Object key) {
		boolean contains = globalState.containsKey(key);
		if (!contains) {
			Object obj = scope.get((String)key, scope);
			if(obj != null)
				contains = true;
			if (obj instanceof UniqueTag) {
				contains = false;
			}
		}
		return contains;
	}

	public synchronized Object remove(Object key) {
		return globalState.remove(key);
	}

	/**
	 * Scope values are shadowed by base-state entries, never changed.
	 */
	public synchronized Object put(Object key, Object value) {
		return globalState.put(key, value);
	}
}
