/*
 * Supplies Rhino contexts whose wrap factory presents Java objects to scripts through
 * SandboxNativeJavaObject. That wrapper lets scripts treat LuaTable instances like JavaScript
 * arrays and objects, and exposes library and widget methods as function objects. Property reads
 * fall back to the table, library constants or generated functions only when normal Java
 * reflection finds nothing. Writes into a LuaTable convert script values much as KonyWidgetFactory
 * does, while writes to a Library are dropped. A single factory instance is created in the static
 * initializer and returned by getContextFactory.
 */
package com.wellato.rhino;

import com.wellato.rhino.serverapi.JSExecutionContext;
import com.wellato.rhino.serverapi.JSFunction;
import com.wellato.rhino.serverapi.JavaLibFunction;
import com.wellato.rhino.serverapi.JavaWidgetFunction;
import com.konylabs.api.ui.KonyServerWidget;
import com.konylabs.libintf.Library;
import com.konylabs.libintf.LibraryWithConstants;
import com.konylabs.vm.LuaNil;
import com.konylabs.vm.LuaTable;

import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaMethod;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.UniqueTag;
import org.mozilla.javascript.WrapFactory;

public class SandboxContextFactory extends ContextFactory{

	private static SandboxContextFactory contextFactory=null;
	static{
        contextFactory = new SandboxContextFactory();
    }
	
	public static SandboxContextFactory getContextFactory(){
		return contextFactory;
	}
	
	public SandboxContextFactory(){
		super();
	}
	
	/**
	 * Every context made by this factory gets a fresh SandboxWrapFactory, so each Java value it
	 * wraps becomes a SandboxNativeJavaObject.
	 */
	protected Context makeContext() {
        Context cx = super.makeContext();
        cx.setWrapFactory(new SandboxWrapFactory());
        return cx;
   }

	public static class SandboxNativeJavaObject extends NativeJavaObject {

		public SandboxNativeJavaObject(Scriptable scope, Object javaObject, Class staticType) {
			super(scope, javaObject, staticType);
		}

		@Override
		public Object get(int index, Scriptable start) {
			if (javaObject instanceof LuaTable) {
				// Script indices are 0-based and table keys are 1-based, so arr[0] reads key 1.0.
				return ((LuaTable) javaObject).getTable(new java.lang.Double(index + 1));
			}
			return super.get(index, start);
		}

		@Override
		public Object[] getIds() {
			if (javaObject instanceof LuaTable) {
				LuaTable table = (LuaTable) javaObject;
				
				// A table with list entries enumerates as 0..size-1, which get(int) maps back to
				// keys 1..size. Only tables with an empty list expose their map keys, so a table
				// with both parts enumerates its list positions alone.
				if(table.list.size() > 0) {
					int size = table.list.size();
					Object[] ids = new Object[size];
					for (int i=0; i<size; i++) {
						ids[i] = i;
					}
					return ids;
				}

				return ((LuaTable) javaObject).map.keySet().toArray();
			}
			return super.getIds();
		}

		@Override
		public Object get(String name, Scriptable start) {
			Object obj = super.get(name, start);
			// UniqueTag covers Rhino markers such as NOT_FOUND, so the fallbacks below apply only
			// to names reflection does not resolve; getClass is never looked up in the table.
			if (obj == null || obj instanceof UniqueTag) {
				if (javaObject instanceof LuaTable && !"getClass".equals(name)) {
				    if("length".equals(name)) {
				        obj = ((LuaTable) javaObject).size();
				    } else if("sort".equals(name)) {
				        // The sort function comes from luatable in the current execution context's
				        // scope. This wrapper is stored on that shared function object as its
				        // luatable property, so each lookup replaces the table attached by the
				        // previous one.
				        JSExecutionContext executionContext = (JSExecutionContext)JSExecutionContext.getCurrentExecutionContext();
				        Scriptable kony = (Scriptable) executionContext.getJsScope().get("kony", executionContext.getJsScope());
			            Scriptable luatable = (Scriptable) kony.get("luatable", kony);
			            Scriptable luatableFunction = (Scriptable) luatable.get("sort", luatable);
				        luatableFunction.put("luatable",luatableFunction,this);
				        obj = luatableFunction;
				    } else if("toJSON".equals(name)) {
				        JSExecutionContext executionContext = (JSExecutionContext)JSExecutionContext.getCurrentExecutionContext();
				        Scriptable kony = (Scriptable) executionContext.getJsScope().get("kony", executionContext.getJsScope());
	                    Scriptable luatable = (Scriptable) kony.get("luatable", kony);
	                    Scriptable luatableFunction = (Scriptable) luatable.get("toJSON", luatable);
	                    luatableFunction.put("luatable",luatableFunction,this);
	                    obj = luatableFunction;
                    }
				    else if("push".equals(name)) {
				        // Unlike sort and toJSON, push is resolved from this wrapper's parent
				        // scope rather than from the execution context.
				        Scriptable kony = (Scriptable) parent.get("kony", parent);
                        Scriptable luatable = (Scriptable) kony.get("luatable", kony);
                        Scriptable luatableFunction = (Scriptable) luatable.get("push", luatable);
                        luatableFunction.put("luatable",luatableFunction,this);
                        obj = luatableFunction;
                    } else {
				        // Any other name is treated as a table key; a missing key yields LuaNil,
				        // which is turned into null below.
				        obj = ((LuaTable) javaObject).getTable(name);
				    }
				} else if (javaObject instanceof LibraryWithConstants) {
					LibraryWithConstants li = (LibraryWithConstants) javaObject;
					obj = li.getConstants().get(name);
				}
				else if(javaObject instanceof Library) {
					// For a Library, every unresolved name becomes a JavaLibFunction, so such
					// lookups never come back empty.
					obj = new JavaLibFunction(name,(Library) javaObject); 
				}

			}
			// Reflected Java methods on libraries and widgets are replaced by a JavaLibFunction or
			// JavaWidgetFunction built from the name and the target object.
			if (obj instanceof NativeJavaMethod && javaObject instanceof Library) { 
				obj =  new JavaLibFunction(name, (Library) javaObject);
			} else if (obj instanceof NativeJavaMethod && javaObject instanceof KonyServerWidget) {
				obj =  new JavaWidgetFunction(name, (KonyServerWidget) javaObject);
			} else if (obj instanceof LuaNil ) {
				obj =  null;
			}

			return obj;
		}

		@Override
		public void put(int index, Scriptable start, Object value) {
			if (javaObject instanceof LuaTable) {
				// Index 0 is written to key 1.0, mirroring get(int).
				java.lang.Double name = new java.lang.Double(index + 1);

				LuaTable table = ((LuaTable) javaObject);
				// Nested values are converted through KonyWidgetFactory, as getJavaObject does,
				// and a null value is stored as LuaNil.nil.
				if (value instanceof NativeObject) {
					table.setTable(name, KonyWidgetFactory.getLuaTable((NativeObject) value));
				} else if (value instanceof NativeArray) {
					table.setTable(name, KonyWidgetFactory.getLuaTableArray((NativeArray) value));
				} else if (value instanceof Function) {
					Function func = (Function) value;
					table.setTable(name, new JSFunction(func));
				} else if (value instanceof SandboxNativeJavaObject) {
					table.setTable(name, ((SandboxNativeJavaObject) value).unwrap());
				} else if (value instanceof Integer) {
					table.setTable(name, new java.lang.Double(((Integer) value).doubleValue()));
				} else if (value instanceof ConsString) {
					table.setTable(name, value.toString());
				} else {
					if (value == null) {
						value = LuaNil.nil;
					}
					table.setTable(name, value);
				}
			} else {
				super.put(index, start, value);
			}
		}

		@Override
		public void put(String name, Scriptable start, Object value) {
			if (javaObject instanceof LuaTable && !"getClass".equals(name)) {
				LuaTable table = ((LuaTable) javaObject);
				if (value instanceof NativeObject) {
					table.setTable(name, KonyWidgetFactory.getLuaTable((NativeObject) value));
				} else if (value instanceof NativeArray) {
					table.setTable(name, KonyWidgetFactory.getLuaTableArray((NativeArray) value));
				} else if (value instanceof Function) {
					Function func = (Function) value;
					table.setTable(name, new JSFunction(func));
				} else if (value instanceof SandboxNativeJavaObject) {
					table.setTable(name, ((SandboxNativeJavaObject) value).unwrap());
				} else if (value instanceof Integer) {
					table.setTable(name, new java.lang.Double(((Integer) value).doubleValue()));
				} else if (value instanceof ConsString) {
					table.setTable(name, value.toString());
				} else {
					if (value == null) {
						value = LuaNil.nil;
					}
					table.setTable(name, value);
				}
			} else if (javaObject instanceof Library) {
				// Assignments to library objects are silently ignored.
				return;
			} else {
				super.put(name, start, value);
			}
		}

		@Override
		public boolean has(int index, Scriptable start) {
			boolean has = super.has(index, start);
			if (!has) {
				if (javaObject instanceof LuaTable) {
					Object obj = ((LuaTable) javaObject).getTable(new java.lang.Double(index + 1));
					// Reflection is tried first; a LuaTable slot counts as present only if it
					// holds something other than LuaNil.nil.
					if (obj != LuaNil.nil)
						has = true;
				}
			}
			return has;
		}

		@Override
		public boolean has(String name, Scriptable start) {
			boolean has = super.has(name, start);
			if (!has) {
				Object obj = null;
				if (javaObject instanceof LuaTable && !"getClass".equals(name)) {
					// __iterator__ is always reported absent for tables, even if the table has
					// such a key.
					if("__iterator__".equals(name)) {
						has = false;
					} else {
						obj = ((LuaTable) javaObject).getTable(name);
					}
				} else if (javaObject instanceof LibraryWithConstants) {
					LibraryWithConstants li = (LibraryWithConstants) javaObject;
					obj = li.getConstants().get(name);
				}
				else if(javaObject instanceof Library) {
					// Any name counts as present on a Library, because a non-null JavaLibFunction
					// is always created.
					obj = new JavaLibFunction(name,(Library) javaObject); 
				}
				if (obj != null && LuaNil.nil != obj)
					has = true;
			}
			return has;
		}
		

	}
	
	public static class SandboxNativeJavaMethod extends NativeJavaMethod {
	    private NativeJavaMethod nativeJavaMethod = null;
	     
	    public SandboxNativeJavaMethod() {
	        super(null, null);
	    }
	    
	    public SandboxNativeJavaMethod(NativeJavaMethod nativeJavaMethod) {
            super(null, null);
            this.nativeJavaMethod = nativeJavaMethod;
        }
	    
	    /**
	     * Calls are forwarded to the wrapped method; this instance itself is built with no methods
	     * of its own.
	     */
	    public Object call(Context cx, Scriptable scope, Scriptable thisObj,
                Object[] args)
	    {
	        return nativeJavaMethod.call(cx, scope, thisObj, args);
	    }
	}

	public static class SandboxWrapFactory extends WrapFactory {
		

		public Scriptable wrapAsJavaObject(Context cx, Scriptable scope, Object javaObject, Class staticType) {
			return new SandboxNativeJavaObject(scope, javaObject, staticType);
		}

		public Scriptable wrapNewObject(Context cx, Scriptable scope, Object obj) {
			// Adds nothing to the default behaviour; only wrapAsJavaObject is customised.
			return super.wrapNewObject(cx, scope, obj);
		}
	}
}
