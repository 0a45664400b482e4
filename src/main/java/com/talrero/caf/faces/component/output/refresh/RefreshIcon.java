package com.talrero.caf.faces.component.output.refresh;

import com.talrero.caf.faces.component.output.Icon;

/**
 * An icon that refreshes the components identified by its "for" attribute.
 */
public class RefreshIcon extends Icon {

    /** The refresh icon type. */
    public static final String TYPE = "com.talrero.caf.faces.output.refresh.Icon";

    /** The available property keys. */
    enum PropertyKeys {
        /**
         * Named with an underscore because "for" is reserved in Java; toString yields the real
         * attribute key "for".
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
    public RefreshIcon() {
        // The renderer type is this class's TYPE string, so the renderer must be registered under
        // that id.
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
