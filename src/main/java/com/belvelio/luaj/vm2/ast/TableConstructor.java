/*
 * Table constructor expression holding its field list; accept dispatches to the visitor.
 */
package com.belvelio.luaj.vm2.ast;

import java.util.List;

public class TableConstructor extends Exp {
	public List<TableField> fields;

	@Override
	public void accept(Visitor visitor) {
		visitor.visit(this);
	}

}
