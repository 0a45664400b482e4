/*
 * Implements the "mult" and "*" term by multiplying the two coerced operands as doubles; the
 * nested Def registers both names.
 */
package com.talrero.caf.rules.impl.numeric;

import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTermFactory;

public class MultiplyNumericOperator extends BaseNumericOperator
{


    public MultiplyNumericOperator(ITermDef parent)
    {
        super(parent);
    }

    protected Object evaluteNumbers(Number n1,Number n2) throws RuleException
    {
        // The result is always a Double: "3" * 4 has "3" converted to Integer 3 by the base class
        // and returns 12.0.
        return new Double(n1.doubleValue() * n2.doubleValue());
    }

    public static class MultiplyNumericOperatorDef extends BaseNumericOperatorDef
    {
        public MultiplyNumericOperatorDef()
        {
            super(null,"multiply.description","mult",new BaseTermFactory(MultiplyNumericOperator.class));
            m_parseableTerms = MULTIPLY_TERMS;
        }

    }



}
