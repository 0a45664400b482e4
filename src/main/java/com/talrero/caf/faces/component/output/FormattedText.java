package com.talrero.caf.faces.component.output;

import javax.faces.component.html.HtmlOutputText;

/**
 * A JSF component to display a text field with formatting applied.
 */
public class FormattedText extends HtmlOutputText {

    public static final String TYPE = "com.talrero.caf.faces.output.FormattedText";
    
    public FormattedText() {
        super();
        // Formatting is applied by the renderer registered under TYPE, not by HtmlOutputText's
        // default renderer.
        setRendererType(TYPE);
    }

}
