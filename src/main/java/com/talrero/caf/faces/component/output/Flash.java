/*
 * Graphic component that binds at construction to the renderer registered under its TYPE string.
 */
package com.talrero.caf.faces.component.output;

import javax.faces.component.UIGraphic;

public class Flash extends UIGraphic {

    public static final String TYPE = "com.talrero.caf.faces.output.Flash";

    public Flash() {
        super();
        setRendererType(TYPE);
    }

}
