package com.talrero.caf.rules.impl.logicalOp;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTermFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of a logical SEMI COLON op. The results of the evaluation
 * of the terms will be put in an array.
 * 
 */
public class SemiColonLogicalOp extends BaseLogicalOp
{

    /**
     * Create a SEMI COLON op.
     *
     * @param termDef
     */
    public SemiColonLogicalOp(ITermDef termDef)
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
        // The boolean path is not used here, because evaluate is overridden to return an array
        // rather than calling evaluateBoolean.
        return false;
    }
    
    /**
     * {@inheritDoc}
     *
     * @see com.talrero.caf.rules.impl.logicalOp.BaseLogicalOp#evaluate(com.talrero.caf.rules.IRuleContext)
     */
    public Object evaluate(IRuleContext ruleContext) throws RuleException
    {
        // This repeats the base logging and release pattern, so the container term name is still
        // released when a child throws.
        boolean isLogging = ruleContext.getLogger().isDebugEnabled();
        try
        {
            if (isLogging)
            {
                ruleContext.getLogger().debug(
                        getContainerTermName()+" evaluating");
            }
            // Child results are collected in order and then flattened, so nested semicolon ops
            // become one array.
            List<Object> result = new ArrayList<Object>();
            for(int index = 0; index < m_terms.size(); index++)
            {
                Object termResult = m_terms.get(index).evaluate(ruleContext);
                // For example, children giving 1 and [2, [3]] produce [1, 2, 3].
                addResult(result, termResult);
            }
            Object[] arrayResult = result.toArray(new Object[result.size()]);
            if (isLogging)
            {
                ruleContext.getLogger().debug(
                        getContainerTermName()+" result=" + StringTools.toString(arrayResult));
            }
            return arrayResult;
        }
        finally
        {
            if (isLogging)
            {
                releaseContainerTermName();
            }
        }

    }

    /**
     * Because semicolon ops are nested, some results could be array, remove
     * the arrays so we have a flat list.
     * 
     */
    private void addResult(List<Object> result, Object object)
    {
        // Object arrays are flattened recursively, while primitive arrays and Collections are
        // added as single elements. Null elements are kept.
        if( object instanceof Object[] )
        {
            Object[] ar = (Object[]) object;
            for(int k=0;k<ar.length;k++)
            {
                addResult(result, ar[k]);
            }
        }
        else
        {
            result.add(object);
        }
    }

    /**
     * A ITermDef for a SEMI COLON logical op.
     *  
     */
    public static class SemiColonComparatorDef extends BaseLogicalOpDef
    {
        public SemiColonComparatorDef()
        {
            super(null, "semicolon.description", SEMICOLON, new BaseTermFactory(
                    SemiColonLogicalOp.class), SEMICOLON_TERMS);
        }
        public int getNumberOfRequiredChildTerms()
        {
            // This uses the same negative child count as OR.
            return ANY_NUMBER_OF_CHILDREN;
        }
    }

}
