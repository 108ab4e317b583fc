/*
 * Statement holding an ordered list of statements and a NameScope; add drops null statements
 * instead of storing them.
 */
package com.belvelio.luaj.vm2.ast;

import java.util.ArrayList;
import java.util.List;

public class Block extends Stat {
	public List<Stat> stats = new ArrayList<>();
	
	public NameScope scope;
	
	public void add(Stat s) {
		if(s != null) {
			stats.add(s);
		}
	}

	@Override
	public void accept(Visitor v) {
		v.visit(this);
	}

}
