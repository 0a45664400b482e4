package com.talrero.caf.faces.component.toggle.html;

/**
 * Sub class of HtmlOneWayToggle to render toggle as a button
 * @caffaces.component
 * @caffaces.configuration
 * @caffaces.example
 * @caffaces.skinKey selected One-Way Toggle Button Selected
 * @caffaces.skinKey unselected One-Way Toggle Button Unselected
 * @caffaces.skinKey disabled.selected One-Way Toggle Button Selected Disabled
 * @caffaces.skinKey disabled.unselected One-Way Toggle Button Unselected Disabled
 * @caffaces.skinKey selected.hover One-Way Toggle Button Selected Hover
 * @caffaces.skinKey unselected.hover One-Way Toggle Button Unselected Hover
 * @caffaces.skinKey selected.focus One-Way Toggle Button Selected Focus One
 * @caffaces.skinKey unselected.focus One-Way Toggle Button Unselected Focus
 */
public class HtmlOneWayToggleButton
       extends HtmlOneWayToggle {

    /**
     * {@value}, the component type
     */
    public static final String TYPE = "com.talrero.caf.faces.toggle.OneWayToggleButton";

    /**
     * Uses the component type string as the renderer type, so the two must stay equal for the
     * button renderer to be found.
     */
    public HtmlOneWayToggleButton () {
        setRendererType (TYPE);
        // Stores the "type" attribute as "button" on every new instance.
        getAttributes ().put ("type", "button");
    }

}
