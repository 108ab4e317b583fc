/*
 * Declares weak-key and weak-value queries, conversion to LuaValue, slot creation, value wrapping
 * and array element lookup.
 */
package com.belvelio.luaj.vm2;

interface Metatable {
	abstract boolean useWeakKeys();
	abstract boolean useWeakValues();
	abstract LuaValue toLuaValue();
	abstract LuaTable.Slot entry( LuaValue key, LuaValue value );
	abstract LuaValue wrap( LuaValue value );
	abstract LuaValue arrayget( LuaValue[] array, int index );
}
