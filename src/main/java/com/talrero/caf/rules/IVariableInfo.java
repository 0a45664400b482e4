package com.talrero.caf.rules;

/**
 * 
 * IVariableInfo interface defines layout for variable descriptor interface
 *
 */
public interface IVariableInfo {

	/**
	 * Retrieves value of variable enabled state attribute
	 * @return				variable enabled state attribute
	 */
	public boolean isEnabled();
	
	/**
	 * Atributes set
	 * <p>
	 * Enabled
	 * @param yes			variable enabled state to set
	 * @throws RuleException
	 * 
	 */
	public void setEnabled(boolean yes) throws RuleException;

	/**
	 * Name of the variable
	 * @return				variable name
	 */
	public String getName();
	
	/**
	 * Assigns variable name
	 * @param name			variable name to set
	 * @throws RuleException
	 */
	public void setName(String name) throws RuleException;

	/**
	 * Description of the variable
	 * @return				variable description
	 */
	public String getDescription();
	
	/**
	 * Assigns variable description
	 * @param description	new variable description
	 * @throws RuleException
	 */
	public void setDescription(String description) throws RuleException;

	/**
	 * Default value
	 * @return				variable default value
	 * @throws RuleException
	 */
	public String getDefaultValue() throws RuleException;
	
	/**
	 * Assigns variable default value
	 * @param value			variable value
	 * @throws RuleException
	 */
	public void setDefaultValue(String value) throws RuleException;
}
