/*
 * Joins the tree content provider contract with selectable tables, adding a mixed-row query and
 * level-limited node opening.
 */
package com.talrero.caf.faces.data.tree;

import com.talrero.caf.faces.data.ISelectableTableContentProvider;

public interface ISelectableTreeContentProvider extends ITreeContentProvider, ISelectableTableContentProvider
{
    public boolean isRowMixed();
    public void openTreeNodes(int openMaxLevel);
}
