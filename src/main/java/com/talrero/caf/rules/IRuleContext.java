package com.talrero.caf.rules;

import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;

/**
 * 
 * IRuleContext is interface for interaction with object that maintains rule context variables/objects
 * and allows binding of objects as well as evaluating and validating rules, rule terms.
 *
 */
public interface IRuleContext {

	/**
	 * Sets context local variable
	 * @param name			symbolic variable name
	 * @param value			variable value
	 * @throws RuleException
	 */
	public void setVariable(String name, Object value) throws RuleException;
	
	/**
	 * Retrieves context variable value
	 * @param name			variable name
	 * @return				variable value
	 * @throws RuleException
	 */
	public Object getVariable(String name) throws RuleException;
	
	/**
	 * Retrieves all context variables
	 * @return				map of all context variables			
	 * @throws RuleException
	 */
	public Map<String, Object> getVariables() throws RuleException;
	
	
	/**
	 * Assigns object
	 * @param name			object symbolic name
	 * @param object		object value
	 * @throws RuleException
	 */
	public void setObject(String name, Object object) throws RuleException;

	/**
	 * Retrieves object
	 * @param name			object symbolic name
	 * @return				object value
	 * @throws RuleException
	 */
	public Object getObject(String name) throws RuleException;

	/**
	 * Retrieves all context objects
	 * @return				map of all objects in context
	 * @throws RuleException
	 */
	public Map<String, Object> getObjects() throws RuleException;

	/**
	 * Retrieves rule context policy
	 * @return				instance if rule policy
	 * @throws RuleException
	 */
	public IRuleContextPolicy getRuleContextPolicy() throws RuleException;

	/**
	 * Update rule context policy
	 * @param ruleContextPolicy		instance of rule context policy
	 * @throws RuleException
	 */
	public void setRuleContextPolicy(IRuleContextPolicy ruleContextPolicy) throws RuleException;

	/**
	 * Provides access to entire context for all.
	 * Notice that Object key is not restricted.
	 * Inner loop can use it's own context as ITerm
	 * or compiler can use ITerm's itself, or a rule itself.
	 *
	 * @param key		key for attribute
	 * @param value		value (any object)
	 */
	public void setAttribute(Object key, Object value);

	/**
	 * Retrieves attribute by key.
	 *
	 * @param key		key for the attribute
	 * @return			returns the object associated with key,
	 *					or null if no such attribute.
	 */
	public Object getAttribute(Object key);
	
	/**
	 * Checks if there are unknown objects
	 * @return				true if there are undetermined objects, false otherwise
	 */
    public boolean hasUndeterminedObject();
    
	/**
	 * Retrieves lists of undetermined objects
	 * @return				list of undetermined objects
	 */
    public Collection<ITerm> getUndeterminedTerms();
    
	/**
	 * Registers term with unknown object value
	 * for states extended validation.
	 * @param term				term descriptor
	 */
    public void setUndeterminedObject(ITerm term);
    
	/**
	 * Retrieves object resolver instance for given object
	 * @param object			object
	 * @return					object resolver
	 * @throws RuleException
	 */
	public IRuleObjectResolver getResolver(Object object) throws RuleException;

    
	/**
	 * Adds IRuleObjectResolver
	 * @param deref				object resolver
	 */
	public void addResolver(IRuleObjectResolver deref);

	
	/**
	 * Removes IObjectDeRef instance
	 * @param deref				object resolver
	 * @return					true if successfully removed, false otherwise
	 */
	public boolean removeResolver(IRuleObjectResolver deref);

	
	/**
	 * Retrieves list of registered object deref instances
	 * @return					list of registered IObjectDeref instances
	 */
	public Collection<IRuleObjectResolver> getRegisteredResolvers();	
	
	/**
	 * Retrieves instance of binding expression evaluator
	 * @return				instance of binding expression evaluator
	 */
	public IBindingExpressionEvaluator getBindingExpressionEvaluator();
	
	/**
	 * Assigns instance of binding expression evaluator for the context.
	 * @param evaluator		an instance of IBindingExpressionEvaluator
	 * 
	 */
	public void setBindingExpressionEvaluator(IBindingExpressionEvaluator evaluator);
	
	/**
	 * Get logger
	 * @return				association logger
	 */
	public Logger getLogger();
	
	/**
	 * Set logger for context: /either owner, or rule
	 * @param logger		new logger for context
	 */
	public void setLogger(Logger logger);
}
