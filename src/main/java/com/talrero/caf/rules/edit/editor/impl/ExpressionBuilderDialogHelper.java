/*
 * Holds the state that a builder-selection dialog shares: the editing session, the candidate
 * builders, the selected builder and a configuration attribute map. Selecting a builder makes it
 * load from that map. Reading the map first has the selected builder commit into it, so the map
 * reflects its latest edits. Subclasses supply how the edited part is exposed and replaced.
 */
package com.talrero.caf.rules.edit.editor.impl;

import com.talrero.caf.rules.edit.IRuleEditingSession;
import com.talrero.caf.rules.edit.editor.IExpressionBuilder;
import com.talrero.caf.rules.edit.editor.IExpressionBuilderPart;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extremely light-weight abstract class to provide a standard implementation for interacting
 * with a list of expression builders.
 * 
 */
public abstract class ExpressionBuilderDialogHelper
{
    protected IRuleEditingSession          ruleEditingSession;
    protected List<IExpressionBuilder>     builders;
    protected IExpressionBuilder           selectedBuilder;
    protected IExpressionBuilderPart currentPart;
    /**
     * Starts as an empty map, so selecting a builder or reading the attributes works before any
     * map is supplied.
     */
    protected Map<String, String>          builderConfigurationAttributes = new HashMap<String, String>();

    /**
     * Sets the selected builder directly, so unlike setSelectedBuilder it does not make that
     * builder load from the attributes. A null attribute map is ignored and the empty default is
     * kept.
     */
    public ExpressionBuilderDialogHelper(IRuleEditingSession ruleEditingSession,
                                         List<IExpressionBuilder> builders,
                                         IExpressionBuilder selectedBuilder,
                                         Map<String, String> builderConfigurationAttributes)
    {
        super();
        this.ruleEditingSession = ruleEditingSession;
        this.builders = builders;
        this.selectedBuilder = selectedBuilder;
        if (builderConfigurationAttributes != null)
        this.builderConfigurationAttributes = builderConfigurationAttributes;
    }

    public ExpressionBuilderDialogHelper(IRuleEditingSession ruleEditingSession,
                                         List<IExpressionBuilder> builders)
    {
        super();
        this.ruleEditingSession = ruleEditingSession;
        this.builders = builders;
        // Defaults the selection to the first builder without loading it. The builders list must
        // not be null here, and an empty list leaves the selection null.
        if (!builders.isEmpty()) selectedBuilder = builders.get(0);
    }
    
    /**
     * Leaves the session, builders and selection null until their setters are called.
     */
    public ExpressionBuilderDialogHelper()
    {
    }

    public IRuleEditingSession getRuleEditingSession()
    {
        return ruleEditingSession;
    }

    public void setRuleEditingSession(IRuleEditingSession ruleEditingSession)
    {
        this.ruleEditingSession = ruleEditingSession;
    }

    public List<IExpressionBuilder> getBuilders()
    {
        return builders;
    }

    public void setBuilders(List<IExpressionBuilder> builders)
    {
        this.builders = builders;
    }

    public IExpressionBuilder getSelectedBuilder()
    {
        return selectedBuilder;
    }

    public void setSelectedBuilder(IExpressionBuilder selectedBuilder)
    {
        // The field is set before load so the new builder reads the shared attribute map with the
        // current session. A null argument throws a NullPointerException at the load call.
        this.selectedBuilder = selectedBuilder;

        // Assume for now that the configuration is valid for the selected expression editor
        this.selectedBuilder.load(ruleEditingSession, builderConfigurationAttributes); 
    }

    /**
     * Commits the selected builder into the map before returning it, so each call writes that
     * builder's current state. With no selection the map is returned unchanged.
     */
    public Map<String, String> getBuilderConfigurationAttributes()
    {
        IExpressionBuilder builder = getSelectedBuilder();
        if (builder != null)
        {
            builder.commit(ruleEditingSession, builderConfigurationAttributes);
        }
        return builderConfigurationAttributes;
    }

    public void setBuilderConfigurationAttributes(Map<String, String> attributes)
    {
        // Stores the map as given, including null, unlike the four-argument constructor, and does
        // not load it into the selected builder.
        this.builderConfigurationAttributes = attributes;
    }
    
    /**
     * Returns an empty string when no builder is selected.
     */
    public String getExpresssionText()
    {
        IExpressionBuilder builder = getSelectedBuilder();
        if (builder != null)
        {
            return builder.getExpressionText();
        }
        return "";
    }
    

    /**
     * Get the display text for the current screen configuration
     */
    public String getDisplayText()
    {
        IExpressionBuilder builder = getSelectedBuilder();
        if (builder != null)
        {
            return builder.getDisplayText();
        }
        return "";
    }

    public abstract IExpressionBuilderPart getExpressionBuilderPart();
    public abstract void setExpressionBuilderPart(IExpressionBuilderPart part);

}
