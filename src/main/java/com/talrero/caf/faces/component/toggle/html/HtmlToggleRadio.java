package com.talrero.caf.faces.component.toggle.html;

/**
 * Sub class of HtmlToggle to render toggle as a radio button
 * @caffaces.component
 * @caffaces.configuration
 * @caffaces.example
 * @caffaces.facet text
 * @caffaces.event selectionChanged
 * @caffaces.event action
 * @caffaces.skinKey radio ToggleRadio Radio
 * @caffaces.skinKey radio.checked ToggleRadio Radio Checked
 * @caffaces.skinKey label ToggleRadio - deprecated
 * @caffaces.skinKey label.disabled ToggleRadio - deprecated
 * @caffaces.skinKey radio.disabled ToggleRadio Radio Disabled
 * @caffaces.skinKey radio.hover ToggleRadio Radio Hover
 * @caffaces.skinKey radio.checked.hover ToggleRadio Radio Checked Hover
 * @caffaces.skinKey label.over ToggleRadio Label Over
 * @caffaces.skinKey block ToggleRadio Block
 * @caffaces.skinKey radio.focus ToggleRadio Radio Focus One
 * @caffaces.skinKey text.disabled ToggleRadio Text Disabled
 */
public class HtmlToggleRadio
       extends HtmlToggle {

    /**
     * {@value}, the component type
     */
    public static final String TYPE = "com.talrero.caf.faces.toggle.ToggleRadio";

    /**
     * The renderer type is the component type string, so keep the two equal.
     */
    public HtmlToggleRadio () {
        setRendererType (TYPE);
    }

}
