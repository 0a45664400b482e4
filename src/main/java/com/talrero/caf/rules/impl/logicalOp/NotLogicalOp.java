package com.talrero.caf.rules.impl.logicalOp;

import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTermFactory;

/**
 * An implementation of a logical NOT term that evaluates to the negation of
 * its first child term.
 * 
 */
public class NotLogicalOp extends BaseLogicalOp
{

    /**
     * Create a NOT op.
     *
     * @param termDef
     */
    public NotLogicalOp(ITermDef termDef)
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
        Object[] objs = evaluateChildren(ruleContext);
        // This reads objs[0] without a length or null check, so it depends on the single required
        // child being present. A null child value gives true, because null is seen as false.
        boolean isTrue = interpretBooleanFromObject(objs[0]);
        return !isTrue;
    }

    /**
     * A ITermDef for a NOT logical op.
     *  
     */
    public static class NotComparatorDef extends BaseLogicalOpDef
    {
        public NotComparatorDef()
        {
            super(null, "not.description", NOT, new BaseTermFactory(
                    NotLogicalOp.class), NOT_TERMS);
        }
        /**
         * {@inheritDoc}
         *
         * @see com.talrero.caf.rules.ITermDef#getNumberOfRequiredChildTerms()
         */
        public int getNumberOfRequiredChildTerms()
        {
            // Exactly one child term is required.
            return 1;
        }
    }

}
