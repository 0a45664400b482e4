/*
 * Implements the "div" and "/" term by dividing the two coerced operands as doubles; the nested
 * Def registers both names.
 */
package com.talrero.caf.rules.impl.numeric;

import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTermFactory;

public class DivideNumericOperator extends BaseNumericOperator
{

    public DivideNumericOperator(ITermDef parent)
    {
        super(parent);
    }

    /**
     * Double division lets a zero divisor produce Infinity or NaN instead of an exception, so 1 /
     * 0 gives Infinity and 0 / 0 gives NaN.
     */
    protected Object evaluteNumbers(Number n1,Number n2) throws RuleException
    {
        // Don't handle divides by zero
        return new Double(n1.doubleValue() / n2.doubleValue());
    }

    public static class DivideNumericOperatorDef extends BaseNumericOperatorDef
    {
        public DivideNumericOperatorDef()
        {
            super(null,"divide.description","div",new BaseTermFactory(DivideNumericOperator.class));
            m_parseableTerms = DIVIDE_TERMS;
        }

    }

}
