package com.talrero.caf.rules;

/**
 * A binding expression is a constant whose value can also be evaluated as an assignment target;
 * the method flag and variable descriptor tell callers how to treat it.
 */
public interface IBindingExpression extends IConstant {

	/**
	 * Checks if binding expression is defined as method
	 * @return				true if binding expression is a method, false otherwise
	 */
	public boolean isMethod();

	/**
	 * Defines binding expression as method
	 * @param yes
	 */
	public void setMethod(boolean yes);

	/**
	 * Sets variable descriptor
	 * @param vi			variable descriptor for this binding expression
	 */
	public void setVariableInfo(IVariableInfo vi);
	
	/**
	 * Evaluates binding expression for assignment.
	 * @param ctx			rule context
	 * @return				result of evaluation
	 * @throws RuleException
	 */
	public Object evaluateForAssignment(IRuleContext ctx) throws RuleException;
	
	/**
	 * Retrieves property name
	 * @return				property name
	 * @throws RuleException
	 */
	public String getTargetPropertyForAssignment() throws RuleException;
	
}
