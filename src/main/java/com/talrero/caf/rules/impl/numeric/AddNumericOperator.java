/*
 * Implements the rule term for "add" and "+", which overrides the shared numeric evaluation so
 * that + can also append and join. evaluate evaluates both children and then acts on the left
 * value. A Collection or array on the left gets the right value appended, a null left returns the
 * right value, and two Strings are joined. Any other pair goes to
 * BaseNumericOperator.evaluateInternal, which coerces both values to Numbers and calls
 * evaluteNumbers. The nested Def registers the term under both its word and its symbol.
 */
package com.talrero.caf.rules.impl.numeric;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTermFactory;

import java.lang.reflect.Array;
import java.util.Collection;

public class AddNumericOperator extends BaseNumericOperator
{

	public AddNumericOperator(ITermDef parent)
    {
        super(parent);
    }

    /**
     * Receives operands the base class has already coerced and always returns a Double, so 2 + 3
     * gives 5.0 even when both inputs are Integers.
     */
    protected Object evaluteNumbers(Number n1,Number n2) throws RuleException
    {
        return new Double(n1.doubleValue() + n2.doubleValue());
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
            Object[] children = evaluateChildren(ruleContext, false);

            Object lval = children[0];
            Object rval = children[1];

            // While validating, unresolved "#{" binding text can't be converted, so the string "0"
            // is returned without touching either operand.
            if(ruleContext.getRuleContextPolicy().isCurrentlyValidating() &&
               (NumericValidator.isBindingExpression(lval) || NumericValidator.isBindingExpression(rval)))
            {
            	return "0";
            }
            
            
            // If the lval is a collection or an array
            // add the rval to it since + is a special con-cat operator
            Object answer = null;
            // The left collection itself is changed and returned, so the caller's collection grows
            // by one element; a null right value is not added.
            if(lval instanceof Collection)
            {
                // add the right element to the collection
                if(rval != null)
                {
                    ((Collection)lval).add(rval);
                }
                answer = lval;
            }
            else
            if(lval != null && lval.getClass().isArray())
            {
                if(rval != null)
                {
                    // append this to the array.
                    int len = Array.getLength(lval);
                    // Arrays can't grow, so a copy one slot longer is built with the same
                    // component type. Array.set throws IllegalArgumentException when rval doesn't
                    // fit that type, for example a String into an int[].
                    Object newArray = Array.newInstance(lval.getClass().getComponentType(),len+1);
                    System.arraycopy(lval,0,newArray,0,len);
                    Array.set(newArray,len,rval);
                    answer = newArray;
                }
                else
                    answer = lval;
            }
            else
            if(lval == null)
            {
                // This returns before the result debug line, so null + x logs no result.
                return rval;
            }
            else
            if((lval instanceof String) && (rval instanceof String))
            {
                answer = StringTools.concat(lval.toString(),rval.toString());
            }
            else
            {
                // Every other pair, including a Number with a String, gets the base class
                // coercion.
                answer = super.evaluateInternal(ruleContext,children);
            }

            if (debugIsEnabled)
            {
                ruleContext.getLogger().debug(
                    getContainerTermName() + " result=" + StringTools.toString(answer));
            }

            return answer;
        }
        finally
        {
            // getContainerTermName is only called inside debug branches, so its release sits under
            // the same test.
            if (debugIsEnabled)
            {
                releaseContainerTermName();
            }
        }
    }

    public static class AddNumericOperatorDef extends BaseNumericOperatorDef
    {
        public AddNumericOperatorDef()
        {
            super(null,"add.description","add",new BaseTermFactory(AddNumericOperator.class));
            // Replaces the single-id array set by the base constructor, so both "add" and "+" are
            // parseable.
            m_parseableTerms = ADD_TERMS;
        }

    }



}
