/*
 * Connects the web layer to a Lua VM. startLuaPool registers a fixed set of libraries and an error
 * display on the static VMPool, then builds an app's VM from an input stream. For each request,
 * prepareGlobalStateForRequest adds a global-state table to the context's VM, and
 * resetGlobalStatePostRequest removes that same table again. Between those calls, invoke and
 * invokeFunction run a named function or a Function object against the context's global state.
 * Both wrap Lua errors and other exceptions into LuaInvocationException, which carries the app ID
 * and an exception code.
 */
package com.wellato.web.lua;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.exception.ExceptionCodes;
import com.wellato.web.exception.LuaInvocationException;
import com.konylabs.api.AccelerometerLib;
import com.konylabs.api.AlertLib;
import com.konylabs.api.ApplicationLib;
import com.konylabs.api.BoxLib;
import com.konylabs.api.BrowserLib;
import com.konylabs.api.CalendarLib;
import com.konylabs.api.CameraLib;
import com.konylabs.api.CardLib;
import com.konylabs.api.ConstantsLib;
import com.konylabs.api.ContactsLib;
import com.konylabs.api.ContactsNewLib;
import com.konylabs.api.CryptoLib;
import com.konylabs.api.DBLib;
import com.konylabs.api.DataGridLib;
import com.konylabs.api.DataSourceLib;
import com.konylabs.api.DebugLib;
import com.konylabs.api.ExecutionContext;
import com.konylabs.api.FormLib;
import com.konylabs.api.GeoLocationLib;
import com.konylabs.api.HybridLib;
import com.konylabs.api.I18nLib;
import com.konylabs.api.LocationStorageLib;
import com.konylabs.api.MapLib;
import com.konylabs.api.MathLib;
import com.konylabs.api.NetworkLib;
import com.konylabs.api.OSLib;
import com.konylabs.api.PhoneLib;
import com.konylabs.api.PopupLib;
import com.konylabs.api.PropsLib;
import com.konylabs.api.PushLib;
import com.konylabs.api.SeatMapLib;
import com.konylabs.api.StandardLib;
import com.konylabs.api.StoreLib;
import com.konylabs.api.StreamingLib;
import com.konylabs.api.StringLib;
import com.konylabs.api.TabWidgetLib;
import com.konylabs.api.TableLib;
import com.konylabs.api.ThemeLib;
import com.konylabs.api.TimerLib;
import com.konylabs.api.WebSqlLib;
import com.konylabs.api.WebWidgetLib;
import com.konylabs.api.WidgetLib;
import com.konylabs.api.WindowsLib;
import com.konylabs.api.ui.segui.KonyImageGallery;
import com.konylabs.api.ui.segui.KonySegmentUI;
import com.konylabs.libintf.Library;
import com.konylabs.log.KonyLogger;
import com.konylabs.vm.Function;
import com.konylabs.vm.LuaError;
import com.konylabs.vm.LuaVM;
import com.konylabs.vm.VMPool;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * This class initializes the VM and invokes the LuaVM for execution of lua function.
 */
public class LuaInvoker {
	/**
	 * Shared by every method. Debug messages are only built when the VM library's debug flag is
	 * set, so their string concatenation is skipped otherwise.
	 */
	static Logger	logger	= LogFactory.getLogger(LuaInvoker.class);

	private static final String WIDGET_NOT_FOUND							= "com.konylabs.vm.LuaNil cannot be cast to com.konylabs.vm.LuaTable";
	private static final String WIDGET_OR_FORM_RENDERED_OFF					= "The lvalue is not a LuaTable.";
	private static final String ERROR_LOOKING_UPKEY							= "Error looking up the key :";

	/**
	 * Adds the given table to the initial global state of the context's VM. The context must
	 * already hold a VM, because this method calls it without a null check.
	 */
	public static void prepareGlobalStateForRequest(Hashtable globalState,
			ExecutionContext context) {
		LuaVM luaVM = context.getVmInstance();
		luaVM.addInitialGlobalState(globalState);
	}

	/**
	 * Undoes prepareGlobalStateForRequest for the same table. It skips the removal when the
	 * context has no VM, so it can run during cleanup even if no VM was ever attached.
	 */
	public static void resetGlobalStatePostRequest(Hashtable globalState,
			ExecutionContext context) {
			LuaVM luaVM = context.getVmInstance();
			if (luaVM != null) {
				luaVM.removeInitialGlobalState(globalState);
			}
		}

	/**
	 * Runs the named Lua function with fixed and variable arguments against the context's global
	 * state, and returns the VM's result array unchanged. A LuaError becomes an exception with the
	 * function-invocation code and the VM's own message. Any other exception uses the
	 * method-invocation code and records the method name.
	 */
	public static Object[] invoke(String methodName, Object[] inputParams,
			Object[] varParams, ExecutionContext context)
			throws LuaInvocationException {

		try {
			if (KonyLogger.debug) {
				logger.debug(" Invoking luaVM for the function " + methodName);
			}
			LuaVM luaVM = context.getVmInstance();
			if (KonyLogger.debug) {
				// Logging the global-state size before and after execution shows how many entries
				// the function added or removed.
				logger.debug(" Global State Size Before Executing " + methodName
						+ "is :" + context.getGlobalState().size());
			}
			Object[] returnArray = luaVM.executeFunction(methodName,
					inputParams, varParams, context.getGlobalState());
			if (KonyLogger.debug) {
				logger.debug(" Global State Size After Executing " + methodName
						+ "is :" + context.getGlobalState().size());
			}
			return returnArray;

		} catch (LuaError err) {
			logger.error(" Error while executing the lua function "
					+ methodName);
			throw new LuaInvocationException(context.getAppID(), ExceptionCodes.WAP_FUNCTION_INVOCATION_CODE,
					err.getMessage(), err);
		} catch (Exception exception) {
			logger.error("Error while executing the function " + methodName,
					exception);
			throw new LuaInvocationException(context.getAppID(), methodName,
					ExceptionCodes.WAP_METHOD_INVOCATION_CODE, "Error Invoking Lua Method", exception);
		}
	}

	/**
	 * Registers the libraries and a ServerErrorDisplay on the VMPool as a whole, not per app, and
	 * then creates this app's VM. Both failure paths use LUA_INITIALIZATION_ERROR. A LuaError
	 * keeps the VM's message, while any other exception gets a fixed text.
	 */
	public static LuaVM startLuaPool(String appId, InputStream is)
			throws LuaInvocationException {
		LuaVM appLuaVM = null;
		try {
			// These are the libraries exposed to Lua code. Three entries come from factory methods
			// on the gallery and segment classes rather than from constructors.
			Library[] libs = { new StandardLib(), new TableLib(),
					new StringLib(), new OSLib(), new MathLib(),
					new WindowsLib(), new MapLib(), new BoxLib(),
					new FormLib(), new DataSourceLib(), new AlertLib(),
					new PhoneLib(), new GeoLocationLib(), new NetworkLib(),
					new DataGridLib(), new WidgetLib(), new TimerLib(),
					new ContactsLib(), new CardLib(), new TabWidgetLib(),
					new I18nLib(), KonyImageGallery.createImageStripLibraryInstance(), KonyImageGallery.createImageGalleryLibraryInstance(),
					KonySegmentUI.createSegmentedUILibraryInstance(),
					new SeatMapLib(), new PopupLib(), new CalendarLib(),
					new StreamingLib(), new PropsLib(), new DebugLib(),
					new CryptoLib(), new ThemeLib(), new HybridLib(),
					new WebSqlLib(), new LocationStorageLib(),
					new ContactsNewLib(), new WebWidgetLib(),
					new ConstantsLib(), new BrowserLib(),
					new ApplicationLib(), new PushLib(), new StoreLib(),
					new AccelerometerLib(), new DBLib(), new CameraLib() };

			VMPool.setLibraries(libs);
			VMPool.setDisplay(new ServerErrorDisplay());
			// The stream is wrapped for binary reads, and this method does not close it, so
			// closing it is left to the caller.
			appLuaVM = VMPool.createVMInstanceForThisApp(appId,
					new DataInputStream(is));
		} catch (LuaError err) {
			logger.error(" Error while loading the UI libraries as a part of Lua VM Initialization");
			throw new LuaInvocationException(appId, ExceptionCodes.LUA_INITIALIZATION_ERROR, err.getMessage(),
					err);
		} catch (Exception exception) {
			logger.error(" Error while loading the UI libraries as a part of Lua VM Initialization");
			throw new LuaInvocationException(appId, ExceptionCodes.LUA_INITIALIZATION_ERROR,
					"Error Initializing Lua VM", exception);
		}

		return appLuaVM;
	}

	/**
	 * Works like invoke but takes a Function object and passes null for the variable arguments. It
	 * logs nothing on failure, and both catch paths use the function-invocation code.
	 */
	public static Object[] invokeFunction(Function function,
			Object[] inputParams, ExecutionContext context)
			throws LuaInvocationException {
		try {
			if (KonyLogger.debug) {
				logger.debug(" Inside InvokeFunction method. Invoking luavm for the fucntion ");
			}
			LuaVM luaVM = context.getVmInstance();
			return luaVM.executeFunction(function,
					inputParams, null, context.getGlobalState());
		} catch (LuaError err) {
			throw new LuaInvocationException(context.getAppID(), ExceptionCodes.WAP_FUNCTION_INVOCATION_CODE,
					err.getMessage(), err);
		} catch (Exception exception) {
			throw new LuaInvocationException(context.getAppID(), ExceptionCodes.WAP_FUNCTION_INVOCATION_CODE,
					"Error invoking lua function", exception);
		}
	}


}
