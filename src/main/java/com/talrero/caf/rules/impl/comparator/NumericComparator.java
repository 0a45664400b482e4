/*
 * Supplies numeric comparison for comparator terms. Validation runs the base checks, evaluates the
 * child terms and passes their values to NumericValidator. At compare time an inner evaluator
 * converts both operands to Double and calls compareNumbers. It matches only when the result
 * equals the evaluator's fixed value: 1 for greater-than and -1 for less-than.
 */
package com.talrero.caf.rules.impl.comparator;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.RuleValidationException;
import com.talrero.caf.rules.impl.numeric.NumericValidator;

/**
 * Base class for all Comparators that deal with numerics.
 */
public abstract class NumericComparator extends BaseComparator {
    //--------------------------------------------------------------
    protected NumericComparator(ITermDef termDef) {
        super(termDef);
    }

    //--------------------------------------------------------------
    protected void validateInternal(IRuleContext ctx) throws RuleException {
        super.validateInternal(ctx);

        // The children are evaluated here so that the validator checks the actual operand values
        // rather than the term definitions.
        Object[] children = evaluateChildren(ctx);

        NumericValidator.validateInternal(this, ctx, children);
    }

    //--------------------------------------------------------------
    // Base impl of IEvaluator
    //--------------------------------------------------------------
    protected class BaseEvaluator implements IEvaluator {
        private ITerm term;
        private int value;

        //------------------------------------------------------
        public BaseEvaluator(ITerm term, int value) {
            this.term = term;
            this.value = value;
        }

        //------------------------------------------------------
        // Compare the two values
        public boolean doCompare(Object left, Object right) throws RuleException {
            try {
                // If either is null, return false
                if (left == null || right == null) {
                    // A missing operand counts as a failed comparison, not an error, so rules on
                    // absent data simply evaluate to false.
                    return false;
                }

                // Convert them to the lowest common numeric denominator
                // which we have decided to be a double.
                left = ObjectUtil.convertToType(left, Double.class);
                // Both sides go to Double so that mixed types compare on one scale; for example an
                // Integer 5 and a Long 3 become 5.0 and 3.0.
                right = ObjectUtil.convertToType(right, Double.class);

                // now it should be a number
                if (!(left instanceof Number) || !(right instanceof Number)) {
                    // The conversion can return a non-Number, and that is reported against this
                    // term as a validation error.
                    throw new RuleValidationException(term, "POP.015.0003");
                }

                // now the actual compare code...
                Number sLeft = (Number) left;
                Number sRight = (Number) right;

                // Exact equality with the stored value decides the result. If compareNumbers
                // returns 1, a greater-than evaluator (value 1) gives true, while a less-than
                // evaluator (value -1) gives false.
                return (compareNumbers(sLeft, sRight) == value);
            } catch (Exception ce) {
                // Any exception raised above, including the validation error, is wrapped in a new
                // RuleException.
                throw new RuleException(ce);
            }
        }
    }

    //--------------------------------------------------------------
    // GreaterThenEvaluator
    //--------------------------------------------------------------
    protected class GreaterThenEvaluator extends BaseEvaluator implements IEvaluator {
        //----------------------------------------------------------------------
        public GreaterThenEvaluator(ITerm term) {
            super(term, 1);
        }
    }
    //--------------------------------------------------------------
    // Less ThenEvaluator
    //--------------------------------------------------------------
    protected class LessThenEvaluator extends BaseEvaluator implements IEvaluator {
        //----------------------------------------------------------------------
        public LessThenEvaluator(ITerm term) {
            super(term, -1);
        }
    }
}
