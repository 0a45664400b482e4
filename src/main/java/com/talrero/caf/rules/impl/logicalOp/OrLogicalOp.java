package com.talrero.caf.rules.impl.logicalOp;

import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTermFactory;

/**
 * An implementation of a logical OR term that evaluates to true if any child
 * term evaluate to true, but otherwise will return false.
 * 
 */
public class OrLogicalOp extends BaseLogicalOp
{
    
    /**
     * Create a OR op.
     *
     * @param termDef
     */
    public OrLogicalOp(ITermDef termDef)
    {
        super(termDef);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.talrero.caf.rules.impl.logicalOp.BaseLogicalOp#evaluateBoolean(com.talrero.caf.rules.IRuleContext)
     */
    public boolean evaluateBoolean(IRuleContext ruleContext) throws RuleException
    {
        // The loop stops at the first true child, so later terms are not evaluated. With no
        // children the result is false.
        for(int index = 0; index < m_terms.size(); index++)
        {
            Object obj = m_terms.get(index).evaluate(ruleContext);
            if( interpretBooleanFromObject(obj) )
                return true;
        }
        return false;
    }

    /**
     * A ITermDef for a OR logical op.
     *  
     */
    public static class OrComparatorDef extends BaseLogicalOpDef
    {
        public OrComparatorDef()
        {
            super(null, "or.description", OR, new BaseTermFactory(
                    OrLogicalOp.class), OR_TERMS);
        }
        public int getNumberOfRequiredChildTerms()
        {
            // This returns the same negative value as the semicolon def. Its meaning is decided by
            // the caller of getNumberOfRequiredChildTerms.
            return ANY_NUMBER_OF_CHILDREN;
        }
    }

}
