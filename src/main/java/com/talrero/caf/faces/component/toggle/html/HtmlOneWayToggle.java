package com.talrero.caf.faces.component.toggle.html;

import com.talrero.caf.faces.component.toggle.OneWayToggle;

/**
 * Class to wrap one-way toggle components.
 */
public class HtmlOneWayToggle
       extends OneWayToggle {

    /**
     * State keys for the attributes shared by the one-way toggle renderers; the enum constant
     * names are the keys stored by the state helper, so renaming one changes the saved state key.
     */
    enum PropertyKeys {
        /**
         * Flag indicating if the widget should be disabled
         */
        disabled,

        /**
         * Styles to apply to the disabled widget
         */
        disabledClass,

        /**
         * Styles to apply to the enabled widget
         */
        enabledClass,

        /**
         * The width of the widget.  Any valid CSS width is okay.
         */
        width,
    }

    public HtmlOneWayToggle () {
    }

    /**
     * Get the disabled flag
     * @return disabled flag
     */
    public boolean isDisabled () {
        // Unset means enabled; the cast assumes any stored or bound value is a Boolean.
        return (Boolean) getStateHelper ().eval (PropertyKeys.disabled, Boolean.FALSE);
    }

    /**
     * Set the disabled flag
     * @param disabled disabled flag
     */
    public void setDisabled (final boolean disabled) {
        getStateHelper ().put (PropertyKeys.disabled, disabled);
    }

    /**
     * Get the styles which will be applied to the disabled widget
     * @return styles
     */
    public String getDisabledClass () {
        // Falls back to the style name "disabled" when nothing is set or the expression yields
        // null.
        return (String) getStateHelper ().eval (PropertyKeys.disabledClass, "disabled");
    }

    /**
     * Set the style which will be applied to the disabled widget
     * @param disabledClass disabled style
     */
    public void setDisabledClass (final String disabledClass) {
        getStateHelper ().put (PropertyKeys.disabledClass, disabledClass);
    }

    /**
     * Get the styles which will be applied to the enabled widget
     * @return styles
     */
    public String getEnabledClass () {
        // Falls back to the style name "enabled" when nothing is set or the expression yields
        // null.
        return (String) getStateHelper ().eval (PropertyKeys.enabledClass, "enabled");
    }

    /**
     * Set the style which will be applied to the enabled widget
     * @param enabledClass enabled style
     */
    public void setEnabledClass (final String enabledClass) {
        getStateHelper ().put (PropertyKeys.enabledClass, enabledClass);
    }

    /**
     * Get the width of the widget.  Any valid CSS width is okay.
     * @return width
     */
    public String getWidth() {
        // No default width, so null means the renderer gets no width value.
        return (String) getStateHelper().eval(PropertyKeys.width, null);
    }

    /**
     * Set the width of the widget.  Any valid CSS width is okay.
     * @param width the width to use
     */
    public void setWidth(final String width) {
       getStateHelper().put(PropertyKeys.width, width);
    }

}
