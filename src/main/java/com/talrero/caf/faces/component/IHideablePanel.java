/*
 * Contract for panels whose visibility can be read and set.
 */
package com.talrero.caf.faces.component;

public interface IHideablePanel
{
    boolean isVisible();

    void setVisible( boolean visible );

}
