package com.talrero.caf.faces.component.output.refresh;

import com.talrero.caf.faces.component.BaseComponent;

/**
 * A container for periodic refresh actions using JavaScript. 
 */
public class RefreshInterval extends BaseComponent {

    /** The component family. */
    public static final String FAMILY = "com.talrero.caf.faces.Script";

    /** The component type. */
    public static final String TYPE = "com.talrero.caf.faces.output.refresh.Interval";

    /** One minute in millis. */
    protected static final Integer ONE_MINUTE = new Integer(60000);

    /** The supported attributes. */
    enum PropertyKeys {
        /**
         * The underscore avoids the Java keyword; toString makes the stored key "for".
         */
        _for {
            public String toString() {
                return "for";
            }
        },
        interval,
        waitUntilReloaded;
    }

    /**
	 * Default constructor.
	 */
    public RefreshInterval() {
        // The renderer type equals TYPE, so one id must cover both the component and its renderer.
        setRendererType(TYPE);
    }

    /*
     * (non-Javadoc)
     * @see javax.faces.component.UIComponent#getFamily()
     */
    public String getFamily() {
        // Overrides the family inherited from the base component so this renderer is looked up
        // under the script family.
        return FAMILY;
    }

    /**
     * Gets the "for" attribute value.
     * 
     * @return The client ID pattern to indicate which IDs should be
     *         refreshed.
     */
    public String getFor() {
        return (String) getStateHelper().eval(PropertyKeys._for, null);
    }

    /**
     * Sets the value of the "for" attribute.
     * 
     * @param forValue The client ID pattern to indicate which IDs should be
     *         refreshed.
     */
    public void setFor(String forValue) {
        getStateHelper().put(PropertyKeys._for, forValue);
    }

    /**
     * Gets the number of milliseconds between successive refresh actions.
     * 
     * @return the number of milliseconds between successive refresh actions.
     */
    public int getInterval() {
        // The default is one minute, 60000 ms; any Number stored, such as a Long from an
        // expression, is narrowed with intValue.
        return ((Number)getStateHelper().eval(PropertyKeys.interval, ONE_MINUTE)).intValue();
    }

    /**
     * Sets the number of milliseconds between successive refresh actions.
     * 
     * @param interval the number of milliseconds between successive refresh actions.
     */
    public void setInterval(int interval) {
        // The int is autoboxed to Integer before it is stored.
        getStateHelper().put(PropertyKeys.interval, interval);
    }

    /**
     * Gets the "waitUntilReloaded" attribute value. If <code>true</code>
     * then the next invocation of the event will be scheduled only after the
     * previous event has completed reloading its portion of the screen.
     * 
     * @return if <code>true</code> then the next invocation of the event will
     *         be scheduled only after the previous event has completed
     *         reloading its portion of the screen.
     */
    public boolean isWaitUntilReloaded() {
        // Defaults to false, so the next refresh is scheduled without waiting for the reload to
        // finish.
        return ((Boolean)getStateHelper().eval(PropertyKeys.waitUntilReloaded, Boolean.FALSE)).booleanValue();
    }
    
    /**
     * Sets the value of the "waitUntilReloaded" attribute. If <code>true</code>
     * then the next invocation of the event will be scheduled only after the
     * previous event has completed reloading its portion of the screen.
     * 
     * @param waitUntilReloaded if <code>true</code> then the next invocation of the event will
     *         be scheduled only after the previous event has completed
     *         reloading its portion of the screen.
     */
    public void setWaitUntilReloaded(boolean waitUntilReloaded) {
        getStateHelper().put(PropertyKeys.waitUntilReloaded, waitUntilReloaded);
    }
}
