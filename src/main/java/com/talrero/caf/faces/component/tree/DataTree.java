package com.talrero.caf.faces.component.tree;

import com.sun.faces.context.StateContext;
import com.talrero.caf.faces.component.table.html.DataTable;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * DataTree specialises DataTable with the tree renderer and a leading
 * {@link TreeRowDataColumn}.
 *
 */
public class DataTree extends DataTable {
    /**
     * Required for serializable interface
     * */
    private static final long serialVersionUID = -4171787382221392226L;

    /** classname for the component type. */
    public static final String TYPE = "com.talrero.caf.faces.tree.Tree";

    /**
     * Default Constructor.
     */
    public DataTree() {
        // The renderer type reuses the component type string, so the renderer must be registered
        // under that same name.
        this.setRendererType(DataTree.TYPE);
    }

    @Override
    public void populateInitialComponents() {
        super.populateInitialComponents();
        // Insert only when the first child is not already a TreeRowDataColumn, so repeated calls
        // do not stack extra columns.
        if (this.getChildCount() == 0 || !(this.getChildren().get(0) instanceof TreeRowDataColumn)) {
            // remember the current trackViewModifications setting
            StateContext stateCtx = StateContext.getStateContext(FacesContext.getCurrentInstance());
            // Saved so the finally block can restore the caller's setting even if component
            // creation throws.
            boolean originalTrackViewModifications = stateCtx.trackViewModifications();
            try {
                // do not track the added column as a view modification
                stateCtx.setTrackViewModifications(false);

                UIComponent treeRowDataColumn = this
                        .getFacesContext()
                        .getApplication()
                        .createComponent(TreeRowDataColumn.TYPE);
                // Index 0 keeps the row data column ahead of any user-declared columns.
                this.getChildren().add(0, treeRowDataColumn);
            } finally {
                stateCtx.setTrackViewModifications(originalTrackViewModifications);
            }
        }
    }

    @Override
    public int getFirst() {
        // Always zero so the whole tree is rendered, whatever first value was configured.
        return 0; // trees are not paged
    }

    @Override
    public int getRows() {
        return 0; // trees are not paged
    }

}
