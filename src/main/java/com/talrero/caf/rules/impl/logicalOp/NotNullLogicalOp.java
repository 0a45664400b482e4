package com.talrero.caf.rules.impl.logicalOp;

import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTermFactory;

/**
 * A logical operator that will return true if its child is not null.
 *  
 */
public class NotNullLogicalOp extends IsNullLogicalOp
{
    /**
     * Create a NotNullLogicalOp with a term.
     * 
     * @param termDef
     */
    public NotNullLogicalOp(ITermDef termDef)
    {
        super(termDef);
    }
    
    /**
     * {@inheritDoc}
     *
     * @see com.talrero.caf.rules.impl.logicalOp.IsNullLogicalOp#evaluateBoolean(com.talrero.caf.rules.IRuleContext)
     */
    public boolean evaluateBoolean(IRuleContext ruleContext)
    throws RuleException
    {
        // This is a plain negation of IsNull, so no child results gives false.
        return !super.evaluateBoolean(ruleContext);
    }
    
    /**
     * A ITermDef for a not-null logical op.
     *  
     */
    public static class NotNullComparatorDef extends IsNullComparatorDef
    {
        /**
         * Create NotNull Def.
         */
        public NotNullComparatorDef()
        {
            super(null, "notNull.description", NOT_NULL, new BaseTermFactory(
                    NotNullLogicalOp.class), NOT_NULL_TERMS);
        }
    }
}
