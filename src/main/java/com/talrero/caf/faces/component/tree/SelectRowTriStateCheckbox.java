package com.talrero.caf.faces.component.tree;

import com.talrero.caf.faces.component.table.SelectRow;

/**
 * Selection checkbox for tree rows that is rendered with three states.
 * 
 */
public class SelectRowTriStateCheckbox extends SelectRow {
    
    /** classname for the component type. */
    public static final String TYPE = "com.talrero.caf.faces.tree.SelectRowTriStateCheckbox";

    /**
     * Default Constructor.
     */
    public SelectRowTriStateCheckbox() {
        // The renderer type equals the component type, so a renderer must be registered under this
        // name.
        this.setRendererType(SelectRowTriStateCheckbox.TYPE);
    }

}
