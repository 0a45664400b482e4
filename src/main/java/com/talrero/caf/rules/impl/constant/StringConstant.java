package com.talrero.caf.rules.impl.constant;

import com.talrero.caf.rules.ITermDef;

/**
 * Represents a string constant.  The constant type is java.lang.String.
 * If an object is passed into setConstant, it is converted to String
 */
public class StringConstant extends BaseConstant {
    //--------------------------------------------------------------
    public StringConstant(ITermDef termDef) {
        super(termDef);
    }

    //--------------------------------------------------------------------------------------
    protected Class<?> getExpectedType() {
        // setConstant converts incoming values to String.
        return String.class;
    }

    //-------------------------------------------------------------------
    // Term Definition
    //-------------------------------------------------------------------
    public static class StringConstantDef extends BaseConstantDef {
        // ---------------------------------------------------------------------
        public StringConstantDef() {
            // Registered under the string id; BindingExpressionConstant inherits from this class
            // but has its own definition.
            super(null,
                  "string.description",
                  STRING,
                  new BaseConstantTermFactory(StringConstant.class));
        }
    }
}
