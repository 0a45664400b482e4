package com.talrero.caf.faces.component.toggle.html;

/**
 * Sub class of HtmlToggle to render toggle as a link
 * @caffaces.component
 * @caffaces.configuration
 * @caffaces.example
 * @caffaces.event selectionChanged
 * @caffaces.event action
 * @caffaces.skinKey selected.selected Toggle Link Selected Selected
 * @caffaces.skinKey unselected.selected Toggle Link Unselected Selected
 * @caffaces.skinKey selected.selected.hover Toggle Link Selected Selected Hover
 * @caffaces.skinKey unselected.selected.hover Toggle Link Unselected Selected Hover
 * @caffaces.skinKey selected.selected.disabled Toggle Link Selected Selected Disabled
 * @caffaces.skinKey unselected.selected.disabled Toggle Link Unselected Selected Disabled
 * @caffaces.skinKey selected.unselected Toggle Link Selected Unselected
 * @caffaces.skinKey unselected.unselected Toggle Link Unselected Unselected
 * @caffaces.skinKey selected.unselected.hover Toggle Link Selected Unselected Hover
 * @caffaces.skinKey unselected.unselected.hover Toggle Link Unselected Unselected Hover
 * @caffaces.skinKey selected.unselected.disabled Toggle Link Selected Unselected Disabled
 * @caffaces.skinKey unselected.unselected.disabled Toggle Link Unselected Unselected Disabled
 * @caffaces.skinKey selected.unselected.focus Toggle Link Selected Unselected Focus One
 * @caffaces.skinKey unselected.unselected.focus Toggle Link Unselected Unselected Focus
 * @caffaces.skinKey selected.selected.focus Toggle Link Selected Selected Focus
 * @caffaces.skinKey unselected.selected.focus Toggle Link Unselected Selected Focus
 */
public class HtmlToggleLink
       extends HtmlToggle {

    /**
     * {@value}, the component type
     */
    public static final String TYPE = "com.talrero.caf.faces.toggle.ToggleLink";

    /**
     * The link renderer is looked up by the same string as the component type, so changing TYPE
     * changes the renderer too.
     */
    public HtmlToggleLink () {
        setRendererType (TYPE);
    }

}
