package com.talrero.caf.rules.impl.logicalOp;

/**
 * Constants for logical ops.
 * 
 */
public interface ICommonLogicalOps
{

    /**
     * ID for a not-null check.
     */
    public static final String NOT_NULL = "notNull";

    /**
     * ID for a not-empty check.
     */
    public static final String NOT_EMPTY = "notEmpty";

    /**
     * ID for a is-null check.
     */
    public static final String IS_NULL = "isNull";

    /**
     * ID for a is-empty check.
     */
    public static final String IS_EMPTY = "isEmpty";

    /**
     * ID for a and check.
     */
    public static final String AND = "and";

    /**
     * ID for a or check.
     */
    public static final String OR = "or";
    
    /**
     * ID for a not check.
     */
    public static final String NOT = "not";

    /**
     * ID for a semicolon separator.
     */
    public static final String SEMICOLON = "semicolon";

    /**
     * Parseable text for a not-null check.
     */
    public static final String[] NOT_NULL_TERMS = new String[]
    { NOT_NULL };

    /**
     * Parseable text for a not-empty check.
     */
    public static final String[] NOT_EMPTY_TERMS = new String[]
    { NOT_EMPTY };

    /**
     * Parseable text for a is-null check.
     */
    public static final String[] IS_NULL_TERMS = new String[]
    { IS_NULL };

    /**
     * Parseable text for a is-empty check.
     */
    public static final String[] IS_EMPTY_TERMS = new String[]
    { IS_EMPTY };

    /**
     * Parseable text for a and check.
     */
    public static final String[] AND_TERMS = new String[]
    { AND, "&&" };

    /**
     * Parseable text for a or check.
     */
    public static final String[] OR_TERMS = new String[]
    { OR, "||" };

    /**
     * Parseable text for a not check.
     */
    public static final String[] NOT_TERMS = new String[]
    { NOT, "!" };

    /**
     * Parseable text for a semicolon separator.
     */
    public static final String[] SEMICOLON_TERMS = new String[]
    { ";" };
}
