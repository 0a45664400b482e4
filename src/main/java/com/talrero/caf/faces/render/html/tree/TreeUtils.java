package com.talrero.caf.faces.render.html.tree;

import com.talrero.caf.faces.component.table.IExtendedTable;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.data.tree.ISelectableTreeContentProvider;
import com.talrero.caf.faces.data.tree.ITreeContentProvider;
import com.talrero.caf.faces.render.html.table.TableUtils;

import java.util.Collections;
import java.util.Map;

import javax.faces.component.UIData;
import javax.faces.context.FacesContext;

/**
 * Miscellaneous utility methods to operate on trees.
 */
public class TreeUtils extends TableUtils
{
	//-----------------------------------------------------------------------------
	// Utility methods
	//-----------------------------------------------------------------------------

	/**
	 * Retrieves the currently active root node for refill of an asynchronously rendered tree.
	 */
    public static String getRefillRoot(FacesContext context, UIData table)
    {
        Map requestMap = context.getExternalContext().getRequestMap();
        Map sessionMap = context.getExternalContext().getSessionMap();
        // The row index suffix is stripped so that every row of the table shares one root key.
        String clientId = stripTrailingRowIndexFromId(table.getClientId(context));
        String key = clientId + "__root";
        String root = ConvertUtils.toString(requestMap.get(key));
        if (ConvertUtils.isEmpty(root))
        {
        	// The session value is a one-shot hand-off: it moves into the request map and is
        	// removed from the session, so later calls in this request read it from the request
        	// map.
        	root = ConvertUtils.toString(sessionMap.get(key));
        	if (!ConvertUtils.isEmpty(root))
        	{
        		// Cache the root node
        		requestMap.put(key, root);
        		sessionMap.remove(key);
            	// Cache the root depth
                IExtendedTable extendedTable = (IExtendedTable) table;
                ITreeContentProvider tree = (ITreeContentProvider) extendedTable.getContentProvider();
                // This moves the table's current row to the root node, and the current row is not
                // restored afterwards.
                extendedTable.setRowById(root);
                // The depth is stored only when the root id resolves to a row; otherwise
                // getRefillRootDepth falls back to 0.
                if (table.isRowAvailable()) requestMap.put(clientId + "__rootDepth", tree.getDepth());
        	}
        }
        return root;
    }

    /**
     * Returns the nested tree depth of the currently active node
     * for refill of an asynchronously rendered tree.
     */
    public static int getRefillRootDepth(FacesContext context, UIData table)
    {
        Map requestMap = context.getExternalContext().getRequestMap();
        String clientId = stripTrailingRowIndexFromId(table.getClientId(context));
        // Returns 0 when getRefillRoot has not stored a depth in this request.
        return ConvertUtils.intValue(requestMap.get(clientId + "__rootDepth"), 0);
    }

    /**
     * Determines if the children of the current tree node still have to be loaded
     * asynchronously. Only applies if the 'async' attribute is set, the node has
     * children, is open and lies at or below the initial (or refill) depth.
     */
    public static boolean isRowLoading(FacesContext context, UIData table)
    {
        boolean async = ConvertUtils.isTrue(table.getAttributes().get("async"));
        if (!async) return false;
        if (!(table instanceof IExtendedTable)) return false;
        ITableContentProvider provider = ((IExtendedTable) table).getContentProvider();
    	if (!( provider instanceof ITreeContentProvider)) return false;
    	ITreeContentProvider tree = (ITreeContentProvider) provider;
        // Leaf nodes never count as loading.
        if (!tree.getChildIds().hasNext()) return false;
        int depth = tree.getDepth();
        int chunk = ConvertUtils.intValue(table.getAttributes().get("initialDepth"), 0);
        boolean refill = isRefill(context, table);
        if (refill)
        {
            // On a refill, depth is measured relative to the refill root, and the limit is
            // refillDepth + 1. For example, with a root depth of 2 and refillDepth 1, a node at
            // depth 4 has relative depth 2 >= 2, so it loads asynchronously.
            chunk = ConvertUtils.intValue(table.getAttributes().get("refillDepth"), 0) + 1;
            int rootDepth = TreeUtils.getRefillRootDepth(context, table);
            depth -= rootDepth;
        }
        return (depth >= chunk && tree.isOpen());
    }

    /**
     * Opens all tree nodes above the specified depth after resetting all open states.
     */
    public static void setOpenToDepth(ITreeContentProvider tree, int depth)
    {
    	// Nothing to do for an empty tree
    	int rowCount = tree.getRowCount();
	    // An empty tree returns early, so its stored open states are not reset either.
	    if (rowCount < 1) return;

	    // Reset stored open row states
    	tree.setOpenIds(Collections.<String>emptyList());

    	// A selectable provider opens the nodes itself; other providers fall back to walking every
    	// row below.
    	if (tree instanceof ISelectableTreeContentProvider)
    	{
    		((ISelectableTreeContentProvider) tree).openTreeNodes(depth);
    	}
    	// Otherwise iterate over all rows
    	else
    	{
	        int oldIndex = tree.getRowIndex();
	        try
	        {
		        for (int i = 0; i < rowCount; i++)
		        {
		        	tree.setRowIndex(i);
		        	// Stops at the first unavailable row, even when getRowCount reported more
		        	// rows.
		        	if (!tree.isRowAvailable()) break;
		        	if (tree.getDepth() < depth) tree.setOpen(true);
		        }
	        }
	        finally
	        {
	            // Restores the caller's row position even if row access throws an exception.
	            tree.setRowIndex(oldIndex);
	        }
    	}
    }

}
