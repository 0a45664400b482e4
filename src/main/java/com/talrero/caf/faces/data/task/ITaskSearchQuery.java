/*
 * Holds the string tokens used to build task search queries: comparison and set operators, null
 * and empty tests, the two clause joiners and the sort directions. It declares no methods of its
 * own and extends ITaskConstants and the empty ITaskSearchQueryBase, so an implementer sees both
 * sets of constants.
 */
package com.talrero.caf.faces.data.task;

public interface ITaskSearchQuery extends ITaskConstants, ITaskSearchQueryBase
{ 

	//////////////////////////////////////////////////////////////////
	// Operators
	//////////////////////////////////////////////////////////////////

	public static final String OPERATOR_EQUALS = "=";
	public static final String OPERATOR_NOT_EQUALS = "<>";
    public static final String OPERATOR_LESS = "<";
    public static final String OPERATOR_MORE = ">";
    public static final String OPERATOR_EQUALS_OR_MORE = ">=";
    public static final String OPERATOR_EQUALS_OR_LESS = "<=";
	public static final String OPERATOR_IN = "in";
	public static final String OPERATOR_NOT_IN = "not in";
	public static final String OPERATOR_BETWEEN = "between";
	public static final String OPERATOR_LIKE = "like";
	public static final String OPERATOR_NOT_LIKE = "not like";
	public static final String OPERATOR_CONTAINS = "contains";
	public static final String OPERATOR_IS_NULL = "is null";
	public static final String OPERATOR_IS_NOT_NULL = "is not null";
	public static final String OPERATOR_IS_EMPTY = "is empty";
	public static final String OPERATOR_IS_NOT_EMPTY = "is not empty";
	
	/**
	 * AND and OR carry a space on each side so they can go straight between two conditions; the
	 * other operators have no leading or trailing spaces.
	 */
	public static final String OPERATOR_AND = " AND ";
	public static final String OPERATOR_OR = " OR ";
	
	//////////////////////////////////////////////////////////////////
	// Sort Order
	//////////////////////////////////////////////////////////////////

	public static final String SORT_ORDER_ASCENDING = "asc";
	public static final String SORT_ORDER_DESCENDING = "desc";
}
