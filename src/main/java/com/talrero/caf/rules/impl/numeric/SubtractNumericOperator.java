package com.talrero.caf.rules.impl.numeric;

import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTermFactory;

public class SubtractNumericOperator extends BaseNumericOperator
{

    public SubtractNumericOperator(ITermDef parent)
    {
        super(parent);
    }

    protected Object evaluteNumbers(Number n1,Number n2) throws RuleException
    {
        // The result is left minus right, as a Double.
        return new Double(n1.doubleValue() - n2.doubleValue());
    }

    public static class SubtractNumericOperatorDef extends BaseNumericOperatorDef
    {
        public SubtractNumericOperatorDef()
        {
            super(null,"subtract.description","subtract",new BaseTermFactory(SubtractNumericOperator.class));
            m_parseableTerms = SUBTRACT_TERMS;
        }

    }


}
