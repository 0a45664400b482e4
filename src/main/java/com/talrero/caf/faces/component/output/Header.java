/*
 * Output component with no state of its own, so all of its markup comes from the renderer
 * registered under TYPE.
 */
package com.talrero.caf.faces.component.output;

import javax.faces.component.UIOutput;

/**
 * Generic header component.
 */
public class Header extends UIOutput {

    public static final String TYPE = "com.talrero.caf.faces.output.Header";

    public Header() {
        super();
        setRendererType(TYPE);
    }

}
