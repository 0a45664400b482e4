package com.talrero.caf.rules.edit.editor;

import java.util.List;

/**
 * Refers to a component capable of editing a single IExpressionBuilderPart.
 * This is the equivalent of the "Build" part of the editor.
 * 
 * <p>
 * This component presents conditions applicable to the rule being edited. The
 * {@link IRuleEditorContext} should determine the applicable conditions for the
 * rule type, and hook them on in this editor.
 * 
 * 
 */
public interface IExpressionBuilderSelector {

	/**
	 * Return the builder with the given id.
	 */
	IExpressionBuilder getBuilder(String builderId);

	/**
	 * Return the current builder list.
	 */
	List<? extends IExpressionBuilder> getBuilders();

	/**
	 * Set the builder list, from which the selector has to choose the currently
	 * selected builder.
	 * 
	 * @param builders
	 */
	void setBuilders(List<? extends IExpressionBuilder> builders);

	/**
	 * May be null when nothing is selected yet.
	 */
	IExpressionBuilder getSelectedBuilder();

	/**
	 * Expected to be one of the builders from getBuilders.
	 */
	void setSelectedBuilder(IExpressionBuilder builder);
}
