package com.talrero.caf.rules;

/**
 *
 * IProperty allows getting properties from object. This interface returns property name and
 * property bound object for extensions to be able to handle calls to specific objects.
 *
 */
public interface IProperty extends IFunction {

	/**
	 * Retrieves property name
	 * @return					propety symbolic name
	 * @throws RuleException
	 */
	public String getPropertyName() throws RuleException;
	
	/**
	 * Sets property name
	 * @param propertyName			property symbolic name
	 * @throws RuleException
	 */
	public void setPropertyName(String propertyName) throws RuleException;
	
}
