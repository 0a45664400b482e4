/*
 * Holds a rule constant converted to the type each subclass expects. setConstant converts its
 * input and rejects a null result. evaluate returns the stored value unless variable lookup is
 * enabled; then a context variable wins, or else a non-empty default that is not the text "null".
 * While validating, a result equal to the stored constant is replaced by "0". validateInternal
 * fails when no constant has been set.
 */
package com.talrero.caf.rules.impl.constant;

import com.talrero.caf.common.CommonException;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.rules.IConstant;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.RuleValidationException;
import com.talrero.caf.rules.impl.BaseTerm;

/**
 * Base class for all constants.
 */
public abstract class BaseConstant extends BaseTerm implements IConstant {
    //--------------------------------------------------------------
    // Object that this constant represents
    //--------------------------------------------------------------
    protected Object m_constant;

    //--------------------------------------------------------------------------
    // Return the java type that this expects to hold.  If something
    // different is given to setConstant, it tries to convert it to
    // the expected type
    //--------------------------------------------------------------------------
    abstract protected Class<?> getExpectedType();

    //--------------------------------------------------------------------------
    // CONSTRUCTORS
    //--------------------------------------------------------------------------
    protected BaseConstant(ITermDef termDef) {
        super(termDef);
    }


    //------------------------------------------------------------------------
    public Object getConstant() throws RuleException {
        return m_constant;
    }

    //------------------------------------------------------------------------
    public void setConstant(Object o) throws RuleException {
        try {
            // The subclass decides the target type, for example Integer for an int constant; a
            // failed conversion is rethrown as a RuleException.
            o = ObjectUtil.convertToType(o, this.getExpectedType());
        } catch (CommonException ce) {
            throw new RuleException(ce);
        }

        // A null input, or a conversion that yields null, is rejected, so this method never stores
        // null.
        if(o == null) {
            throw new RuleValidationException(this, "POP.015.0001", new Object[] { this.getDisplayName() });
        }

        m_constant = o;
    }

    //------------------------------------------------------------------------
    @Override
    public Object evaluate(IRuleContext ctx) throws RuleException {
        Object ret = m_constant;

        if (getVariableInfo().isEnabled()) {
            // The context variable is looked up by the configured variable name and takes priority
            // over the stored constant.
            Object variable = ctx.getVariable(getVariableInfo().getName());
            if (variable != null) {
                // the variable exists
                ret = variable;
            } else {
                // the variable doesn't exist, so use its default if one is set
                String defaultValue = getVariableInfo().getDefaultValue();
                // The default is used only when it is non-empty and is not the literal text
                // "null". It is returned as the raw string, without conversion to the expected
                // type.
                if (!StringTools.isEmpty(defaultValue) && !"null".equals(defaultValue)) {
                    ret = defaultValue;
                }
            }
        }

        // When validation finds the value unchanged from the stored constant, this swaps in a
        // placeholder so that later steps fall back on their defaults.
        if (ctx.getRuleContextPolicy().isCurrentlyValidating() && m_constant.equals(ret)) {
            ret = "0"; // just set to something so it can fall back on use defaults
        }

        if (ctx.getLogger().isDebugEnabled()) {
            ctx.getLogger().debug(getTermName() + "=" + ret);
        }
        return ret;
    }

    //------------------------------------------------------------------------
    public boolean supportsVariables() {
        // Every constant allows a variable to override its value, which the lookup in evaluate
        // relies on.
        return true;
    }

    //--------------------------------------------------------------
    protected void validateInternal(IRuleContext ctx) throws RuleException {
        // An unset constant fails validation, with the term's display name as the message
        // argument.
        if(m_constant == null) {
            throw new RuleValidationException(this, "POP.015.0001", new Object[] { this.getDisplayName() });
        }
    }
}
