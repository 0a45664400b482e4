/*
 * Presents a list of builders as a single builder. Load, commit and validate are forwarded to each
 * member in list order, and the expression and display texts are the members' texts joined
 * together. Its rule type is taken from the members during commit.
 */
package com.talrero.caf.rules.edit.editor.impl;

import com.talrero.caf.rules.edit.IRuleEditingSession;
import com.talrero.caf.rules.edit.editor.ExpressionBuilderValidationException;
import com.talrero.caf.rules.edit.editor.IExpressionBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Collection of IExpressionBuilders.
 * 
 * 
 * 
 */
public class CompositeExpressionBuilder extends AbstractExpressionBuilder {

    List<IExpressionBuilder> builders = new ArrayList<IExpressionBuilder>();

    public CompositeExpressionBuilder(List<IExpressionBuilder> builders) {
        super();
        // The given list is kept by reference, so later changes to it change which builders are
        // used; the list from the field initializer is discarded.
        this.builders = builders;
    }

    @Override
    public void load(IRuleEditingSession ruleEditingSession, Map<String, String> builderConfigurationAttributes) {
        for(IExpressionBuilder builder : builders){
            builder.load(ruleEditingSession, builderConfigurationAttributes);
        }
    }

    @Override
    public void commit(IRuleEditingSession ruleEditingSession, Map<String, String> builderConfigurationAttributes) {
        for(IExpressionBuilder builder : builders){
            builder.commit(ruleEditingSession, builderConfigurationAttributes);
            // Only the first non-null rule type is kept. For example, member types null, A, B give
            // A, because later commits find a type already set.
            if(getRuleType() == null){
                setRuleType(builder.getRuleType());
            }
            // TODO: figure out possible rule type conflict if there are multiple builders
        }
    }

    @Override
    public String getDisplayText() {
        StringBuffer sb = new StringBuffer();
        for(IExpressionBuilder builder : builders){
            // No separator is inserted, so members showing "x > 1" and "and y" give "x > 1and y".
            sb.append(builder.getDisplayText());
        }
        return sb.toString();
    }

    @Override
    public String getExpressionText() {
        StringBuffer sb = new StringBuffer();
        for(IExpressionBuilder builder : builders){
            sb.append(builder.getExpressionText());
        }
        
        return sb.toString();
    }

    @Override
    public void validate() throws ExpressionBuilderValidationException {
        for(IExpressionBuilder builder : builders){
            // The first member that fails stops the loop, so the members after it are not
            // validated.
            builder.validate();
        }
    }

}
