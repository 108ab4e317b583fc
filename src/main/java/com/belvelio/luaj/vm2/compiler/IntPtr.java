/*
 * Mutable box around one int, zero unless given to the constructor.
 */
package com.belvelio.luaj.vm2.compiler;

public class IntPtr {
	int i;
	IntPtr() {}
	IntPtr(int i) {
		this.i = i;
	}
}
