package com.talrero.caf.faces.component.toggle.html;

/**
 * Sub class of HtmlToggle to render toggle as a button
 * @caffaces.component
 * @caffaces.configuration
 * @caffaces.example
 * @caffaces.event selectionChanged
 * @caffaces.event action
 * @caffaces.skinKey selected.selected Toggle Button Selected Selected
 * @caffaces.skinKey unselected.selected Toggle Button Unselected Selected
 * @caffaces.skinKey selected.selected.hover Toggle Button Selected Selected Hover
 * @caffaces.skinKey unselected.selected.hover Toggle Button Unselected Selected Hover
 * @caffaces.skinKey selected.selected.disabled Toggle Button Selected Selected Disabled
 * @caffaces.skinKey unselected.selected.disabled Toggle Button Unselected Selected Disabled
 * @caffaces.skinKey selected.unselected Toggle Button Selected Unselected
 * @caffaces.skinKey unselected.unselected Toggle Button Unselected Unselected
 * @caffaces.skinKey selected.unselected.hover Toggle Button Selected Unselected Hover
 * @caffaces.skinKey unselected.unselected.hover Toggle Button Unselected Unselected Hover
 * @caffaces.skinKey selected.unselected.disabled Toggle Button Selected Unselected Disabled
 * @caffaces.skinKey unselected.unselected.disabled Toggle Button Unselected Unselected Disabled
 * @caffaces.skinKey selected.unselected.focus Toggle Button Selected Unselected Focus One
 * @caffaces.skinKey unselected.unselected.focus Toggle Button Unselected Unselected Focus
 * @caffaces.skinKey selected.selected.focus Toggle Button Selected Selected Focus
 * @caffaces.skinKey unselected.selected.focus Toggle Button Unselected Selected Focus
 */
public class HtmlToggleButton
       extends HtmlToggle {

    /**
     * {@value}, the component type
     */
    public static final String TYPE = "com.talrero.caf.faces.toggle.ToggleButton";

    /**
     * The button renderer is looked up by the same string as the component type, so changing TYPE
     * changes the renderer too.
     */
    public HtmlToggleButton () {
        setRendererType (TYPE);
    }

}
