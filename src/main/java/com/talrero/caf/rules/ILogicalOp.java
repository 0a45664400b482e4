package com.talrero.caf.rules;

/**
 *
 * ILogicalOp interface defines logical primitive. Logical term represents operating condition / result.
 *
 */
public interface ILogicalOp extends ITerm {
	/**
	 * Evaluates term and returns boolean result
	 * 
	 * @param ctx		rule context
	 * @return			result of the evaluation
	 * @throws RuleException
	 */
	public boolean evaluateBoolean(IRuleContext ctx) throws RuleException;

}
