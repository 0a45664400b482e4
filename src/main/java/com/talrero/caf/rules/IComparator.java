/*
 * Marks comparison terms as logical operators, adding no methods to ILogicalOp.
 */
package com.talrero.caf.rules;

public interface IComparator extends ILogicalOp {

}
