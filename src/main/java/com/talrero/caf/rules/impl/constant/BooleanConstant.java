package com.talrero.caf.rules.impl.constant;

import com.talrero.caf.rules.ITermDef;

/**
 * Represents a Boolean constant.  The constant type is java.lang.Boolean.
 * If an object is passed into setConstant, it is converted to Boolean
 */
public class BooleanConstant extends BaseConstant {
    //--------------------------------------------------------------
    public BooleanConstant(ITermDef termDef) {
        super(termDef);
    }

    //--------------------------------------------------------------------------------------
    protected Class<?> getExpectedType() {
        // setConstant converts incoming values to Boolean.
        return Boolean.class;
    }

    //-------------------------------------------------------------------
    // Term Definition
    //-------------------------------------------------------------------
    public static class BooleanConstantDef extends BaseConstantDef {
        // ---------------------------------------------------------------------
        public BooleanConstantDef() {
            // Registered under the boolean id.
            super(null,
                  "boolean.description",
                  BOOLEAN,
                  new BaseConstantTermFactory(BooleanConstant.class));
        }
    }
}
