package com.talrero.caf.rules.impl.constant;

import com.talrero.caf.rules.ITermDef;

/**
 * Represents a Long constant.  The constant type is java.lang.Long.
 * If an object is passed into setConstant, it is converted to Long.
 */
public class LongConstant extends BaseConstant {
    //--------------------------------------------------------------
    public LongConstant(ITermDef termDef) {
        super(termDef);
    }

    //--------------------------------------------------------------------------------------
    protected Class<?> getExpectedType() {
        // setConstant converts incoming values to Long.
        return Long.class;
    }

    //-------------------------------------------------------------------
    // Term Definition
    //-------------------------------------------------------------------
    public static class LongConstantDef extends BaseConstantDef {
        //---------------------------------------------------------------------
        public LongConstantDef() {
            // Registered under the long id.
            super(null,
                  "long.description",
                  LONG,
                  new BaseConstantTermFactory(LongConstant.class));
        }
    }
}
