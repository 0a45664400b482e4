package com.talrero.caf.rules.impl.logicalOp;

import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.ITermFactory;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTermFactory;

import java.util.ResourceBundle;

/**
 * A logical operator that will return true if its child is equal to null.
 *  
 */
public class IsNullLogicalOp extends BaseLogicalOp
{
    /**
     * Create a IsNullLogicalOp with a term.
     * 
     * @param termDef
     */
    public IsNullLogicalOp(ITermDef termDef)
    {
        super(termDef);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.talrero.caf.rules.impl.logicalOp.BaseLogicalOp#evaluateBoolean(com.talrero.caf.rules.IRuleContext)
     */
    public boolean evaluateBoolean(IRuleContext ruleContext)
            throws RuleException
    {
        Object[] values = evaluateChildren(ruleContext);
        // With no child results this returns true, so NotNull will return false in that case.
        if (values == null || values.length < 1) { return true; }
        // Only the first child's value is tested; any extra child results are ignored.
        Object obj = values[0];
        return obj == null;
    }
    
    
    /**
     * A ITermDef for an is-null logical op.
     *  
     */
    public static class IsNullComparatorDef extends BaseLogicalOpDef
    {
        /**
         * Create IsNull Def.
         */
        public IsNullComparatorDef()
        {
            super(null, "isNull.description", IS_NULL, new BaseTermFactory(
                    IsNullLogicalOp.class), IS_NULL_TERMS);
        }

        /**
         * Construct an IsNullComparatorDef for subclasses.
         *
         * @param resourceBundle
         * @param descriptionResourceKey
         * @param id
         * @param termFactory
         * @param parseableText
         */
        protected IsNullComparatorDef(Class<? extends ResourceBundle> resourceBundle,
                String descriptionResourceKey, String id, ITermFactory termFactory,
                String[] parseableText)
        {
            super(resourceBundle, descriptionResourceKey, id, termFactory, parseableText);
        }

        /**
         * {@inheritDoc}
         *
         * @see com.talrero.caf.rules.ITermDef#getNumberOfRequiredChildTerms()
         */
        public int getNumberOfRequiredChildTerms()
        {
            return 1;
        }
    }
}
