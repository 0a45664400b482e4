package com.talrero.caf.rules.edit.impl;

import com.talrero.caf.common.RegularExUtil;
import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.IRuleParser;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.IVariableInfo;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.RuleParseException;
import com.talrero.caf.rules.edit.IRuleEditingContext;
import com.talrero.caf.rules.edit.IRuleEditingSession;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Partial default implementation for the IRuleEditingContext.
 * The IRuleBuilder of the editing session is used to create the
 * IRuleParser instance.
 */
public abstract class RuleEditingContext implements IRuleEditingContext {

	/** A list of names or patterns of methods that should be excluded from the models generated
     * by this rule editing context.*/
    protected List<String> m_methodExclusionRules;
    
    /** List of classes to exclude'*/
	protected List<Class<?>> m_excludedClasses;

    /** Creates a new RuleEditingContext*/
    public RuleEditingContext(){
        // Only methods whose declaring class is exactly Object are dropped. An override such as
        // toString declared in a model class is kept.
        m_excludedClasses = new ArrayList<Class<?>>();
        m_excludedClasses.add(Object.class);
        
        m_methodExclusionRules=new ArrayList<String>();
        // The entries are regular expressions matched against method names. "^" anchors them at
        // the start, so "setName" is excluded while "reset" is kept.
        m_methodExclusionRules.add("^set");
        m_methodExclusionRules.add("^put");
        m_methodExclusionRules.add("^clone");
    }
    
   /**
    * Returns a new IRuleEditingSession set-up with the given IRuleBuilder and
    * IRule.
    * 
    * @param ruleBuilder
    * @param rule
    * @param isDesignTime whether the session is a design time session
    *  
    * @return new IRuleEditingSession;
    * @throws RuleException
    * @see com.talrero.caf.rules.edit.IRuleEditingContext#createNewSession(com.talrero.caf.rules.IRuleBuilder, com.talrero.caf.rules.IRule, boolean)
    */
    public IRuleEditingSession createNewSession(IRuleBuilder ruleBuilder,IRule rule,boolean isDesignTime) throws RuleException{
			// Every call returns a new session with this context as its owner and empty
			// attributes.
			return new RuleEditingSession(ruleBuilder,rule,isDesignTime,this);
	}


	/** Returns array of IVariableInfo for the variables of the session's rule
	 * @param ruleEditingSession
	 * @return IVariableInfo []
	 * @throws RuleException
	 */
	public IVariableInfo[] getVariableInfo(IRuleEditingSession ruleEditingSession) throws RuleException {
			IRule rule = ruleEditingSession.getRule();
			// A session without a rule yields an empty array, not null.
			if (rule == null) return new IVariableInfo[0];
			Collection<ITerm> vars = rule.getVariables();
			// The array follows the iteration order of rule.getVariables().
			IVariableInfo[] varInfo = new IVariableInfo[vars.size()];
			int index =0;
			for (ITerm term:vars) {
				varInfo[index] = term.getVariableInfo();
				index++;
			}
			return varInfo;
	}


	/** Validates the rule
	 * @param ruleEditingSession
	 * @param conditionText
	 * @param resultText
	 * 
	 * @throws RuleException
	 * @throws RuleParseException
	 * @see com.talrero.caf.rules.edit.IRuleEditingContext#validate(com.talrero.caf.rules.edit.IRuleEditingSession,java.lang.String, java.lang.String)
	 */
	public void validate(IRuleEditingSession ruleEditingSession, String conditionText, String resultText) 
			throws RuleException, RuleParseException {
			IRuleBuilder ruleBuilder = ruleEditingSession.getRuleBuilder();
			IRuleParser ruleParserInstance = ruleBuilder.getRuleParserInstance();
			// The parse results are discarded; this only throws on invalid text and changes no
			// rule.
			ruleParserInstance.parseTerm(conditionText);
			ruleParserInstance.parseTerm(resultText);
	}

	

    /** Commits changes to the rule and returns the result
	 * @param ruleEditingSession
	 * @param conditionText
	 * @param resultText
	 * @param variables
	 * @param attributes
	 * @return the newly created rule
	 * @throws RuleException
	 * @throws RuleParseException
	 * @see com.talrero.caf.rules.edit.IRuleEditingContext#commitRule(com.talrero.caf.rules.edit.IRuleEditingSession, java.lang.String, java.lang.String, java.util.Map, java.util.Map)
	 */
	public IRule commitRule(
			IRuleEditingSession ruleEditingSession, 
			String conditionText, 
			String resultText,
			Map<String,? extends IVariableInfo> variables, 
			Map<String,?> attributes) throws RuleException, RuleParseException {
		        
		        IRuleBuilder ruleBuilder = ruleEditingSession.getRuleBuilder();
				IRuleParser ruleParserInstance = ruleBuilder.getRuleParserInstance();
		        // A parse failure in either text throws before any rule is created.
		        ITerm condition = ruleParserInstance.parseTerm(conditionText);
		        ITerm result = ruleParserInstance.parseTerm(resultText);
		        IRule rule = ruleBuilder.createRule();
                rule.setConditionTerm(condition);
                rule.setResultTerm(result);
                if (attributes != null){
                    // Caller attributes go in first, so the three fixed keys below overwrite
                    // entries of the same name.
                    rule.getAttributes().putAll(attributes);
                }
                rule.getAttributes().put("origConditionText",conditionText);
                rule.getAttributes().put("origResultText",resultText);
                rule.getAttributes().put("ruleEditingContextID",getID());
                // The variables come from the parsed terms. The map only supplies a default value
                // and description for names it contains, and other names in it are ignored.
                if (variables !=null){
                    // Only the default value and description of the
                    // variables are taken over
					for (ITerm term:rule.getVariables()) {
						IVariableInfo info = term.getVariableInfo();
						String name = info.getName();
						if (variables.containsKey(name)) {
							IVariableInfo varInfo = variables.get(name);
							info.setDefaultValue(varInfo.getDefaultValue());
							info.setDescription(varInfo.getDescription());
						}
					}
                }
                return rule;
	}  

	/**
	 * Checks to determine whether to include the given method as part of
	 * the auto generated rule model or not.
	 * 
	 * @param method the method to check against filter criteria.
	 * @return <code>true</code> if the method should be included in the rule
	 * model, <code>false</code> otherwise.
	 */
	public boolean isAcceptableMethod(Method method) {
	    for (Iterator<Class<?>> i = m_excludedClasses.iterator(); i.hasNext();) {
	        Class<?> clazz = i.next();
	        if (clazz.equals(method.getDeclaringClass()))
	            return false;
	    } 
	        
	    // Methods returning void are dropped whatever their name.
	    if (method.getReturnType() == Void.TYPE) {
	        return false;
	    }
	    
	    String methodName=method.getName();
	    for (Iterator<String> i=m_methodExclusionRules.iterator();i.hasNext();){
	    	String rule=i.next();
			// A method is excluded as soon as any pattern matches. Each pattern is compiled again
			// for every method checked.
			if (RegularExUtil.match(RegularExUtil.getMatchRE(rule,false),methodName)) {        
	            return false;   
	        }
	    }
	    
	    return true;        
	}
    
}
