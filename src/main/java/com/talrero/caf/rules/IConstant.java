package com.talrero.caf.rules;

/**
 *
 * IConstant defines basic rules primitive - constant. It can be:
 * numeric, string, boolean, text constant and list of constants.
 *
 */
public interface IConstant extends ITerm {

	/**
	 * Assigns value to the constant
	 * @param value			constant value
	 * @throws RuleException
	 */
	public void setConstant(Object value) throws RuleException;
	
	/**
	 * Returns constant value
	 * @return				value of the term constant
	 * @throws RuleException
	 */
	public Object getConstant() throws RuleException;
}
