/*
 * Renders the tree row checkbox with four states, so that a selected row can also show as mixed.
 * It is bound to its own client-side model function. Only the quad-state flag and the state lookup
 * change; decoding, toggling and markup come from the superclass.
 */
package com.talrero.caf.faces.render.html.tree;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.data.ISelectableTableContentProvider;
import com.talrero.caf.faces.data.tree.ISelectableTreeContentProvider;
import com.talrero.caf.faces.data.tree.ITreeContentProvider;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

@ClientSideModel(function="CAF.Select.Row.Checkbox.QuadState.Model")
public class SelectRowQuadStateCheckboxRenderer extends SelectRowTriStateCheckboxRenderer {
    /**
     * @see com.talrero.caf.faces.render.html.tree.SelectRowTriStateCheckboxRenderer#isQuadState()
     */
    protected boolean isQuadState() {
        // Lets the inherited _toggle set a parent to the target value even when one of its
        // children did not match.
        return true;
    }

    /**
     * @see com.talrero.caf.faces.render.html.tree.SelectRowTriStateCheckboxRenderer#getSelectionState(javax.faces.context.FacesContext, javax.faces.component.UIComponent, com.talrero.caf.faces.data.ISelectableTableContentProvider)
     */
    protected String getSelectionState(FacesContext context, UIComponent component, ISelectableTableContentProvider provider) {
        if (!provider.isRowAvailable())
            return STATE_OFF;

        if (provider instanceof ISelectableTreeContentProvider) {
            ISelectableTreeContentProvider tree = (ISelectableTreeContentProvider) provider;

            boolean mixed = tree.isRowMixed();
            boolean selected = tree.isRowSelected();
            // Mixed and selected are independent here, so each of the four combinations maps to
            // its own state.
            return selected ? (mixed ? STATE_MIXED_ON : STATE_ON) : (mixed ? STATE_MIXED_OFF : STATE_OFF);
        }

        // Without a mixed flag, the row is compared with each following row of greater depth,
        // taken as its descendants. The first row whose selection differs marks it mixed. E.g. a
        // selected row at index 3, depth 1, followed by a selected and then an unselected row at
        // depth 2, gives STATE_MIXED_ON.
        if (provider instanceof ITreeContentProvider) {
            boolean mixed = false;
            ITreeContentProvider tree = (ITreeContentProvider) provider;

            int originalRowIndex = tree.getRowIndex();
            boolean selected = provider.isRowSelected();
            try {
                int originalDepth = tree.getDepth();

                int rowIndex = originalRowIndex;

                tree.setRowIndex(++rowIndex);

                while (tree.isRowAvailable() && (tree.getDepth() > originalDepth)) {
                    if (provider.isRowSelected() != selected) {
                        mixed = true;
                        break;
                    }

                    tree.setRowIndex(++rowIndex);
                }
            } finally {
                // Restores the current row so the caller keeps rendering the same row, even if the
                // scan throws.
                tree.setRowIndex(originalRowIndex);
            }

            return selected ? (mixed ? STATE_MIXED_ON : STATE_ON) : (mixed ? STATE_MIXED_OFF : STATE_OFF);
        }

        return provider.isRowSelected() ? STATE_ON : STATE_OFF;
    }
}
