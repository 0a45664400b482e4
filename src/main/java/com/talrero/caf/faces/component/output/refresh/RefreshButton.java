package com.talrero.caf.faces.component.output.refresh;

import com.talrero.caf.faces.component.output.html.HtmlButton;

/**
 * A button that refreshes the components identified by its "for" attribute.
 */
public class RefreshButton extends HtmlButton {

    /** The refresh button type. */
    public static final String TYPE = "com.talrero.caf.faces.output.refresh.Button";

    /** The available property keys. */
    enum PropertyKeys {
        /**
         * The enum constant cannot be named "for" because that is a Java keyword, so toString maps
         * it to the attribute name the state helper stores under.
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
    public RefreshButton() {
        // The renderer type reuses the component type string, so the registered renderer must use
        // this same id.
        setRendererType(TYPE);
    }

    /**
     * Gets the "for" attribute value. 
     * 
     * @return the client ID patterns to indicate which IDs should be
     *         refreshed.
     */
    public String getFor() {
        // Returns null when no "for" value or expression was set.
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
