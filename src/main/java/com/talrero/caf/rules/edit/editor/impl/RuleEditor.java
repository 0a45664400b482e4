package com.talrero.caf.rules.edit.editor.impl;

import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.IVariableInfo;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.edit.IRuleEditingSession;
import com.talrero.caf.rules.edit.editor.IExpressionBuilder;
import com.talrero.caf.rules.edit.editor.IRuleEditor;
import com.talrero.caf.rules.edit.editor.IRuleEditorContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The entry class for the rule expression building API.
 * The developers can write their own expression builders,
 * and customize the expression builder context so that
 * the developer can use this rule editor with their custom
 * expression builders.
 */
public class RuleEditor implements IRuleEditor {

    /**
     * Must be set before init, getRuleEditingSession or commit are called, as they use it without
     * a null check.
     */
    protected IRuleEditorContext ruleEditorContext;    
    protected IRule rule;
    
    /** Whether the editor and all the builder components
     * is initialized */
    protected boolean initialized=false;
    
    /** Holds the IRuleEditingSession associated with this editor */
    private IRuleEditingSession editingSession;
    
    public RuleEditor() {
    }
    
    public RuleEditor(IRuleEditorContext ruleEditorContext){
        setRuleEditorContext(ruleEditorContext);
    }

    /* (non-Javadoc)
     * @see com.talrero.caf.rules.edit.editor.IRuleEditor#getRuleEditorContext()
     */
    public IRuleEditorContext getRuleEditorContext() {
        return ruleEditorContext;
    }

    /* (non-Javadoc)
     * @see com.talrero.caf.rules.edit.editor.IRuleEditor#setRuleEditorContext(com.talrero.caf.rules.edit.editor.IRuleEditorContext)
     */
    public void setRuleEditorContext(IRuleEditorContext ruleEditorContext) {
        this.ruleEditorContext=ruleEditorContext;
        // Clearing the flag makes the next init reload both builders and makes
        // getRuleEditingSession build a fresh session for this context.
        initialized=false;
    }

    /* (non-Javadoc)
     * @see com.talrero.caf.rules.edit.editor.IRuleEditor#getRule()
     */
    public IRule getRule() {
        return rule;
    }

    /* (non-Javadoc)
     * @see com.talrero.caf.rules.edit.editor.IRuleEditor#setRule(com.talrero.caf.rules.IRule)
     */
    public void setRule(IRule rule) throws RuleException {
        this.rule = rule;
        initialized=false;
        // The flag is cleared before init so init does not return early; it then creates a new
        // session for the new rule and loads both builders from it.
        init();        
    }

    /* (non-Javadoc)
     * @see com.talrero.caf.rules.edit.editor.IRuleEditor#getRuleEditingSession()
     */
    public IRuleEditingSession getRuleEditingSession() throws RuleException {
        // A session is reused only while the editor stays initialized. After setRule or
        // setRuleEditorContext a new one is created, and entries put on the old session's
        // attributes are lost.
        if (editingSession==null || !initialized) {
            IRuleBuilder defaultRuleBuilder = ruleEditorContext.getContext().getDefaultRuleBuilder();
            editingSession = ruleEditorContext.getContext().createNewSession(defaultRuleBuilder, rule, false);
            if (rule!=null){
                // The rule's attributes are copied in so builders can read their saved
                // configuration. With no rule the session has no attributes and no "ruleEditor"
                // entry.
                editingSession.getAttributes().putAll(rule.getAttributes());
                editingSession.getAttributes().put("ruleEditor", this);
            }
        }
        return editingSession;
    }

    /**
     * Initializes the rule editor component using the current context.
     * This method will load the rule into the editor context. 
     */
    public void init() throws RuleException {
        // Calls are no-ops while initialized. Both builders are checked before a session is
        // created, so a context without builders fails without creating one.
        if (initialized) return;
        // ensure that this editor is configured
        if (ruleEditorContext.getConditionBuilder()==null) {
            throw new RuleException("condition.builder.notset");
        } 
        if (ruleEditorContext.getResultBuilder()==null) {
            throw new RuleException("result.builder.notset");
        } 
        IRuleEditingSession ruleEditingSession = getRuleEditingSession();
        if (ruleEditingSession==null) {
            throw new RuleException("rule.session.notavailable");
        } 
        Map<String,String> builderConfigurationAttributes = new HashMap<String,String>();
        Map<String,Object> attributes = ruleEditingSession.getAttributes();
        Set<Map.Entry<String,Object>> entrySet =attributes.entrySet();
        for (Map.Entry<String,Object> entry:entrySet){
            // Only String-to-String entries reach the builders, so the "ruleEditor" entry and
            // other non-string values are left out.
            if (entry.getKey() instanceof String && entry.getValue() instanceof String) {
                builderConfigurationAttributes.put(entry.getKey(),(String)entry.getValue());
            }
        }
        // With no rule the builders are not loaded and keep their current state, yet the editor
        // still counts as initialized.
        if (rule!=null){
            ruleEditorContext.getConditionBuilder().load(ruleEditingSession,builderConfigurationAttributes);
            ruleEditorContext.getResultBuilder().load(ruleEditingSession,builderConfigurationAttributes);
        }
        initialized=true;
    }

    /* (non-Javadoc)
     * @see com.talrero.caf.rules.edit.editor.IRuleEditor#commit()
     */
    public void commit() throws RuleException {
        // init may create the session, so editingSession is set before it is read below.
        init();
        // validate the expressions and the rule structure
        IExpressionBuilder conditionBuilder = ruleEditorContext.getConditionBuilder();
        IExpressionBuilder resultBuilder = ruleEditorContext.getResultBuilder();

        conditionBuilder.validate();
        resultBuilder.validate();
        // Now that the parts are validated, let's get the text
        // from the expression builders
        Map<String,String> builderConfigurationAttributes = new HashMap<String,String>();
        for (Iterator<?> i = editingSession.getAttributes().entrySet().iterator();i.hasNext();){
            Map.Entry<?,?> entry = (Map.Entry<?,?>)i.next();
            if (entry.getKey() instanceof String && entry.getValue() instanceof String){
                builderConfigurationAttributes.put(entry.getKey().toString(),entry.getValue().toString());
            }
        }
        
        // The builders commit into the same map that is later passed to commitRule, so anything
        // they record there is stored on the new rule.
        conditionBuilder.commit(editingSession, builderConfigurationAttributes);        
        resultBuilder.commit(editingSession, builderConfigurationAttributes);
        String condition = conditionBuilder.getExpressionText();
        
        String result = resultBuilder.getExpressionText();
        
        // Both texts are parsed before commitRule, so a parse failure leaves this.rule unchanged.
        ruleEditorContext.getContext().validate(editingSession, condition, result);
        
        // if the condition builder or the result builder has a 
        // ruleType associated with it, use that for the rule type
        String ruleType = conditionBuilder.getRuleType();
        // The condition builder's rule type wins. If both are null, no "ruleType" attribute is
        // added.
        if (ruleType == null){
          // if the condition builder doesn't have a rule type, 
          // check the result builder
          ruleType = resultBuilder.getRuleType();
        }
        if (ruleType != null){
          builderConfigurationAttributes.put("ruleType", ruleType);
        }        
        // An empty map is passed, so the committed variables keep the defaults and descriptions
        // from parsing.
        Map<String,IVariableInfo> variableMap=new HashMap<String,IVariableInfo>();
        // The rule is replaced without going through setRule. The builders are not reloaded, and
        // the session still holds the rule it was created with.
        this.rule = editingSession.getRuleEditingContext().commitRule(
                editingSession, 
                condition, 
                result, variableMap, 
                builderConfigurationAttributes);
    }

}
