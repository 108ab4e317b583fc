/*
 * Three launch overloads take a program as a String, InputStream or Reader, plus arguments, and
 * return Object arrays.
 */
package com.belvelio.luaj.vm2.server;

import java.io.InputStream;
import java.io.Reader;

/** Interface for Lua programs */
public interface Launcher {
	public Object[] launch(String prog, Object[] args);
	public Object[] launch(InputStream prog, Object[] args);
	public Object[] launch(Reader prog, Object[] args);
}
