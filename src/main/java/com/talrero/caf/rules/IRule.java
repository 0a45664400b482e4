package com.talrero.caf.rules;

import java.util.Collection;
import java.util.Map;

/**
 * Pattern:		IRule = ICondition + IResult
 *
 */
public interface IRule {

	/**
	 * Keys into the rule attribute map returned by getAttributes.
	 */
	static public final String NAME = "name";
	static public final String DESCRIPTION = "description";


	/**
	 * Validates rule in respect to it's context
	 * @param ctx				rule context
	 * @return					rule validation result (self)
	 * @throws RuleException
	 */
	public IRule validate(IRuleContext ctx) throws RuleException;

	/**
	 * Evaluates rule condition
	 * @param ctx				rule context
	 * @return					result of condition evaluation
	 * @throws RuleException
	 */
	public boolean evaluateCondition(IRuleContext ctx) throws RuleException;

	/**
	 * Evaluates rule result. The method can be called on void rule
	 * @param ctx				rule context
	 * @return					result
	 * @throws RuleException
	 */
	public Object evaluateResult(IRuleContext ctx) throws RuleException;

	/**
	 * Get condition part of the rule
	 * @return					logical expression for rule condition
	 */
	public ITerm getConditionTerm();

	/**
	 * Set condition part of the rule
	 * @param term				logical expression to apply for condition
	 */
	public void setConditionTerm(ITerm term);

	/**
	 * Get result part of the rule. The method can return null.
	 * @return					result
	 */
	public ITerm getResultTerm();

	/**
	 * Set a result part of the rule
	 * @param term				result
	 */
	public void setResultTerm(ITerm term);

	/**
	 * Builds and gets list of all variables in rule
	 * @return					collection of ITermObjectReference objects
									which represents variables
	 */
	public Collection<ITerm> getVariables() throws RuleException;

	/**
	 * Returns storage for long running executing rules
	 * @return					map of attributes having name/value
	 */
	public Map<String,Object> getAttributes();
}
