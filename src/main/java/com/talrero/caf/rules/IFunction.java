package com.talrero.caf.rules;

/**
 *
 * IFunction defines structure for term function. In addition to
 * <code>ITermObjectReference</code> it also has function name property.
 *
 */
public interface IFunction extends ITermObjectReference {

	/**
	 * Returns function name
	 * @return				function symbolic name
	 * @throws RuleException
	 */
	public String getFunctionName() throws RuleException;
	
	/**
	 * Defines function name
	 * @param functionName	function symbolic name to set
	 * @throws RuleException
	 */
	public void setFunctionName(String functionName) throws RuleException;
	
}
