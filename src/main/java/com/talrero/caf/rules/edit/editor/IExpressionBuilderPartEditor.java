package com.talrero.caf.rules.edit.editor;

import com.talrero.caf.rules.edit.IRuleEditingSession;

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
public interface IExpressionBuilderPartEditor extends IExpressionBuilderSelector {

	/**
	 * Inject a IExpressionBuilderPart reference. Typically, the implementations
	 * keeps the injected instance as the "current" part of the editor. This
	 * enables the editor to configure the controls, based on the state of the
	 * part, load the controls, etc. This is what the build method will work on.
	 * 
	 * @param part
	 */
	void setExpressionBuilderPart(IExpressionBuilderPart part);

	/**
	 * Return the IExpressionBuilderPart "under construction" - which was
	 * previously injected through the
	 * {@link #setExpressionBuilderPart(IExpressionBuilderPart)} method
	 * 
	 * @return
	 */
	IExpressionBuilderPart getExpressionBuilderPart();

	/**
	 * Commits the current part and the current selected component. Typically,
	 * an action for this method will call any UI elements, as needed, in order
	 * to set the currently selected builder expression, as well as configure
	 * the component provided by the selected IExpressionComponent.
	 * 
	 * <p>
	 * The part & builder should perform validation of all data committed, and
	 * throw an exception upon invalid data.
	 * 
	 * @param editingSession
	 */
	void commit(IRuleEditingSession editingSession);

}
