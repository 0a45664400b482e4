package com.talrero.caf.faces.component;

import javax.faces.component.UIComponent;

/**
 * Methods implemented by page bean classes that are
 * used with composite view controls and can see their NamingContainer
 * to enable integration with the parent.
 */
public interface ICompositeViewControlPageBean
{
    /**
     * Set the value for the associated UIComponent that represents the
     * composite view NamingContainer in the view root.
     *
     * @param value UIComponent that is the composite view's NamingContainer
     */
    void setCompositeViewNamingContainer( UIComponent value );
}
