package com.talrero.caf.faces.component.toggle.html;

/**
 * Sub class of HtmlToggle to render toggle as a menu
 * @caffaces.component
 * @caffaces.configuration
 * @caffaces.example
 * @caffaces.facet text
 * @caffaces.event selectionChanged
 * @caffaces.event action
 * @caffaces.skinKey dropDown ToggleMenu Drop Down
 * @caffaces.skinKey dropDown.open ToggleMenu Drop Down Open
 * @caffaces.skinKey dropDown.open.over ToggleMenu Drop Down Open Over
 * @caffaces.skinKey dropDown.pressed ToggleMenu Drop Down Pressed
 * @caffaces.skinKey dropDown.over ToggleMenu Drop Down Over
 * @caffaces.skinKey dropDown.closed ToggleMenu Drop Down Closed
 * @caffaces.skinKey item ToggleMenu Item
 * @caffaces.skinKey item.over ToggleMenu Item Over
 * @caffaces.skinKey item.selected ToggleMenu Item Selected
 * @caffaces.skinKey item.selected.over ToggleMenu Item Selected Over
 * @caffaces.skinKey item.group ToggleMenu Item Group
 * @caffaces.skinKey hovering ToggleMenu Hovering
 * @caffaces.skinKey selection ToggleMenu Selection
 * @caffaces.skinKey selection.gradient ToggleMenu Selection Gradient
 * @caffaces.skinKey text ToggleMenu - deprecated
 * @caffaces.skinKey dropdown.image ToggleMenu DropDown Image
 * @caffaces.skinKey block ToggleMenu Block
 * @caffaces.skinKey panel ToggleMenu Panel
 */
public class HtmlToggleMenu
       extends HtmlToggle {

    /**
     * {@value}, the component type
     */
    public static final String TYPE = "com.talrero.caf.faces.toggle.ToggleMenu";

    /**
     * The renderer type is the component type string; changing one without the other breaks the
     * renderer lookup.
     */
    public HtmlToggleMenu () {
        setRendererType (TYPE);
    }

}
