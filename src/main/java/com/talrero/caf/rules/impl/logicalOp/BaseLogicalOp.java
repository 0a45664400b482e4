package com.talrero.caf.rules.impl.logicalOp;

import com.talrero.caf.common.CommonException;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.rules.ILogicalOp;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTerm;

/**
 * A base implementation for all logical operators.
 * 
 */
public abstract class BaseLogicalOp extends BaseTerm implements ILogicalOp
{
    /**
     * Create a base logical op with the given term.
     * 
     * @param termDef
     */
    public BaseLogicalOp(ITermDef termDef)
    {
        super(termDef);
    }
    
    /**
     * {@inheritDoc}
     *
     * @see com.talrero.caf.rules.IEvaluable#evaluate(com.talrero.caf.rules.IRuleContext)
     */
    public Object evaluate(IRuleContext ruleContext) throws RuleException
    {
        // The debug flag is read once, so the same check decides both the log calls and whether
        // the container term name is released.
        boolean isLogging = ruleContext.getLogger().isDebugEnabled();
        try
        {
            if (isLogging)
            {
                ruleContext.getLogger().debug(
                        getContainerTermName()+" evaluating");
            }
            boolean result = evaluateBoolean(ruleContext);
            if (isLogging)
            {
                ruleContext.getLogger().debug(
                        getContainerTermName()+" result=" + result);
            }
            // The boolean is boxed because evaluate returns Object for every term.
            return Boolean.valueOf(result);
        }
        finally
        {
            if (isLogging)
            {
                // The release runs only when logging was enabled, matching the calls to
                // getContainerTermName made under the same flag, and it runs even when evaluation
                // throws.
                releaseContainerTermName();
            }
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.talrero.caf.rules.impl.BaseTerm#validateInternal(com.talrero.caf.rules.IRuleContext)
     */
    protected void validateInternal(IRuleContext ruleContext)
            throws RuleException
    {
        // by default, just use the base validation
    }

    /**
     * Given an evaluated object, interpret its boolean value.
     *
     */
    protected boolean interpretBooleanFromObject(Object obj) throws RuleException
    {
        // a null object is seen as a false boolean value
        if( obj == null )
            return false;

        // try to convert the object into a boolean
        try
        {
            // A conversion failure is rethrown as a RuleException, so callers only need to handle
            // rule errors.
            obj = ObjectUtil.convertToType(obj, Boolean.class);

        }
        catch (CommonException e)
        {
           throw new RuleException(e);
        }
        
        // catch a converted null object
        if( obj == null )
            return true;

        // anything non-boolean is seen as "true"
        if( !(obj instanceof Boolean) )
            return true;
        
        // Only a real Boolean can produce false here; any other non-null object counts as true.
        return ((Boolean)obj).booleanValue();
    }

}
