package com.talrero.caf.rules.impl.logicalOp;

import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.ITermFactory;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTermFactory;

import java.util.Collection;
import java.util.ResourceBundle;

/**
 * A logical operator that will return true if its child is null or empty.
 *  
 */
public class IsEmptyLogicalOp extends BaseLogicalOp
{
    /**
     * Create a IsEmptyLogicalOp with a term.
     * 
     * @param termDef
     */
    public IsEmptyLogicalOp(ITermDef termDef)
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
        // A missing child result, or no children at all, counts as empty.
        if (values == null || values.length < 1) { return true; }
        
        // Only the first child is checked; any further child results are ignored.
        Object obj = values[0];
        // An empty Collection, an empty object array or a zero-length String counts as empty. Any
        // other non-null value, including a primitive array, counts as not empty.
        if( obj instanceof Collection )
        {
            return ((Collection<?>)obj).size()==0;
        }
        if( obj instanceof Object[] )
        {
            return ((Object[])obj).length == 0;
        }
        if( obj instanceof String )
        {
            return ((String)obj).length()==0;
        }
        return obj == null;
    }
    
    
    /**
     * A ITermDef for an is-empty logical op.
     *  
     */
    public static class IsEmptyComparatorDef extends BaseLogicalOpDef
    {
        /**
         * Create IsEmpty Def.
         */
        public IsEmptyComparatorDef()
        {
            super(null, "isEmpty.description", IS_EMPTY, new BaseTermFactory(
                    IsEmptyLogicalOp.class), IS_EMPTY_TERMS);
        }

        /**
         * Construct an IsEmptyComparatorDef for subclasses.
         *
         * @param resourceBundle
         * @param descriptionResourceKey
         * @param id
         * @param termFactory
         * @param parseableText
         */
        protected IsEmptyComparatorDef(Class<? extends ResourceBundle> resourceBundle,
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
