/*
 * Base for syntax nodes: begin and end line and column, columns stored as short.
 */
package com.belvelio.luaj.vm2.ast;

public class SyntaxElement {
	public int beginLine;
	public short beginColumn;
	
	public int endLine;
	public short endColumn;
}
