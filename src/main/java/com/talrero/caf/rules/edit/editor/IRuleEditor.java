package com.talrero.caf.rules.edit.editor;

import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.edit.IRuleEditingSession;

/**
 * UI component editing one rule through an editor context and an editing session.
 */
public interface IRuleEditor {

	public void setRuleEditorContext(IRuleEditorContext context);

	public IRuleEditorContext getRuleEditorContext();

	public IRuleEditingSession getRuleEditingSession() throws RuleException;

	public void setRule(IRule rule) throws RuleException;

	/**
	 * Returns current rule. Note, that actual rule visible to user is what returned from <code>getRuleEditingSession().getRule()</code> call. This method just gets old rule that was set using
	 * setRule() method.
	 */
	public IRule getRule();

	/**
	 * Writes the session's edits back; the edited rule is read from the session, not from getRule.
	 */
	public void commit() throws RuleException;

}
