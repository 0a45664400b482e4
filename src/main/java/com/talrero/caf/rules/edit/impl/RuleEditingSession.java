package com.talrero.caf.rules.edit.impl;

import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.edit.IRuleEditingContext;
import com.talrero.caf.rules.edit.IRuleEditingSession;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the IRuleEditingSession interface.
 * 
 */
public class RuleEditingSession implements IRuleEditingSession {

    /** The rule builder associated with this session */
    private IRuleBuilder m_builder;
    
    /** The rule associated with this session */
    private IRule m_rule;
    
    /**
     * This is fixed at construction; the class has no setter for it.
     */
    private boolean m_isDesignTime;
    
	/** A handle back to the rule editing context that created this session */
	private IRuleEditingContext m_ruleEditingContext;
    
	private Map<String,Object> m_attributes;

    /**
     * The rule may be null; RuleEditor creates sessions this way when no rule is set.
     */
    public RuleEditingSession(IRuleBuilder builder, IRule rule,boolean isDesignTime,IRuleEditingContext ruleEditingContext){
        m_builder = builder;
        m_rule=rule;
        m_isDesignTime=isDesignTime;
        m_ruleEditingContext=ruleEditingContext;
    }
    
    /** Gets the associated IRuleBuilder for this IRuleEditingSession
	 * @return IRuleBuilder
	 * @throws RuleException
	 * @see com.talrero.caf.rules.edit.IRuleEditingSession#getRuleBuilder()
	 */
	public IRuleBuilder getRuleBuilder() throws RuleException {
	    return m_builder;
	}
	

	/** Gets the associated IRule for this IRuleEditingSession. 
	 * @return IRule
	 * @throws RuleException
	 * @see com.talrero.caf.rules.edit.IRuleEditingSession#getRule()
	 */
	public IRule getRule() throws RuleException {
	    return m_rule;
	}
	
	/** Determines whether this is the IRuleEditingSession used by the 
	 * designer tool or the runtime to edit an IRule.
	 * @return boolean true if this session is a design time session
	 * false otherwise.
	 */
	public boolean isDesignTime() throws RuleException {
	    return m_isDesignTime;
	}

	/** Gets the <code>IRuleEditingContext</code> that created this session
	 * @return IRuleEditingContext
	 */
	public IRuleEditingContext getRuleEditingContext() {
	    return m_ruleEditingContext;
	}
	
	/* (non-Javadoc)
     * @see com.talrero.caf.rules.edit.IRuleEditingSession#getAttributes()
     */
    public Map<String,Object> getAttributes(){
        // The map is created on first use and the same instance is returned each time, so callers
        // add entries directly to it.
        if (m_attributes==null) m_attributes=new HashMap<String,Object>();
        return m_attributes;
    }

}
