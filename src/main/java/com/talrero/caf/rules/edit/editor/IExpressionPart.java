/*
 * Holds one expression string together with its display text.
 */
package com.talrero.caf.rules.edit.editor;

public interface IExpressionPart {

	String getExpression();

	void setExpression(String expression);

	String getDisplayText();

	void setDisplayText(String displayText);

}
