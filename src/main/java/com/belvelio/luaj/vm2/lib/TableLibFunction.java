package com.belvelio.luaj.vm2.lib;

import com.belvelio.luaj.vm2.LuaValue;

/**
 * Base for the {@code table} library functions; a call without arguments
 * reports the missing table argument.
 */
class TableLibFunction extends LibFunction {
	@Override
	public LuaValue call() {
		// The table is argument 1, so the error names position one.
		return argerror(1,"table expected, got no value");
	}
}
