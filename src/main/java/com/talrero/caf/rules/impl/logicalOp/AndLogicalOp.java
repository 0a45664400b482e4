package com.talrero.caf.rules.impl.logicalOp;

import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTermFactory;

/**
 * An implementation of a logical AND term that evaluates to true if all child
 * terms evaluate to true, but otherwise will return false.
 * 
 */
public class AndLogicalOp extends BaseLogicalOp
{

    /**
     * Create a AND op.
     *
     * @param termDef
     */
    public AndLogicalOp(ITermDef termDef)
    {
        super(termDef);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.talrero.caf.rules.impl.logicalOp.BaseLogicalOp#evaluateBoolean(com.talrero.caf.rules.IRuleContext)
     */
    @Override
    public boolean evaluateBoolean(IRuleContext ruleContext) throws RuleException
    {
        // Children are evaluated in order and the loop stops at the first false one, so later
        // terms are never evaluated once a false result is found. With no child terms the result
        // is true.
        for(int index = 0; index < m_terms.size(); index++)
        {
            Object obj = m_terms.get(index).evaluate(ruleContext);
            if( !interpretBooleanFromObject(obj) )
                return false;
        }
        return true;
    }

    /**
     * A ITermDef for a AND logical op.
     *  
     */
    public static class AndComparatorDef extends BaseLogicalOpDef
    {
        public AndComparatorDef()
        {
            super(null, "and.description", AND, new BaseTermFactory(
                    AndLogicalOp.class), AND_TERMS);
        }
        /**
         * {@inheritDoc}
         *
         * @see com.talrero.caf.rules.ITermDef#getNumberOfRequiredChildTerms()
         */
        public int getNumberOfRequiredChildTerms()
        {
            // Two child terms are required for an AND term to be valid.
            return 2;
        }
    }

}
