package com.talrero.caf.rules.impl.constant;

import com.talrero.caf.rules.ITermDef;

/**
 * Represents an integer constant.  The constant type is java.lang.Integer.
 * If an object is passed into setConstant, it is converted to Integer
 */
public class IntConstant extends BaseConstant {
    //--------------------------------------------------------------
    public IntConstant(ITermDef termDef) {
        super(termDef);
    }

    //--------------------------------------------------------------------------------------
    protected Class<?> getExpectedType() {
        // setConstant converts incoming values to Integer.
        return Integer.class;
    }

    //-------------------------------------------------------------------
    // Term Definition
    //-------------------------------------------------------------------
    public static class IntConstantDef extends BaseConstantDef {
        // ---------------------------------------------------------------------
        public IntConstantDef() {
            // Registered under the "int" id, while the description key says integer.
            super(null,
                  "integer.description",
                  INTEGER,
                  new BaseConstantTermFactory(IntConstant.class));
        }
    }
}
