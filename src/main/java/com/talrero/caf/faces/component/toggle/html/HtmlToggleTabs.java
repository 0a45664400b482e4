package com.talrero.caf.faces.component.toggle.html;

/**
 * Sub class of HtmlToggle to render toggle as a tab.
 * @caffaces.component
 * @caffaces.configuration
 * @caffaces.example
 * @caffaces.facet text
 * @caffaces.event selectionChanged
 * @caffaces.event action
 * @caffaces.skinKey top ToggleTabs Top
 * @caffaces.skinKey left ToggleTabs Left
 * @caffaces.skinKey right.selected ToggleTabs Right Selected
 * @caffaces.skinKey bottom.selected ToggleTabs Bottom Selected
 * @caffaces.skinKey bottom.selected.pressed ToggleTabs Bottom Selected Pressed
 * @caffaces.skinKey bottom.selected.over ToggleTabs Bottom Selected Over
 * @caffaces.skinKey top.selected ToggleTabs Top Selected
 * @caffaces.skinKey top.selected.pressed ToggleTabs Top Selected Pressed
 * @caffaces.skinKey left.selected ToggleTabs Left Selected
 * @caffaces.skinKey right ToggleTabs Right
 * @caffaces.skinKey none ToggleTabs None
 * @caffaces.skinKey top.selected.over ToggleTabs Top Selected Over
 * @caffaces.skinKey top.over ToggleTabs Top Over
 */
public class HtmlToggleTabs
       extends HtmlToggle {

    /**
     * {@value}, the component type
     */
    public static final String TYPE = "com.talrero.caf.faces.toggle.ToggleTabs";

    /**
     * The renderer type is the component type string, so keep the two equal.
     */
    public HtmlToggleTabs () {
        setRendererType (TYPE);
    }

    /**
     * Gets the style of layout for the rendered widget, defaulting to 'top'.
     * Allowable values include:
     *   <ul>
     *      <li>top</li>
     *      <li>bottom</li>
     *      <li>right</li>
     *      <li>left</li>
     *      <li>none</li>
     *   </ul>
     * @return layout for the rendered widget
     */
    @Override
    public String getLayout () {
        // Overrides the parent's null default so tabs are laid out at the top unless a layout is
        // set; an explicitly set value still wins.
        return (String) getStateHelper ().eval (PropertyKeys.layout, "top");
    }

}
