package com.talrero.caf.rules.edit.editor.impl;

import com.talrero.caf.rules.edit.IRuleEditingSession;
import com.talrero.caf.rules.edit.editor.IExpressionBuilderPart;
import com.talrero.caf.rules.edit.editor.IExpressionBuilderPartEditor;

import java.util.Map;

public class ExpressionBuilderPartEditor
	extends SelectorExpressionBuilder
	implements IExpressionBuilderPartEditor
{
	
	// The part to edit - need to keep this as a reference
	protected IExpressionBuilderPart part; 
	
	public void setExpressionBuilderPart(IExpressionBuilderPart part) {
		this.part = part;
	}
	
	public IExpressionBuilderPart getExpressionBuilderPart() {
		return part;
	}
	
	public void init(IRuleEditingSession ruleEditingSession) {
		// Calls NullPointerException if no part has been set.
		load(ruleEditingSession, part.getAttributes());
	}

	public void commit(IRuleEditingSession ruleEditingSession)
	{
		commit(ruleEditingSession, part.getAttributes());		
	}
	

    /**
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilder#load(com.talrero.caf.rules.edit.IRuleEditingSession, java.util.Map)
     */
	public void load(IRuleEditingSession ruleEditingSession, Map<String, String> ruleAttributes) {
		// If there is a selected builder, let it load itself from the part's attributes
		if (selectedBuilder != null && part != null) {
			selectedBuilder.load(ruleEditingSession, part.getAttributes());
			return;
		}
	}


    /**
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilder#commit(com.talrero.caf.rules.edit.IRuleEditingSession, java.util.Map)
     */
	public void commit(IRuleEditingSession ruleEditingSession, Map<String, String> ruleAttributes) {
		
		// Set the builder id, expression and display text
		if (selectedBuilder != null && part != null) {
			// The id and texts are written before the builder's own commit, and the map passed in
			// is ignored.
			part.setBuilderId(selectedBuilder.getId());
			part.setExpression(getExpressionText());
			part.setDisplayText(getDisplayText());
			selectedBuilder.commit(ruleEditingSession, part.getAttributes());
			return;
		}
	}

}
