/*
 * Stand-in for the runtime's skin, written for this project from its callers: a table of style
 * properties.
 */
package com.konylabs.api.ui;

import com.konylabs.vm.LuaTable;

public class KonySkin extends LuaTable {
}
