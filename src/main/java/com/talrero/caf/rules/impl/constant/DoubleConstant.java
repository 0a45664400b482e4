package com.talrero.caf.rules.impl.constant;

import com.talrero.caf.rules.ITermDef;

/**
 * Represents a Double constant.  The constant type is java.lang.Double.
 * If an object is passed into setConstant, it is converted to Double
 */
public class DoubleConstant extends BaseConstant {
    //--------------------------------------------------------------
    public DoubleConstant(ITermDef termDef) {
        super(termDef);
    }

    //--------------------------------------------------------------------------------------
    protected Class<?> getExpectedType() {
        // setConstant converts incoming values to Double.
        return java.lang.Double.class;
    }

    //-------------------------------------------------------------------
    // Term Definition
    //-------------------------------------------------------------------
    public static class DoubleConstantDef extends BaseConstantDef {
        // ---------------------------------------------------------------------
        public DoubleConstantDef() {
            // Registered under the double id.
            super(null,
                  "double.description",
                  DOUBLE,
                  new BaseConstantTermFactory(DoubleConstant.class));
        }
    }
}
