package com.talrero.caf.rules;

/**
 * This class defines - DeRef service.
 * This simple mechanism that used to access object's properties and methods.
 * The DeRef implementation can be extended and used to access any kind of objects.
 * <p>
 * This service allows accessing nested properties like XMLAttributes, etc.
 * <p> 
 *
 */
public interface IRuleObjectResolver {
	
	/**
	 * Checks if resolver can handle specific object instance
	 * @param object		test object
	 * @return				true if registered object resolver can handle the object
	 * @throws RuleException
	 */
	public boolean handlesObject(Object object) throws RuleException;
	
	/**
	 * Method invocation interface (evaluates property).
	 * For property invocation name would be read property name, target object and null argument
	 * For method invocation, name would be method name, target object and method arguments
	 * @param name			property name
	 * @param object		target object
	 * @param args			list of arguments (in case of method call)
	 * @return				value for property / method result 
	 * @throws Exception
	 */
	public Object invoke(String name, Object object, Object[] args) throws Exception;

}
