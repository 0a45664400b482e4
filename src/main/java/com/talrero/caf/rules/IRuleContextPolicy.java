package com.talrero.caf.rules;

/**
 * Policy consulted during evaluation and validation to decide how missing or unresolved objects
 * are handled.
 */
public interface IRuleContextPolicy {

	/**
	 * - Allows rule developer to switch on / off
	 *   validation of situations where a object is not passed or not resolved
	 * - RuleException will be thrown if object not found.
	 *   Mainly EVALUATED will be FALSE unless policy to NOT throw exception
	 */

	static public final Object UNDETERMINED = new Object();

	/**
	 * Checks if policy is set to ignore missing objects
	 * @return				true if is missing objects ignored, false otherwise
	 */
	public boolean getShouldIgnoreMissingObjects();
	
	/**
	 * Sets if policy should ignore missing objects
	 * @param bIgnoreMissingObjects		new property value
	 * @throws RuleException
	 */
	public void setShouldIgnoreMissingObjects(boolean bIgnoreMissingObjects) throws RuleException;
	
	/**
	 * Checks if rule validation is in progress
	 * @return				true if validation process is running
	 */
	public boolean isCurrentlyValidating();
	
	/**
	 * Switches on / off the validation mode  
	 * @param validating	bValidating validating mode state
	 */
	public void setCurrentlyValidating(boolean validating);

}
