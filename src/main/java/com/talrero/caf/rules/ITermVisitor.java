/*
 * Callback that ITerm.visit hands terms to, letting code walk a rule tree.
 */
package com.talrero.caf.rules;

public interface ITermVisitor {
	public void visit(ITerm term) throws RuleException;
}
