/*
 * Identifier text plus a Variable link that starts null and is set later.
 */
package com.belvelio.luaj.vm2.ast;

public class Name {
	public final String name;
	
	public Variable variable;
	
	public Name(String name) {
		this.name = name;
	}
}
