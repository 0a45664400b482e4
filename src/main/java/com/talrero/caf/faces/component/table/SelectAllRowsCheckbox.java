package com.talrero.caf.faces.component.table;

/**
 * Representation of a checkbox used for selecting all rows in the table.
 */
public class SelectAllRowsCheckbox extends SelectRow
{
    public static final String TYPE = "com.talrero.caf.faces.table.SelectAllRowsCheckbox";

    /**
     * This enum is used to control properties of this component.
     */
    enum PropertyKeys
    {
        /**
         * The name is the state helper key, so renaming it loses values kept in saved state.
         */
        showMenu
    }

    /**
     * Constructs a new instance of this component.
     */
    public SelectAllRowsCheckbox()
    {
        setRendererType(TYPE);
    }

    /**
     * @return Returns whether the menu is shown. By default this is false.
     */
    public boolean isShowMenu()
    {
        // Defaults to false when unset, so the menu appears only when it is enabled explicitly.
        return (Boolean) getStateHelper().eval(PropertyKeys.showMenu, Boolean.FALSE);
    }

    /**
     * @param a_showMenu Whether the menu is shown.
     */
    public void setShowMenu(boolean a_showMenu)
    {
        getStateHelper().put(PropertyKeys.showMenu, a_showMenu);
    }
}
