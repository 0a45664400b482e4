/*
 * Implements the "mod" and "%" term as a remainder on the long values of the two coerced operands;
 * the nested Def registers both names.
 */
package com.talrero.caf.rules.impl.numeric;

import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTermFactory;

public class ModulusNumericOperator extends BaseNumericOperator
{

    public ModulusNumericOperator(ITermDef parent)
    {
        super(parent);
    }

    protected Object evaluteNumbers(Number n1,Number n2) throws RuleException
    {
        // Fractions are dropped first, so 7.9 % 3 becomes 7 % 3 = 1, returned as a Long. A zero
        // divisor throws ArithmeticException, which the base class wraps in RuleException.
        return n1.longValue() % n2.longValue();
    }

    public static class ModulusNumericOperatorDef extends BaseNumericOperatorDef
    {
        public ModulusNumericOperatorDef()
        {
            super(null,"modulus.description","mod",new BaseTermFactory(ModulusNumericOperator.class));
            m_parseableTerms = MODULUS_TERMS;
        }

    }


}
