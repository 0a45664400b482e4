package com.talrero.caf.faces.component.tree;

import com.talrero.caf.faces.component.table.SelectRow;

/**
 * Selection checkbox for tree rows that is rendered with four states.
 * 
 */
public class SelectRowQuadStateCheckbox extends SelectRow {
    /** classname for the component type. */
    public static final String TYPE="com.talrero.caf.faces.tree.SelectRowQuadStateCheckbox"; 

    /**
     * Default Constructor.
     */
    public SelectRowQuadStateCheckbox() {
        // The renderer is looked up under the component type name, so both must stay in step.
        this.setRendererType(SelectRowQuadStateCheckbox.TYPE);
    }

}
