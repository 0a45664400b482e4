package com.talrero.caf.rules;

/**
 *
 * IBindingExpressionEvaluator interface defines API which gives access to IBindingExpression data
 * and allows rule context to evaluate extended binding expression (like JavaScript)
 * while rule expression itself doesn't know how to interpret given binding expression.
 *
 */
public interface IBindingExpressionEvaluator {

	/**
	 * Evaluates binding expression
	 * @param ctx			rule context
	 * @param object		binding object
	 * @param property		binding property
	 * @return				result of evaluation
	 * @throws RuleException
	 */
	public Object evaluate(IRuleContext ctx, IBindingExpression object, String property) throws RuleException;
}
