/*
 * Checks, at validation time, that a numeric operator's two evaluated children can be combined.
 * validateInternal skips the check when either side is a "#{" binding expression. Otherwise it
 * applies the same Number/String conversion as BaseNumericOperator.evaluateInternal and accepts
 * the pair if both are Numbers or both are Comparable. The operators also use isBindingExpression
 * to skip computing during validation.
 */
package com.talrero.caf.rules.impl.numeric;

import com.talrero.caf.common.CommonException;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.RuleValidationException;

public class NumericValidator
{

    public static void validateInternal(ITerm term, IRuleContext ruleContext,
                                    Object[] children) throws RuleException
    {
        Object lval = children[0];
        Object rval = children[1];
        if(!isBindingExpression(lval) && !isBindingExpression(rval))
        {
            try
            {
                // Convert lval and rval to Number if possible for computation.
                if( (lval instanceof Number) && (rval instanceof String))
                    rval = ObjectUtil.convertToType(rval,lval.getClass());
                else
                if((lval instanceof String) && (rval instanceof Number))
                    lval = ObjectUtil.convertToType(lval,rval.getClass());
            } catch(CommonException e) { throw new RuleException(e); }

            // Verify both children are of type Number or both are Comparable
            if((	  (lval instanceof Number) && (rval instanceof Number)	) ||
			   (	 (lval instanceof Comparable) && (rval instanceof Comparable)	)
	          )
            {
            	// Strings, Booleans and Numbers are all Comparable, so any pair of them passes,
            	// for example "abc" with true; null on either side fails both tests.
            	return;
            }
            
            // Evaluation throws a plain RuleException with this code; validation raises
            // RuleValidationException, which also carries the term.
            throw new RuleValidationException(
				term,"POP.015.0003"
			);        	
        }
    }

    public static boolean isBindingExpression(Object expression)
    {
        if(expression instanceof String)
        {
            String expr = (String)expression;
            if(expr != null && expr.length() > 3)
            {
            	// The string needs more than three characters, so "#{x}" qualifies but "#{}" does
            	// not; non-Strings and null return false.
            	return expr.startsWith("#{");
            }
        }
        return false;
    }
    

}
