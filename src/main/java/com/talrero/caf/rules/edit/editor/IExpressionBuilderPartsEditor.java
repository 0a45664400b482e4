package com.talrero.caf.rules.edit.editor;

import java.util.List;

/**
 * A collection of {@link IExpressionPart} components.
 * 
 * 
 */
public interface IExpressionBuilderPartsEditor extends IExpressionBuilder {

	/**
	 * How parts of a parts editor are joined into one expression; each constant carries the
	 * operator text placed between parts.
	 */
	enum JoinType {
		AND("&&"), OR("||"), XOR("^"), SEMICOLON(";");

		private String operator;

		private JoinType(final String operator) {
			this.operator = operator;
		}

		public String getOperator() {
			return operator;
		}

	}

	/**
	 * Return parts in a editor
	 */
	List<IExpressionPart> getParts();

	/**
	 * Set parts in a editor It is possible to use {@link Collections#checkedCollection(Collection, Class)} method to ensure type safety of the list
	 */
	void setParts(List<IExpressionPart> parts);

	/**
	 * return join type for a collection of parts
	 */
	JoinType getJoinType();

	/**
	 * Set join type for a collection of parts
	 */
	void setJoinType(JoinType joinType);

	/**
	 * @return true if parts are really used to construct expression text. If false - expression text stored in {@link #setRawExpressionText(String)}/{@link #getRawExpressionText()} is used instead
	 */
	boolean isUseParts();

	/**
	 * When false, parts are ignored and the raw expression text is used instead.
	 */
	void setUseParts(boolean useParts);

	/** Used by builder to get raw expression if parts are not used. */
	String getRawExpressionText();

	/**
	 * This is (temporary) hack to allow editors to set/query raw expressions directly By the way - it is invoked *BEFORE* editor is opened
	 */
	void setRawExpressionText(String expressionText);

	/**
	 * Creates a new part and adds it to this editor, returning it for the caller to fill in.
	 */
	IExpressionPart addPart();

}
