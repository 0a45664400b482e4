/*
 * Component with no value and no state, whose constructor picks the TYPE renderer. It reports the
 * javax.faces.Output family itself, because UIComponentBase defines no family, and renderer lookup
 * needs both family and type.
 */
package com.talrero.caf.faces.component.output;

import javax.faces.component.UIComponentBase;

/**
 * Generic horizontal rule component.
 */
public class HorizontalRule extends UIComponentBase {

    public static final String TYPE = "com.talrero.caf.faces.output.HorizontalRule";

    public HorizontalRule() {
        super();
        setRendererType(TYPE);
    }

    @Override
    public String getFamily() {
        return "javax.faces.Output";
    }

}
