/*
 * Holds the state that terms read and write while a rule runs: named variables, named objects,
 * attributes with any key type, an ordered list of object resolvers, a policy, a binding
 * expression evaluator and a logger. The getters return the live maps and list rather than copies.
 * setUndeterminedObject sets a flag that stays true and appends the term to a list created on
 * first use, so getUndeterminedTerms returns null until then. getResolver asks the resolvers in
 * the order they were added and returns the first one that handles the object.
 */
package com.talrero.caf.rules.impl;

import com.talrero.caf.rules.IBindingExpressionEvaluator;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.IRuleContextPolicy;
import com.talrero.caf.rules.IRuleObjectResolver;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.RuleException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * usage: to provide objects and collect variables.
 */
public class RuleContext implements IRuleContext {

	/**
	 * Variables set during evaluation, keyed by name; a put with an existing name replaces the old
	 * value.
	 */
	private Map<String, Object> m_variables = new HashMap<String, Object>();

	/**
	 * Objects supplied to the rule, keyed by name.
	 */
	private Map<String, Object> m_objects = new HashMap<String, Object>();

	/**
	 * Attributes keyed by any object, compared with equals and hashCode.
	 */
	private Map<Object, Object> m_attributes = new HashMap<Object, Object>();

	private IRuleContextPolicy m_ruleContextPolicy;

	private IBindingExpressionEvaluator m_bindingExpressionEvaluator;

	/**
	 * Stays null until the first undetermined term is recorded.
	 */
	private List<ITerm> m_undterminedTerms = null;

	private boolean m_undterminedObject = false;

	private List<IRuleObjectResolver> m_resolvers = new ArrayList<IRuleObjectResolver>();
	
	/**
	 * Null means getLogger falls back to BaseTerm's shared logger.
	 */
	private Logger logger = null;

	/**
	 * @see com.talrero.caf.rules.IRuleContext#setVariable(String, Object)
	 */
	public void setVariable(String variableName, Object arg)
			throws RuleException {
		m_variables.put(variableName, arg);
	}

	/**
	 * @see com.talrero.caf.rules.IRuleContext#getVariable(String)
	 */
	public Object getVariable(String variableName) throws RuleException {
		return m_variables.get(variableName);
	}

	/**
	 * @see com.talrero.caf.rules.IRuleContext#getVariables()
	 */
	public Map<String, Object> getVariables() throws RuleException {
		return m_variables;
	}

	/**
	 * @see com.talrero.caf.rules.IRuleContext#getObject(String)
	 */
	public Object getObject(String objectName) throws RuleException {
		return m_objects.get(objectName);
	}

	/**
	 * @see com.talrero.caf.rules.IRuleContext#getObjects()
	 */
	public Map<String, Object> getObjects() throws RuleException {
		return m_objects;
	}

	/**
	 * @see com.talrero.caf.rules.IRuleContext#getAttribute(Object)
	 */
	public Object getAttribute(Object key) {
		return m_attributes.get(key);
	}

	/**
	 * @see com.talrero.caf.rules.IRuleContext#setAttribute(Object, Object)
	 */
	public void setAttribute(Object key, Object value) {
		m_attributes.put(key, value);
	}

	/**
	 * @see com.talrero.caf.rules.IRuleContext#setObject(String, Object)
	 */
	public void setObject(String objectName, Object arg) throws RuleException {
		m_objects.put(objectName, arg);
	}

	/**
	 * @see com.talrero.caf.rules.IRuleContext#getRuleContextPolicy()
	 */
	public IRuleContextPolicy getRuleContextPolicy() throws RuleException {
		// Created on first access. Even after setRuleContextPolicy(null), the next call here
		// returns a fresh default policy.
		if (m_ruleContextPolicy == null) {
			m_ruleContextPolicy = new RuleContextPolicy();
		}
		return m_ruleContextPolicy;
	}

	/**
	 * @see com.talrero.caf.rules.IRuleContext#setRuleContextPolicy(IRuleContextPolicy)
	 */
	public void setRuleContextPolicy(IRuleContextPolicy ruleContextPolicy)
			throws RuleException {
		m_ruleContextPolicy = ruleContextPolicy;
	}

	/**
	 * @see com.talrero.caf.rules.IRuleContext#hasUndeterminedObject()
	 */
	public boolean hasUndeterminedObject() {
		return m_undterminedObject;
	}

	/**
	 * @see com.talrero.caf.rules.IRuleContext#getUndeterminedTerms()
	 */
	public Collection<ITerm> getUndeterminedTerms() {
		return m_undterminedTerms;
	}

	/**
	 * @see com.talrero.caf.rules.IRuleContext#setUndeterminedObject(ITerm)
	 */
	public void setUndeterminedObject(ITerm term) {
		// No method here resets the flag, so it stays true for the life of this context.
		m_undterminedObject = true;
		if (m_undterminedTerms == null) {
			m_undterminedTerms = new ArrayList<ITerm>();
		}
		m_undterminedTerms.add(term);
	}

	/**
	 * @see com.talrero.caf.rules.IRuleContext#addResolver(IRuleObjectResolver)
	 */
	public void addResolver(IRuleObjectResolver ruleObjectResolver) {
		m_resolvers.add(ruleObjectResolver);
	}

	/**
	 * @see com.talrero.caf.rules.IRuleContext#removeResolver(IRuleObjectResolver)
	 */
	public boolean removeResolver(IRuleObjectResolver ruleObjectResolver) {
		// List.remove removes only the first equal entry. A resolver added twice stays registered
		// once, and false means it was not present.
		return m_resolvers.remove(ruleObjectResolver);
	}

	/**
	 * @see com.talrero.caf.rules.IRuleContext#getRegisteredResolvers()
	 */
	public Collection<IRuleObjectResolver> getRegisteredResolvers() {
		return m_resolvers;
	}

	/**
	 * @see com.talrero.caf.rules.IRuleContext#getResolver(Object)
	 */
	public IRuleObjectResolver getResolver(Object obj) throws RuleException {
		// Resolvers are checked in the order they were added, and the first whose handlesObject
		// returns true wins. For example, if two resolvers both handle Strings, the one added
		// first is returned. Null means no resolver handles the object.
		Iterator<IRuleObjectResolver> it = m_resolvers.iterator();
		while (it.hasNext()) {
			IRuleObjectResolver resolver = it.next();
			if (resolver.handlesObject(obj))
				return resolver;
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talrero.caf.rules.IRuleContext#getBindingExpressionEvaluator()
	 */
	public IBindingExpressionEvaluator getBindingExpressionEvaluator() {
		return m_bindingExpressionEvaluator;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talrero.caf.rules.IRuleContext#setBindingExpressionEvaluator(com.talrero.caf.rules.IBindingExpressionEvaluator)
	 */
	public void setBindingExpressionEvaluator(
			IBindingExpressionEvaluator bindingExpressionEvaluator) {
		m_bindingExpressionEvaluator = bindingExpressionEvaluator;
	}
	
	public Logger getLogger(){
		// Returns the logger set on this context, or BaseTerm's shared logger when none was set.
		return logger != null ?logger: BaseTerm.logger;
	}
	
	public void setLogger(Logger logger){
		this.logger =logger;
	}

}
