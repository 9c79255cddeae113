/*
 * Stand-in for the VM's table type, written for this project from its callers. A whole-number
 * Double key from 1 to n reads and writes the array part (list); any other key the hash part
 * (map). An absent key reads as LuaNil.nil, and setting nil or null removes the entry.
 */
package com.konylabs.vm;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class LuaTable implements Serializable {

	public Hashtable map = new Hashtable();
	public Vector list = new Vector();

	public LuaTable() {
	}

	/** The 0-based list index that key names, or -1 when the key belongs to the map. */
	private int listIndex(Object key, int limit) {
		if (key instanceof Double) {
			double d = (Double) key;
			if (d == Math.floor(d) && d >= 1 && d <= limit) {
				return (int) d - 1;
			}
		}
		return -1;
	}

	public Object getTable(Object key) {
		Object value = null;
		int index = listIndex(key, list.size());
		if (index >= 0) {
			value = list.get(index);
		} else if (key != null) {
			value = map.get(key);
		}
		return value == null ? LuaNil.nil : value;
	}

	public void setTable(Object key, Object value) {
		boolean remove = value == null || value == LuaNil.nil;
		int index = listIndex(key, list.size() + 1);
		if (index == list.size()) {
			if (!remove) {
				list.add(value);
			}
		} else if (index >= 0) {
			if (remove) {
				list.remove(index);
			} else {
				list.set(index, value);
			}
		} else if (remove) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
	}

	public int size() {
		return list.size();
	}
}
