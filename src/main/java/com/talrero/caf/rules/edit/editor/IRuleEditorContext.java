/*
 * Supplies a rule editor with condition and result builders and part editors, finds builders by
 * class, and exposes the wrapped editing context.
 */
package com.talrero.caf.rules.edit.editor;

import com.talrero.caf.rules.edit.IRuleEditingContextProxy;

public interface IRuleEditorContext extends IRuleEditingContextProxy {

	public IExpressionBuilder getConditionBuilder();

	public IExpressionBuilder getResultBuilder();

	/** The factory creating parts and part editors. */
	public IExpressionBuilderPartEditor createPartEditor();

	public IExpressionBuilder findExpressionBuilder(Class<? extends IExpressionBuilder> builderClass);

}
