/*
 * Output component whose constructor points rendering at the renderer registered under its TYPE
 * string.
 */
package com.talrero.caf.faces.component.output;

import javax.faces.component.UIOutput;

public class Frame extends UIOutput {

    public static final String TYPE = "com.talrero.caf.faces.output.Frame";

    public Frame() {
        super();
        setRendererType(TYPE);
    }

}
