package com.talrero.caf.rules;

/**
 * Describes one registrable term type: its identifier, how many children it needs and which
 * factory builds it.
 */
public interface ITermDef {

	/**
	 * Negative child counts are codes for open ranges; any value of zero or more is an exact
	 * required count.
	 */
	static public final int ANY_NUMBER_OF_CHILDREN = -4;
	static public final int ZERO_OR_ONE_NUMBER_OF_CHILDREN = -3;
	static public final int TWO_OR_MORE_NUMBER_OF_CHILDREN = -2;
	static public final int ONE_OR_MORE_NUMBER_OF_CHILDREN = -1;
	
	/**
	 * Identifier used as the key when looking the definition up in builder registries.
	 */
	public String getID();
	
	/**
	 * Human readable description of the term type.
	 */
	public String getDescription();
	
	/**
	 * Number of children objects that are required.
	 * @return
	 */
	public int getNumberOfRequiredChildTerms();

	/**
	 * Return the term factory required to create the term defined by this term def. This must not be null
	 * @return
	 */
	public ITermFactory getTermFactory();
	
	/**
	 * Return a list of phrases (not terms) that can be recognized for this term def for parsing -- or null if
	 * regex is the parse strategy. Use regex to 'recognize' recognizable (parseable) complex looking objects
	 * such as {address 1}.
	 * @return
	 */
	public String[] getParseableTerms();
}
