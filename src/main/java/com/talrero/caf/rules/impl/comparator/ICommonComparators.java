/*
 * Term ids and parse aliases for the comparators. Each alias array starts with the id and adds a
 * short form and a symbol; comparators without an array here parse only their id, as
 * BaseComparatorDef sets by default.
 */
package com.talrero.caf.rules.impl.comparator;

public interface ICommonComparators
{
  public final static String EQUALS = "equals"; //$NON-NLS-1$
  public final static String NOT_EQUALS = "notEquals"; //$NON-NLS-1$
  public final static String GREATER_THEN = "greaterThen"; //$NON-NLS-1$
  public final static String GREATER_THEN_EQUALS = "greaterThenEquals"; //$NON-NLS-1$
  public final static String LESS_THEN = "lessThen"; //$NON-NLS-1$
  public final static String LESS_THEN_EQUALS = "lessThenEquals"; //$NON-NLS-1$
  public final static String CONTAINS = "contains"; //$NON-NLS-1$
  public final static String DOES_NOT_CONTAIN = "doesNotContain"; //$NON-NLS-1$
  public final static String MATCHES = "matches"; //$NON-NLS-1$
  public final static String STARTS_WITH = "startsWith"; //$NON-NLS-1$
  public final static String DOES_NOT_START_WITH = "doesNotStartWith"; //$NON-NLS-1$
  public final static String ENDS_WITH = "endsWith"; //$NON-NLS-1$
  public final static String DOES_NOT_END_WITH = "doesNotEndWith"; //$NON-NLS-1$
  /**
   * The assignment id is "assign", not the constant's name.
   */
  public final static String ASSIGNMENT = "assign"; //$NON-NLS-1$

  /**
   * The symbol aliases let rules be written as expressions such as a == b.
   */
  public static final String[] EQUALS_TERMS = { EQUALS, "eq", "==" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

  public static final String[] NOT_EQUALS_TERMS = { NOT_EQUALS, "neq", "!=" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

  public static final String[] GREATER_THEN_TERMS = { GREATER_THEN, "gt", ">" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

  public static final String[] GREATER_THEN_EQUALS_TERMS = { GREATER_THEN_EQUALS, "gte", ">=" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

  public static final String[] LESS_THEN_TERMS = { LESS_THEN, "lt", "<" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

  public static final String[] LESS_THEN_EQUALS_TERMS = { LESS_THEN_EQUALS, "lte", "<=" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

  /**
   * Assignment uses a single "=" and equality a double "==", so the two symbols stay distinct when
   * parsing.
   */
  public static final String[] ASSIGNMENT_TERMS = { ASSIGNMENT, "=" }; //$NON-NLS-1$ //$NON-NLS-2$
}
