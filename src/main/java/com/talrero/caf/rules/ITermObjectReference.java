package com.talrero.caf.rules;

/**
 *
 * The ITermObjectReference is a basic term type that represents a literal object of
 * type String.  This string will be resolved to object type by the rules context.
 * This interface holds and allows to get an object symbolic name.
 *
 */
public interface ITermObjectReference extends ITerm {

	/**
	 * Object name used when a reference names no object explicitly.
	 */
	static public final String DEFAULT = "default";

	/**
	 * Assigns symbolic name for the object
	 * @param name				object name symbolic
	 * @throws RuleException
	 */
	public void setObjectName(String name) throws RuleException;
	
	/**
	 * Retrieves object name
	 * @return					object name
	 * @throws RuleException
	 */
	public String getObjectName() throws RuleException;
	
}
