package com.talrero.caf.faces.component.toggle.html;

import com.talrero.caf.faces.component.toggle.Toggle;

/**
 * Sub class of Toggle to wrap toggle components.
 * @caffaces.component
 * @caffaces.configuration
 * @caffaces.example
 * @caffaces.event selectionChanged
 * @caffaces.event action
 */
public class HtmlToggle
       extends Toggle {

    /**
     * State keys for the multi-way toggles; the constant names are the stored keys, and the layout
     * values listed are the ones the documentation allows.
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
         * The style of layout for the rendered widget,
         * allowable values include:
         *    <ul>
         *       <li>top</li>
         *       <li>bottom</li>
         *       <li>right</li>
         *       <li>left</li>
         *       <li>none</li>
         *    </ul>
         */
        layout,

        /**
         * The width of the widget.  Any valid CSS width is okay.
         */
        width,
    }

    /**
     * Defaults come from the getters below; nothing is stored at construction.
     */
    public HtmlToggle () {
    }

    /**
     * Gets the disabled flag
     * @return disabled flag
     */
    public boolean isDisabled () {
        // Unset means enabled; the cast requires a Boolean value or binding.
        return (Boolean) getStateHelper ().eval (PropertyKeys.disabled, Boolean.FALSE);
    }

    /**
     * Sets the disabled flag
     * @param disabled disabled flag
     */
    public void setDisabled (final boolean disabled) {
        getStateHelper ().put (PropertyKeys.disabled, disabled);
    }

    /**
     * Gets the styles applied to the disabled rendering
     * @return styles
     */
    public String getDisabledClass () {
        // Defaults to the style name "disabled".
        return (String) getStateHelper ().eval (PropertyKeys.disabledClass, "disabled");
    }

    /**
     * Sets the styles applied to the disabled rendering
     * @param disabledClass styles
     */
    public void setDisabledClass (final String disabledClass) {
        getStateHelper ().put (PropertyKeys.disabledClass, disabledClass);
    }

    /**
     * Gets the styles applied to the enabled rendering
     * @return styles
     */
    public String getEnabledClass () {
        // Defaults to the style name "enabled".
        return (String) getStateHelper ().eval (PropertyKeys.enabledClass, "enabled");
    }

    /**
     * Sets the styles applied to the enabled rendering
     * @param enabledClass styles
     */
    public void setEnabledClass (final String enabledClass) {
        getStateHelper ().put (PropertyKeys.enabledClass, enabledClass);
    }

    /**
     * Gets the style of layout for the rendered widget.  Allowable values include:
     *   <ul>
     *      <li>top</li>
     *      <li>bottom</li>
     *      <li>right</li>
     *      <li>left</li>
     *      <li>none</li>
     *   </ul>
     * @return layout for the rendered widget
     */
    public String getLayout () {
        // No layout default here; a subclass may override the getter to supply one.
        return (String) getStateHelper ().eval (PropertyKeys.layout, null);
    }

    /**
     * Sets the style of layout for the rendered widget.  Allowable values include:
     *   <ul>
     *      <li>top</li>
     *      <li>bottom</li>
     *      <li>right</li>
     *      <li>left</li>
     *      <li>none</li>
     *   </ul>
     * @param layout layout for the rendered widget
     */
    public void setLayout (final String layout) {
        getStateHelper ().put (PropertyKeys.layout, layout);
    }

    /**
     * Gets the width of the widget.  Any valid CSS width is okay.
     * @return width
     */
    public String getWidth () {
        // No default width; null leaves the width unset.
        return (String) getStateHelper ().eval (PropertyKeys.width, null);
    }

    /**
     * Sets the width of the widget.  Any valid CSS width is okay.
     * @param width width to use
     */
    public void setWidth (final String width) {
       getStateHelper ().put (PropertyKeys.width, width);
    }

}
