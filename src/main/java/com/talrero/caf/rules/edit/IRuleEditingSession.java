/*
 * Gives editing code access to the session's context, rule builder, rule and design-time flag,
 * plus a map of named attributes.
 */
package com.talrero.caf.rules.edit;

import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.RuleException;

import java.util.Map;

public interface IRuleEditingSession {

	public IRuleEditingContext getRuleEditingContext() throws RuleException;

	public IRuleBuilder getRuleBuilder() throws RuleException;

	public IRule getRule() throws RuleException;

	public boolean isDesignTime() throws RuleException;

	public Map<String, Object> getAttributes();

}
