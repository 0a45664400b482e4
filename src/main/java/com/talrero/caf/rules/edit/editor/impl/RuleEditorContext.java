package com.talrero.caf.rules.edit.editor.impl;

import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.edit.IRuleEditingContext;
import com.talrero.caf.rules.edit.editor.IExpressionBuilder;
import com.talrero.caf.rules.edit.editor.IExpressionBuilderPartEditor;
import com.talrero.caf.rules.edit.editor.IRuleEditorContext;

/**
 * Holds the rule editing context and the expression builders
 * used by a rule editor.
 */
public class RuleEditorContext implements IRuleEditorContext {

    /** Holds the associated rule editing context */
    private IRuleEditingContext ruleEditingContext;

    /** The expression builder handling the conditional part of the rule */
    private IExpressionBuilder conditionBuilder;
    /** The expression builder handling the result part of the rule */
    private IExpressionBuilder resultBuilder;

    /** 
     * Constructs a new RuleEditorContext and associates it with the given
     * IRuleEditingContext.
     * 
     * @param ruleEditingContext the rule editing context associated with this
     * rule editor context.
     */
    public RuleEditorContext(IRuleEditingContext ruleEditingContext){
        // The builders stay null here and must be set before RuleEditor.init, which otherwise
        // throws "condition.builder.notset" or "result.builder.notset".
        this.ruleEditingContext = ruleEditingContext;
    }

    /** 
     * Constructs a new RuleEditorContext and associates it with the given
     * IRuleEditingContext.
     * 
     * @param ruleEditingContext the rule editing context associated with this
     * rule editor context.
     * 
     * @param conditionBuilder The expression builder handling the 
     * conditional part of the rule
     * @param resultBuilder The expression builder handling the 
     * result part of the rule
     */
    public RuleEditorContext(
                IRuleEditingContext ruleEditingContext,
                IExpressionBuilder conditionBuilder,
                IExpressionBuilder resultBuilder){
        // Either builder may be null here; RuleEditor.init rejects a null condition or result
        // builder.
        this.ruleEditingContext = ruleEditingContext;
        this.conditionBuilder = conditionBuilder;
        this.resultBuilder = resultBuilder;
    }

    /**
     * Gets the expression builder handling the conditional part of the rule
     * @return the expression builder handling the conditional part of the rule
     */
    public IExpressionBuilder getConditionBuilder() {
        return conditionBuilder;
    }

    /**
     * Sets the expression builder handling the conditional part of the rule
     * @param conditionBuilder the expression builder handling the conditional 
     * part of the rule
     */
    public void setConditionBuilder(IExpressionBuilder conditionBuilder) {
        // An editor already initialized with this context does not reload on this change. The new
        // builder is loaded only after the editor's rule or context is set again.
        this.conditionBuilder = conditionBuilder;
    }

    /**
     * Gets the expression builder handling the result part of the rule
     * @return the expression builder handling the result part of the rule
     */
    public IExpressionBuilder getResultBuilder() {
        return resultBuilder;
    }

    /**
     * Sets the expression builder handling the result part of the rule
     * @param resultBuilder the expression builder handling the result 
     * part of the rule
     */
    public void setResultBuilder(IExpressionBuilder resultBuilder) {
        this.resultBuilder = resultBuilder;
    }

    /**
     * Gets the associated rule editing context
     * @return the rule editing context associated with this rule 
     * editor context
     */
    public IRuleEditingContext getContext() throws RuleException{
        // RuleEditor uses this value to create sessions and validate without checking for null, so
        // it must be non-null for editing to work.
        return ruleEditingContext;
    }

    /* (non-Javadoc)
     * @see com.talrero.caf.rules.edit.editor.IRuleEditorContext#createPartEditor()
     */
    public IExpressionBuilderPartEditor createPartEditor(){
        // Each call returns a new part editor; nothing is cached or shared between callers.
        return new ExpressionBuilderPartEditor();
    }
    
    /* (non-Javadoc)
     * @see com.talrero.caf.rules.edit.editor.IRuleEditorContext#findExpressionBuilder(java.lang.Class)
     */
    public IExpressionBuilder findExpressionBuilder(Class<? extends IExpressionBuilder> builderClass){
        return null;
    }

}
