package com.talrero.caf.rules.impl.constant;

import com.talrero.caf.rules.ITermDef;

/**
 * Represents a float constant.  The constant type is java.lang.Double.
 * If an object is passed into setConstant, it is converted to Double.
 */
public class FloatConstant extends BaseConstant {
    //--------------------------------------------------------------
    public FloatConstant(ITermDef termDef) {
        super(termDef);
    }

    //--------------------------------------------------------------------------------------
    // Floats are held as Double.
    protected Class<?> getExpectedType() {
        // A float term stores a Double, so setConstant converts values to Double, not Float.
        return Double.class;
    }

    //-------------------------------------------------------------------
    // Term Definition
    //-------------------------------------------------------------------
    public static class FloatConstantDef extends BaseConstantDef {
        // ---------------------------------------------------------------------
        public FloatConstantDef() {
            // Registered under the float id, even though the stored type is Double.
            super(null,
                  "float.description",
                  FLOAT,
                  new BaseConstantTermFactory(FloatConstant.class));
        }
    }
}
