package com.talrero.caf.rules.edit.editor.impl;

import com.talrero.caf.rules.edit.IRuleEditingSession;
import com.talrero.caf.rules.edit.editor.ExpressionBuilderValidationException;
import com.talrero.caf.rules.edit.editor.IExpressionBuilder;
import com.talrero.caf.rules.edit.editor.IExpressionBuilderSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An implementation of the IExpressionBuilderSelector.
 * The Selector is used to select an expression builder within a
 * collection of expression builders.
 * 
 */
public class SelectorExpressionBuilder
    extends AbstractExpressionBuilder
    implements IExpressionBuilderSelector{

    /** List of the builders to select from */
    protected List<? extends IExpressionBuilder> builders = new ArrayList<IExpressionBuilder>();
    /** The currently selected builder */
    protected IExpressionBuilder selectedBuilder;

    /**
     * This is the attribute key under which the selected builder's id is saved. Only the
     * five-argument constructor sets it; the other constructors keep the initial value.
     */
    private String	SELECTED_BUILDER_ID_ATTRIBUTE="";
    
    public SelectorExpressionBuilder(){
    }
        
    /**
     * Constructs the SelectorExpressionBuilder with the provided
     * id, display name, initial expression, and rule type.
     *  
     * @param id An id for the builder. Should be a string that can be
     * used in an XML attribute.
     * @param displayName a string used to display this expression builder 
     * @param initExpression the initial expression
     * @param ruleType the rule type associated with the expression
     * @param selectedBuilderIdAttribute the attribute key under which the id
     * of the selected builder is stored
     */
    public SelectorExpressionBuilder(
            String id, 
            String displayName, 
            String initExpression, 
            String ruleType, 
            String selectedBuilderIdAttribute){
        super(id, displayName, initExpression, ruleType);
        // The same key must be used when the rule is saved and loaded, or a saved selection is not
        // found again.
        SELECTED_BUILDER_ID_ATTRIBUTE=selectedBuilderIdAttribute;
    }


    /**
     * Constructs the SelectorExpressionBuilder with the provided
     * id, display name, initial expression, and rule type.
     *  
     * @param id An id for the builder. Should be a string that can be
     * used in an XML attribute.
     * @param displayName a string used to display this expression builder 
     * @param initExpression the initial expression
     * @param ruleType the rule type associated with the expression
     */
    public SelectorExpressionBuilder(String id, String displayName, String initExpression, String ruleType){
        super(id, displayName,initExpression,ruleType);
    }

    /**
     * Constructs the SelectorExpressionBuilder with no rule type with the provided
     * id, display name, and initial expression.
     *  
     * @param id An id for the builder. Should be a string that can be
     * used in an XML attribute.
     * @param displayName a string used to display this expression builder 
     * @param initExpression the initial expression
     */
    public SelectorExpressionBuilder(String id, String displayName, String initExpression){
        super(id, displayName,initExpression);
    }

    /**
     * Constructs the SelectorExpressionBuilder with the provided
     * id and display name.
     *  
     * @param id An id for the builder. Should be a string that can be
     * used in an XML attribute.
     * @param displayName a string used to display this expression builder 
     */
    public SelectorExpressionBuilder(String id, String displayName){
        super(id, displayName);
    }
    /*
     *  (non-Javadoc)
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilderSelector#getBuilder(java.lang.String)
     */
    public IExpressionBuilder getBuilder(String builderId) {
        // This is a linear search, and the first builder with a matching id wins if ids repeat.
        // Every builder must have a non-null id, since getId() is dereferenced. A null builderId
        // matches nothing.
        for (IExpressionBuilder builder:builders){
            if (builder.getId().equals(builderId)){
                return builder;
            }
        }
        return null;
    }


    /*
     * (non-Javadoc)
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilderSelector#getBuilders()
     */
    public List<? extends IExpressionBuilder> getBuilders() {
        return builders;
    }


    /*
     * (non-Javadoc)
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilderSelector#setBuilders(java.util.List)
     */
    public void setBuilders(List<? extends IExpressionBuilder> builders) {
        // The list is kept as given, not copied, so later changes to it are seen by getBuilder.
        // The current selection is not cleared, even if it is no longer in the list.
        this.builders = builders;
    }


    /*
     * (non-Javadoc)
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilderSelector#getSelectedBuilder()
     */
    public IExpressionBuilder getSelectedBuilder() {
        return selectedBuilder;
    }


    /*
     * (non-Javadoc)
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilderSelector#setSelectedBuilder(com.talrero.caf.rules.edit.editor.IExpressionBuilder)
     */
    public void setSelectedBuilder(IExpressionBuilder selectedBuilder) {
        // The builder is not checked against the list, so a selection that getBuilder cannot find
        // again is allowed.
        this.selectedBuilder = selectedBuilder;
    }


    /*
     * (non-Javadoc)
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilder#commit(com.talrero.caf.rules.edit.IRuleEditingSession, java.util.Map)
     */
    public void commit(IRuleEditingSession ruleEditingSession, Map<String,String> builderConfigurationAttributes) {
        if (getSelectedBuilder()!=null) {
        	// The id is written before the delegate commits, so the delegate sees it and may
        	// overwrite it. With no selection, nothing is recorded and nothing is committed.
        	builderConfigurationAttributes.put(SELECTED_BUILDER_ID_ATTRIBUTE,getSelectedBuilder().getId());
            getSelectedBuilder().commit(ruleEditingSession,builderConfigurationAttributes);
        }
    }


    /*
     * (non-Javadoc)
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilder#load(com.talrero.caf.rules.edit.IRuleEditingSession, java.util.Map)
     */
    public void load(IRuleEditingSession ruleEditingSession, Map<String,String> builderConfigurationAttributes) {
    	// A missing or unknown id clears the selection, so a rule saved without this attribute
    	// loads with no builder selected.
    	String builderId = builderConfigurationAttributes.get(SELECTED_BUILDER_ID_ATTRIBUTE);
        IExpressionBuilder builder = getBuilder(builderId);
        setSelectedBuilder(builder);
        if (builder!=null) {
            builder.load(ruleEditingSession,builderConfigurationAttributes);
        }
    }


    /*
     * (non-Javadoc)
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilder#getDisplayText()
     */
    public String getDisplayText() {
        // With no selection this returns null, and so does getExpressionText.
        if (selectedBuilder!=null)
            return selectedBuilder.getDisplayText();
        return null;
    }


    /*
     * (non-Javadoc)
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilder#getExpressionText()
     */
    public String getExpressionText() {
        if (selectedBuilder!=null)
            return selectedBuilder.getExpressionText();
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilder#validate()
     */
    public void validate() throws ExpressionBuilderValidationException {
        // With no selection, validation always passes.
        if (selectedBuilder != null) {
            selectedBuilder.validate();
        }

    }

}
