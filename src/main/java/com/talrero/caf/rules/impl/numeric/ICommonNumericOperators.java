/*
 * Holds the id of each numeric operator and, for each one, a word-and-symbol array. The matching
 * Def assigns that array to m_parseableTerms, so rules may use either form, such as "mult" or "*".
 * The ids equal those passed to the Def constructors.
 */
package com.talrero.caf.rules.impl.numeric;

public interface ICommonNumericOperators
{

    public static final String ADD      = "add";
    public static final String SUBTRACT = "subtract";
    public static final String MULTIPLY = "mult";
    public static final String DIVIDE   = "div";
    public static final String MODULUS  = "mod";
    public static final String XOR      = "xor";

    public static final String[] ADD_TERMS = new String[] {ADD,"+"};
    public static final String[] SUBTRACT_TERMS = new String[]{SUBTRACT,"-"};
    public static final String[] MULTIPLY_TERMS = new String[]{MULTIPLY,"*"};
    public static final String[] DIVIDE_TERMS = new String[]{DIVIDE,"/"};
    public static final String[] MODULUS_TERMS = new String[]{MODULUS,"%"};
    public static final String[] XOR_TERMS = new String[]{XOR,"^"};

}
