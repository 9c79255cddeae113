/*
 * Stores UI state as a hashtable of top-level entries and reads or writes them by dotted keys. The
 * first part of a key picks an entry from the global table, and traverseTable walks the remaining
 * parts through nested LuaTable values. get reads the last part from the table it reaches. set and
 * setCollectionState walk every part and hand the value to the widget at the end through setValue.
 * A key without a dot addresses the global table directly. Any exception in get, set or
 * setCollectionState is logged and rethrown as UIStateReadException or UIStateSetException.
 */
package com.wellato.web;

import com.wellato.log.adapter.LogFactory;
import com.wellato.log.adapter.Logger;
import com.wellato.web.exception.ExceptionCodes;
import com.wellato.web.exception.UIStateReadException;
import com.wellato.web.exception.UIStateSetException;
import com.konylabs.api.ui.KonyList;
import com.konylabs.api.ui.KonyServerWidget;
import com.konylabs.api.ui.constants.KonyConstantsFactory;
import com.konylabs.log.KonyLogger;
import com.konylabs.vm.LuaNil;
import com.konylabs.vm.LuaTable;

import java.io.Serializable;
import java.util.Hashtable;

public class UIState implements Serializable {
	private static Logger logger = LogFactory.getLogger(WebUIState.class);
	/**
	 * Root of all lookups; every dotted key resolves its first part here. As a Hashtable it
	 * rejects null keys and values, so a null reaching put throws and surfaces as
	 * UIStateSetException.
	 */
	protected Hashtable globalState = new Hashtable();

	public Hashtable getGlobalState() {
		return this.globalState;
	}

	public void setGlobalState(Hashtable globalState) {
		// Replaces the reference outright, so later reads and writes act on the caller's table.
		this.globalState = globalState;
	}

	/**
	 * For "form1.seg1.lbl1", traverseTable walks only "seg1" (keyLength 2), and getMappedValue
	 * then reads "lbl1" from that table. A missing part yields null rather than an exception,
	 * while a null key fails on indexOf and is rethrown as UIStateReadException.
	 */
	public Object get(String key) throws UIStateReadException {
		Object returnValue = null;
		try {
			if (key.indexOf(".") != -1) {
				String[] keys = key.split("\\.");

				Object obj = getGlobalState().get(keys[0]);

				// A top-level entry that is not a table cannot hold nested parts, so the result
				// stays null.
				if ((obj != null) && ((obj instanceof LuaTable))) {
					LuaTable table = (LuaTable) obj;
					table = traverseTable(table, keys, keys.length - 1);

					if (table != null) {
						String finalkey = keys[(keys.length - 1)];
						returnValue = getMappedValue(finalkey, table);
					}
				}
			} else {
				returnValue = getGlobalState().get(key);
			}

			return returnValue;
		} catch (Exception e) {
			logger.error("Main Get: Unable to retireve Key: " + key);
			throw new UIStateReadException(key, ExceptionCodes.KEY_NOT_FOUND,
					"Error while fetching the key from uistate: " + key, e);
		}
	}

	public void set(String key, Object value) throws UIStateSetException {
		if (KonyLogger.debug) {
			logger.debug(" Setting the value for Key :" + key + " :: " + value);
		}
		try {
			if (key.indexOf(".") != -1) {
				String[] keys = key.split("\\.");
				Object obj = globalState.get(keys[0]);

				if (obj != null) {
					// Unlike get, a non-table top-level entry makes this cast throw, which
					// surfaces as UIStateSetException.
					LuaTable table = (LuaTable) obj;

					// Unlike get, this walks every part after the first, so the last part must
					// itself be a widget table; a key with no such widget is ignored.
					LuaTable temptable = traverseTable(table, keys, keys.length);
					if (temptable != null) {
						KonyServerWidget widget = (KonyServerWidget) temptable;
						widget.setValue(value);
					}
				}
			} else if (globalState.containsKey(key)) {
				globalState.put(key, value);
			}
		} catch (Exception e) {
			logger.error("Main Set: Unable to Set The Key: " + key
					+ " with value: " + value, e);
			throw new UIStateSetException(key, ExceptionCodes.UNABLE_TO_SET_KEY,
					" Unable to set the key: " + key + "with value: " + value);
		}
	}

	/**
	 * No dot check is made: a key without a dot gives one part, traverseTable returns the
	 * top-level table itself, and that table is treated as the widget.
	 */
	public void setCollectionState(String key, Object value)
			throws UIStateSetException {
		if (KonyLogger.debug) {
			logger.debug(" Setting the value for Key :" + key + " :: " + value);
		}
		try {
			String[] keys = key.split("\\.");
			Object obj = this.globalState.get(keys[0]);

			if (obj == null)
				return;

			LuaTable table = (LuaTable) obj;
			LuaTable temptable = traverseTable(table, keys, keys.length);

			if (temptable != null) {
				KonyServerWidget widget = (KonyServerWidget) temptable;
				if ((widget instanceof KonyList)) {
					KonyList klist = (KonyList) widget;

					// The value is applied only to list widgets whose ONDONE entry is not nil;
					// every other widget is left untouched.
					if (klist
							.getTable(KonyConstantsFactory
									.getPlatformConstants().ONDONE) != LuaNil.nil)
						widget.setValue(value);
				}

			}

		} catch (Exception e) {
			logger.error(
					"Unable to Set Key " + key + " with Value " + value, e);
			throw new UIStateSetException(key, ExceptionCodes.UNABLE_TO_SET_KEY,
					" Unable to set the key: " + key + "with value: " + value);
		}
	}

	/**
	 * The caller has already resolved keys[0] into table, so the walk starts at index 1 and stops
	 * before keyLength. With keyLength 1 the input comes back unchanged. A part that is missing
	 * (LuaNil.nil) or is not a table returns null at once.
	 */
	public LuaTable traverseTable(LuaTable table, String[] keys, int keyLength) {
		LuaTable tempTable = table;

		for (int i = 1; i < keyLength; i++) {
			Object obj = tempTable.getTable(keys[i]);

			if ((obj != LuaNil.nil) && ((obj instanceof LuaTable)))
				tempTable = (LuaTable) obj;
			else {
				tempTable = null;
				break;
			}
		}
		return tempTable;
	}

	/**
	 * Maps LuaNil.nil to null so that callers of get test only for null.
	 */
	private Object getMappedValue(String mapKey, LuaTable table) {
		LuaTable tempTable = table;
		Object mapValue = null;

		Object obj = tempTable.getTable(mapKey);

		if (obj != LuaNil.nil) {
			mapValue = obj;
		}

		return mapValue;
	}
}
