/*
 * Implements the "xor" and "^" term as a logical exclusive-or. When either operand is a Boolean,
 * evaluateInternal converts both to Boolean and returns their XOR. Otherwise it defers to
 * BaseNumericOperator.evaluateInternal, whose final call to evaluteNumbers always throws, so a
 * non-Boolean pair ends in a RuleException.
 */
package com.talrero.caf.rules.impl.numeric;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTermFactory;

public class XORNumericOperator extends BaseNumericOperator
{


    public XORNumericOperator(ITermDef parent)
    {
        super(parent);
    }

    protected Object evaluteNumbers(Number n1,Number n2) throws RuleException
    {
        // Reached only through the numeric fallback, so every numeric pair raises code
        // POP.015.0016.
        throw new RuleException("POP.015.0016");
    }

    protected Object evaluateInternal(IRuleContext ruleContext,Object[] children) throws RuleException
    {

    	// During validation the children array is overwritten in place with true and false, so the
    	// result is true and the real operands are neither converted nor checked.
    	if (ruleContext.getRuleContextPolicy().isCurrentlyValidating()){
    		children[0] = Boolean.valueOf(true);
    		children[1] = Boolean.valueOf(false);
    	}
    	
        Object lval = children[0];
        Object rval = children[1];

        try
        {
            // One Boolean side is enough. The other side is converted with ObjectUtil, and a
            // failed conversion or cast is wrapped in RuleException.
            if((lval instanceof Boolean) || (rval instanceof Boolean))
            {
                lval = ObjectUtil.convertToType(lval,Boolean.class);
                rval = ObjectUtil.convertToType(rval,Boolean.class);

                return ((Boolean)lval).booleanValue() ^
                       ((Boolean)rval).booleanValue();
            }
        } catch(Exception e) { throw new RuleException(e); }

        return super.evaluateInternal(ruleContext, children);
    }

    public static class XORNumericOperatorDef extends BaseNumericOperatorDef
    {
        public XORNumericOperatorDef()
        {
            super(null,"xor.description","xor",new BaseTermFactory(XORNumericOperator.class));
            m_parseableTerms = XOR_TERMS;
        }

    }

}
