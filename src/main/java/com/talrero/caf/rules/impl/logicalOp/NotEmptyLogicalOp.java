package com.talrero.caf.rules.impl.logicalOp;

import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTermFactory;

/**
 * A logical operator that will return true if its child is neither null nor empty.
 *  
 */
public class NotEmptyLogicalOp extends IsEmptyLogicalOp
{
    /**
     * Create a NotEmptyLogicalOp with a term.
     * 
     * @param termDef
     */
    public NotEmptyLogicalOp(ITermDef termDef)
    {
        super(termDef);
    }
    
    /**
     * {@inheritDoc}
     *
     * @see com.talrero.caf.rules.impl.logicalOp.IsEmptyLogicalOp#evaluateBoolean(com.talrero.caf.rules.IRuleContext)
     */
    public boolean evaluateBoolean(IRuleContext ruleContext)
    throws RuleException
    {
        // This negates every IsEmpty outcome, including the missing-children case, so no children
        // gives false.
        return !super.evaluateBoolean(ruleContext);
    }
    
    /**
     * A ITermDef for a not-empty logical op.
     *  
     */
    public static class NotEmptyComparatorDef extends IsEmptyComparatorDef
    {
        /**
         * Create NotEmpty Def.
         */
        public NotEmptyComparatorDef()
        {
            super(null, "notEmpty.description", NOT_EMPTY, new BaseTermFactory(
                    NotEmptyLogicalOp.class), NOT_EMPTY_TERMS);
        }
    }
}
