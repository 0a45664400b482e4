/*
 * Graphic component that attaches itself at construction to whichever renderer is registered under
 * its TYPE string.
 */
package com.talrero.caf.faces.component.output;

import javax.faces.component.UIGraphic;

public class Applet extends UIGraphic {

    public static final String TYPE = "com.talrero.caf.faces.output.Applet";

    public Applet() {
        super();
        setRendererType(TYPE);
    }

}
