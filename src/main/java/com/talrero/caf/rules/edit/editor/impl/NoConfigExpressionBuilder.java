package com.talrero.caf.rules.edit.editor.impl;

import com.talrero.caf.rules.edit.IRuleEditingSession;
import com.talrero.caf.rules.edit.editor.ExpressionBuilderValidationException;

import java.util.Map;

/**
 * Expression builder with a fixed expression and no configuration data;
 * load and commit do nothing.
 *
 */
public class NoConfigExpressionBuilder extends AbstractExpressionBuilder
{
    /**
     * Default constructor provided for simple instantiation with setters
     */
    public NoConfigExpressionBuilder()
    {
        super();
    }

    /**
     * Constructor to provide everything at once
     * 
     * @param id
     *            The expression builder id
     * @param displayName
     *            The expression builder name
     * @param expression
     *            The expression to use for this builder
     */
    public NoConfigExpressionBuilder(String id, String displayName, String expression)
    {
        super(id, displayName, expression);
    }

    /**
     * This builder has no configuration fields.
     * 
     * @return false
     */
    public boolean hasConfigurationFields()
    {
        return false;
    }

    /**
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilder#getExpressionText()
     * @return the init expression given in the constructor
     */
    public String getExpressionText()
    {
        // Returns the same expression whatever load or commit received.
        return getInitExpression();
    }

    /**
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilder#getDisplayText()
     * @return the display name given in the constructor
     */
    public String getDisplayText()
    {
        return getDisplayName();
    }

    /**
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilder#load(com.talrero.caf.rules.edit.IRuleEditingSession,
     *      java.util.Map)
     */
    public void load(IRuleEditingSession ruleEditingSession, Map<String, String> attributes)
    {
        // do nothing - no configuration
    }

    /**
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilder#commit(com.talrero.caf.rules.edit.IRuleEditingSession,
     *      java.util.Map)
     */
    public void commit(IRuleEditingSession ruleEditingSession, Map<String, String> attributes)
    {
        // do nothing - no configuration
    }

    /**
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilder#validate()
     */
    public void validate() throws ExpressionBuilderValidationException
    {
        // do nothing
    }

}
