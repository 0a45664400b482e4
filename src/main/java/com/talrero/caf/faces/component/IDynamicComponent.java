package com.talrero.caf.faces.component;

/**
 * The effect of implementing IDynamicComponent is that the lazy component creation
 * will be invoked and linked into the view.
 */
public interface IDynamicComponent
{
    /**
     * Invoke to populate the initial set of components.
     */
    void populateInitialComponents();

}
