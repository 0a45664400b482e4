/*
 * Provides the shared evaluation and validation for two-operand numeric rule terms. evaluate
 * evaluates both child terms and passes them to evaluateInternal, which coerces the pair to
 * Numbers and then calls the subclass's evaluteNumbers. validateInternal evaluates the children
 * and leaves the type check to NumericValidator. Subclasses may override evaluateInternal to
 * handle other types first and then call this one for the numeric case.
 */
package com.talrero.caf.rules.impl.numeric;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.rules.INumericOperator;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTerm;

public abstract class BaseNumericOperator extends BaseTerm
    implements INumericOperator
{

    /**
     * Called only once both operands are Numbers; each subclass supplies its own arithmetic and
     * result type.
     */
    protected abstract Object evaluteNumbers(Number n1,Number n2) throws RuleException;

    public BaseNumericOperator(ITermDef parent)
    {
        super(parent);
    }

    protected void validateInternal(IRuleContext ruleContext) throws RuleException 
    {
        Object[] children = evaluateChildren(ruleContext);
        NumericValidator.validateInternal(this,ruleContext,children);
    }


    public Object evaluate(IRuleContext ruleContext) throws RuleException 
    {

        boolean debugIsEnabled = ruleContext.getLogger().isDebugEnabled();

        try
        {
            if (debugIsEnabled)
            {
                ruleContext.getLogger().debug(getContainerTermName() + " evaluating");
            }
            Object[] children = evaluateChildren(ruleContext);
            Object answer = evaluateInternal(ruleContext,children);

            if (debugIsEnabled)
            {
                ruleContext.getLogger().debug(
                    getContainerTermName() + " result=" + StringTools.toString(answer));
            }

            return answer;
        }
        finally
        {
            // getContainerTermName is only called when debug is on, so the release is limited to
            // that case.
            if (debugIsEnabled)
            {
                releaseContainerTermName();
            }
        }
    }

    protected Object evaluateInternal(IRuleContext ruleContext,Object[] children) throws RuleException
    {

        // Assumes exactly two children, matching getNumberOfRequiredChildTerms in
        // BaseNumericOperatorDef.
        Object lval = children[0];
        Object rval = children[1];

        if(ruleContext.getRuleContextPolicy().isCurrentlyValidating() &&
           (NumericValidator.isBindingExpression(lval) || NumericValidator.isBindingExpression(rval)))
        {
        	return "0";
        }

        // A Number paired with a String converts the String to the Number's class, so 4 and "2"
        // both become Integers. Two Booleans become 1 and 0. Every other pair, including two
        // Numbers of any class, is converted to Double.
        try
        {
            // Convert lval and rval to Number if possible for computation.
            if( (lval instanceof Number) && (rval instanceof String))
                rval = ObjectUtil.convertToType(rval,lval.getClass());
            else
            if((lval instanceof String) && (rval instanceof Number))
                lval = ObjectUtil.convertToType(lval,rval.getClass());
            else
            if(lval instanceof Boolean && rval instanceof Boolean)
            {
                // Booleans map to 1 (true) or 0 (false)
                lval = (((Boolean)lval).equals(Boolean.TRUE)?(Object)1:(Object)0);
                // For example, true - false under subtract becomes 1 - 0 and yields 1.0.
                rval = (((Boolean)rval).equals(Boolean.TRUE)?(Object)1:(Object)0);
            } else {
                lval = ObjectUtil.convertToType(lval,Double.class);
                rval = ObjectUtil.convertToType(rval,Double.class);
            }

            // Verify both children are of type Number.
            if(!(lval instanceof Number) || !(rval instanceof Number))
            {
                // Reached when a conversion produces something non-numeric; NumericValidator uses
                // the same code POP.015.0003.
                throw new RuleException("POP.015.0003");
            }

            // All conditions look fine do the computation.
            Number n1 = (Number)lval;
            Number n2 = (Number)rval;

            return evaluteNumbers(n1,n2);

        } catch(Exception e) { 
        	// RuleExceptions pass through unchanged. Anything else, such as a conversion failure
        	// or an ArithmeticException from modulus by zero, is wrapped, so callers only ever see
        	// RuleException.
        	if (e instanceof RuleException)
        			throw (RuleException ) e;
        	throw new RuleException(e);
        }
    
    }



}
