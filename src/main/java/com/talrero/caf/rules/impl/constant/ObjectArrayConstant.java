package com.talrero.caf.rules.impl.constant;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.rules.IConstant;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.RuleValidationException;

/**
 * A special type of constant that acts like a container term.  It evaluates to the values of
 * its child constants.  Its constant is a separator, which is by default a ","  (COMMA).
 */
public class ObjectArrayConstant extends BaseConstant {
    //--------------------------------------------------------------
    public ObjectArrayConstant(ITermDef termDef) {
        super(termDef);
    }

    //--------------------------------------------------------------------------
    protected Class<?> getExpectedType() {
        return Object[].class;
    }

    //------------------------------------------------------------------------
    // evaluate the child terms
    public Object evaluate(IRuleContext context) throws RuleException {
        boolean log = context.getLogger().isDebugEnabled();
        try {
            if (log) {
                context.getLogger().debug(getContainerTermName() + " evaluating");
            }
            // The result is the evaluated children, not the separator constant.
            Object result = super.evaluateChildren(context);
            if (log) {
                context.getLogger().debug(getContainerTermName() + " result=" + StringTools.toString(result));
            }
            return result;
        } finally {
            if (log) {
                // Runs only when the name was fetched for logging, pairing with
                // getContainerTermName.
                releaseContainerTermName();
            }
        }
    }

    //-----------------------------------------------------------------------
    /**
     * Specify the separator.  A "," is stored as is; anything else is
     * converted to the expected type.
     *
     * @param constant Constant to use
     */
    public void setConstant(Object constant) throws RuleException {
        if (",".equals(constant)) {
            // A comma bypasses conversion to Object[]; any other value goes through the base
            // conversion and null check.
            m_constant = constant;
        } else {
            super.setConstant(constant);
        }
    }

    //-----------------------------------------------------------------------
    /**
     * Return the constant which is the default ","  COMMA
     */
    public Object getConstant() throws RuleException {
        // A separator that was never set reads as ",".
        return (super.getConstant() != null ? super.getConstant() : ",");
    }

    //--------------------------------------------------------------
    /**
     * Override so we can verify we have terms inside
     */
    protected void validateInternal(IRuleContext ctx) throws RuleException {
        // Unlike the base class, this checks for child terms rather than a set constant, so an
        // array with no separator still passes.
        if (m_terms == null || m_terms.isEmpty()) {
            throw new RuleValidationException(this, "POP.015.0001", new Object[] { getDisplayName() });
        }
    }

    //----------------------------------------------------------------------------------------
    /**
     * We can only add another Constant - you can nest object array constants !!
     * @param child Term they are trying to add
     * @return true if it is another constant
     */
    @Override
    public boolean canAdd(ITerm child) throws RuleException {
        // Any IConstant is accepted, including nested object arrays.
        return (child instanceof IConstant);
    }

    //-------------------------------------------------------------------
    // Term Definition
    //-------------------------------------------------------------------
    public static class ObjectArrayDef extends BaseConstantDef {
        // ---------------------------------------------------------------------
        public ObjectArrayDef() {
            super(null,
                  "objectarray.description",
                  OBJECTARRAY,
                  new BaseConstantTermFactory(ObjectArrayConstant.class));
        }

        // ------------------------------------------------------------------------
        /**
         * Special value marking this term as a container
         */
        public int getNumberOfRequiredChildTerms() {
            // The negative value marks the term as a container rather than giving a child count.
            return ANY_NUMBER_OF_CHILDREN;
        }
    }
}
