/*
 * Argument list of a call, always held as a list of expressions: the string and table-constructor
 * forms each become a one-element list, so visitors read all three forms through exps alike.
 */
package com.belvelio.luaj.vm2.ast;

import com.belvelio.luaj.vm2.LuaString;

import java.util.ArrayList;
import java.util.List;

public class FuncArgs extends SyntaxElement {
	public final List<Exp> exps;

	public static FuncArgs explist( List<Exp> explist ) {
		return new FuncArgs( explist );
	}
	public static FuncArgs tableconstructor( TableConstructor table ) {
		return new FuncArgs( table );
	}
	public static FuncArgs string( LuaString string ) {
		return new FuncArgs( string );
	}

	/**
	 * The given list is stored by reference, so later changes to it show through exps.
	 */
	public FuncArgs( List<Exp> explist ) {
		this.exps = explist;
	}
	
	public FuncArgs(LuaString string) {
		exps = new ArrayList<>();
		exps.add(Exp.constant(string));
	}
	
	public FuncArgs(TableConstructor table) {
		exps = new ArrayList<>();
		exps.add(table);
	}

	public void accept(Visitor visitor) {
		visitor.visit(this);
	}
}
