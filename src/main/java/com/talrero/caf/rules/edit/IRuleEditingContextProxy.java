package com.talrero.caf.rules.edit;

import com.talrero.caf.rules.RuleException;

/**
 * Represents an object that encapsulates some {@link IRuleEditingContext}.
 *
 */
public interface IRuleEditingContextProxy {

	/**
	 * May throw, so callers must not assume the wrapped context is always available.
	 */
	public IRuleEditingContext getContext() throws RuleException;

}
