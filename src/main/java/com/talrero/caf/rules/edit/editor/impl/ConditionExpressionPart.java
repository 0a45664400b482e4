package com.talrero.caf.rules.edit.editor.impl;

import com.talrero.caf.rules.edit.editor.IExpressionPart;

/**
 * Condition part of a joined condition list, stored as seven fields joined by "~" in the order
 * expression, field, operator, value, display text, field display text, value display text.
 */
public class ConditionExpressionPart
	implements IExpressionPart
{
	private String			fieldExpr;
	private String			operator;
	private String			valueExpr;
	private String			expression;
	private String			displayText;
	private String			fieldDisplayText;
	private String			valueDisplayText;
	
	/**
	 * No field may contain this character, or saveToString/loadFromString would shift every later
	 * field by one.
	 */
	private static final String	DELIMITER	= "~";

	public ConditionExpressionPart() 
	{
		// Single spaces are used as blank placeholders for each field.
		setFieldExpr(" ");
		setFieldDisplayText(" ");
		setOperator("==");
		setValueExpr(" ");
		setValueDisplayText(" ");
		setDisplayText("Empty");
	}
	
	/**
	 * The given expression and display text are kept, while the field and value parts start as
	 * blank placeholders.
	 */
	public ConditionExpressionPart(String expression, String displayText) {
		this.expression = expression;
		this.displayText = displayText;
		
		setFieldExpr(" ");
		setFieldDisplayText(" ");
		setOperator("==");
		setValueExpr(" ");
		setValueDisplayText(" ");
	}

	/**
	 * Values are stored as given, so a null here comes back as the text "null" after saveToString.
	 */
	public ConditionExpressionPart(String fieldExpr, String operator, String valueExpr, String expression, String displayText, String fieldDisplayText, String valueDisplayText) {
		this.fieldExpr = fieldExpr;
		this.operator = operator;
		this.valueExpr = valueExpr;
		this.expression = expression;
		this.fieldDisplayText = fieldDisplayText;
		this.valueDisplayText = valueDisplayText;
		this.displayText = displayText;
	}

	public String getBuilderId() {
		return "simpleCondition";
	}

	/**
	 * Ignored: the builder id is fixed by getBuilderId.
	 */
	public void setBuilderId(String builderId) {
		// Do nothing, type of builder is known from the class - no need for this property in this implementation. 
	}

	/**
	 * @see com.talrero.caf.rules.edit.editor.IExpressionPart#getExpression()
	 */
	public String getExpression() {
		return expression;
	}

	/**
	 * @see com.talrero.caf.rules.edit.editor.IExpressionPart#setExpression(java.lang.String)
	 */
	public void setExpression(String expression) {
		this.expression = expression;
	}

	/**
	 * @see com.talrero.caf.rules.edit.editor.IExpressionPart#getDisplayText()
	 */
	public String getDisplayText() {
		return displayText;
	}

	/**
	 * @see com.talrero.caf.rules.edit.editor.IExpressionPart#setDisplayText(java.lang.String)
	 */
	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public String getFieldExpr() {
		return fieldExpr;
	}

	public void setFieldExpr(String fieldExpr) {
		this.fieldExpr = fieldExpr;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String opearator) {
		this.operator = opearator;
	}

	public String getValueExpr() {
		return valueExpr;
	}

	public void setValueExpr(String valueExpr) {
		this.valueExpr = valueExpr;
	}
	
	public String getFieldDisplayText() {
		return fieldDisplayText;
	}

	public void setFieldDisplayText(String fieldDisplayText) {
		this.fieldDisplayText = fieldDisplayText;
	}

	public String getValueDisplayText() {
		return valueDisplayText;
	}

	public void setValueDisplayText(String valueDisplayText) {
		this.valueDisplayText = valueDisplayText;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return saveToString();
	}
	
	/**
	 * Save this part as a String in a format that can later be loaded with loadFromString.
	 * 
	 * @return String externalisation of this part's attributes, separated by DELIMITER
	 */	
	public String saveToString() {
		// For example "a==1~a~==~1~a is 1~a~1". A null field is written as "null".
		return expression + DELIMITER + fieldExpr + DELIMITER + operator
				+ DELIMITER + valueExpr + DELIMITER + displayText + DELIMITER + fieldDisplayText
				+ DELIMITER + valueDisplayText;
	}

	/**
	 * Load this part from a String externalisation created with saveToString.
	 * 
	 * @param externalized External representation of the part as produced by saveToString()
	 */
	public void loadFromString(String externalized) {
		// Empty fields between delimiters are kept as empty strings. Missing
		// trailing tokens leave the current values unchanged.
		String[] tok = externalized.split(DELIMITER, -1);
		if (tok.length > 0) 
			expression = tok[0];
		if (tok.length > 1) 
			fieldExpr = tok[1];
		if (tok.length > 2) 
			operator = tok[2];
		if (tok.length > 3) 
			valueExpr = tok[3];
		if (tok.length > 4) 
			displayText = tok[4];
		if (tok.length > 5) 
			fieldDisplayText = tok[5];
		if (tok.length > 6) 
			valueDisplayText = tok[6];
	}	
}
