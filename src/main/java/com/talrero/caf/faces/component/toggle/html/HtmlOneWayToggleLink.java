package com.talrero.caf.faces.component.toggle.html;

/**
 * Sub class of HtmlOneWayToggle to render toggle as a link
 * @caffaces.component
 * @caffaces.configuration
 * @caffaces.example
 * @caffaces.skinKey selected One-Way Toggle Link Selected
 * @caffaces.skinKey unselected One-Way Toggle Link Unselected
 * @caffaces.skinKey disabled.selected One-Way Toggle Link Selected Disabled
 * @caffaces.skinKey disabled.unselected One-Way Toggle Link Unselected Disabled
 * @caffaces.skinKey selected.hover One-Way Toggle Link Selected Hover
 * @caffaces.skinKey unselected.hover One-Way Toggle Link Unselected Hover
 * @caffaces.skinKey selected.focus One-Way Toggle Link Selected Focus One
 * @caffaces.skinKey unselected.focus One-Way Toggle Link Unselected Focus
 */
public class HtmlOneWayToggleLink
       extends HtmlOneWayToggle {

    /**
     * {@value}, the component type
     */
    public static final String TYPE = "com.talrero.caf.faces.toggle.OneWayToggleLink";

    /**
     * The renderer type equals the component type string, so the two must stay in sync.
     */
    public HtmlOneWayToggleLink () {
        setRendererType (TYPE);
    }

}
