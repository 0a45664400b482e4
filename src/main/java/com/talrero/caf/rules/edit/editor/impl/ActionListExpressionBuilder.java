/*
 * Sets up the inherited joined-parts builder for action lists. It gives the inherited
 * attribute-name fields action-specific values and fixes the join to semicolons, using plain
 * ExpressionBuilderPart instances as new parts.
 */
package com.talrero.caf.rules.edit.editor.impl;

import com.talrero.caf.rules.edit.IRuleEditingSession;
import com.talrero.caf.rules.edit.editor.IExpressionBuilderPart;
import com.talrero.caf.rules.edit.editor.IExpressionBuilderPartsEditor;

import java.util.Map;

/**
 * Action list builder can be bound to the result variable (Then)
 * 
 */
public class ActionListExpressionBuilder extends JoinedExpressionPartsBuilder {

    public ActionListExpressionBuilder() {
        super();

        ATTRIBUTE_COMPLETE_EXRESSION_TEXT = "origResultText";
        ATTRIBUTE_PARTS = "actions";
        ATTRIBUTE_JOIN_TYPE = "actionJoin";
        ATTRIBUTE_USE_PARTS = "actionType";

        // Actions are always separated by ';'.
        joinType = IExpressionBuilderPartsEditor.JoinType.SEMICOLON;

    }

    public IExpressionBuilderPart newPart() {
        return new ExpressionBuilderPart();
    }

    public void load(IRuleEditingSession ruleEditingSession, Map<String, String> builderConfigurationAttributes) {
        // This comes after super.load, so any join type set during loading is overwritten.
        super.load(ruleEditingSession, builderConfigurationAttributes);

        // always join actions with ;
        joinType = IExpressionBuilderPartsEditor.JoinType.SEMICOLON;
    }

}
