package com.talrero.caf.faces.component.output.refresh;

import com.talrero.caf.faces.component.output.html.HtmlLink;

/**
 * A hyperlink that refreshes the components identified by its "for" attribute.
 */
public class RefreshLink extends HtmlLink {

    /** The refresh link type. */
    public static final String TYPE = "com.talrero.caf.faces.output.refresh.Link";

    /** The available property keys. */
    enum PropertyKeys {
        /**
         * "for" is a Java keyword, so the constant is _for and toString supplies the attribute
         * key.
         */
        _for {
            public String toString() {
                return "for";
            }
        };
    }

    /**
     * Default constructor.
     */
    public RefreshLink() {
        // The renderer type is set to the TYPE string, so the matching renderer must use the same
        // id.
        setRendererType(TYPE);
    }

    /**
     * Gets the "for" attribute value.
     * 
     * @return the client ID patterns to indicate which IDs should be
     *         refreshed.
     */
    public String getFor() {
        // Returns null when the attribute is unset.
        return (String) getStateHelper().eval(PropertyKeys._for, null);
    }

    /**
     * Sets the value of the "for" attribute.
     * 
     * @param forValue the client ID patterns to indicate which IDs should be
     *         refreshed.
     */
    public void setFor(String forValue) {
        getStateHelper().put(PropertyKeys._for, forValue);
    }
}
