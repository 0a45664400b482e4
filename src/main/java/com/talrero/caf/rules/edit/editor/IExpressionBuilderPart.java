package com.talrero.caf.rules.edit.editor;

import java.util.Map;

/**
 * Refers to a choice selected in a expression builder, and supporting a single component (such as the ActionType). External components cooperating with a collection of IExpressionBuilderParts may assume that
 * builderId, attributes will be provided after persistence of the object.
 * 
 * 
 */
public interface IExpressionBuilderPart extends IExpressionPart {

	/**
	 * returns the builder ID.
	 * 
	 * @return
	 */
	String getBuilderId();

	/**
	 * Assign the builder ID.
	 * 
	 * @param builderId
	 */
	void setBuilderId(String builderId);

	/**
	 * Return the attributes.
	 * 
	 * @return
	 */
	Map<String, String> getAttributes();

	/**
	 * Assign the attributes to this part
	 * 
	 * @param builderAttributes
	 */
	void setAttributes(Map<String, String> builderAttributes);

	/**
	 * Set the expression builder component. This builder was usuable from a builder that was mentioned earlier in the {@link #getBuilderId()} method.
	 * 
	 * @param builder
	 */
	void setExpressionBuilder(IExpressionBuilder builder);

	/**
	 * get the expression builder . The expressionBuilder may used to access the attrib displayName, description, displayValue and getAttributes method.All other Methods are included to play a role in the
	 * process, but currently are not used here.
	 * 
	 * @return
	 */
	IExpressionBuilder getExpressionBuilder();

}
