package com.talrero.caf.faces.data.tree;

import com.talrero.caf.faces.data.IAddressableTableContentProvider;

import java.util.Collection;
import java.util.Iterator;

/**
 * Content provider that renders it's rows according to a hierarchical, tree structure.
 *
 */
public interface ITreeContentProvider extends IAddressableTableContentProvider
{
    /**
     * The IDs of the root nodes in the tree.
     * 
     * @return an iterator over the IDs of the root nodes of the tree
     */
    public Iterator<String> getRootIds();
    
    /**
     * The current depth (level) of the row that is currently loaded as a 
     * result of a successful call to load(String rowId).  Where 0 is considered
     * a root parent.
     * 
     * @return int the depth of the row
     */
    public int getDepth();
    
    /**
     * @return the ID of the parent of the loaded node.
     * @see {@link #getDepth()}
     */
    public String getParentId();
    
    /**
     * @return the IDs of the current row's children.
     */
    public Iterator<String> getChildIds();

    /**
     * @return true if the current row has children.
     */
    public boolean getHasChildren();
    
    /**
     * @return true if the current row is the first child of its immediate parent.
     */
    public boolean isFirstChild();

    /**
     * @return true if the current row is the last child of its immediate parent.
     */
    public boolean isLastChild();
    
    /**
     * @return an array of boolean values representing which of the current row's ancestors
     * are the last child of their respective parents.  This array will contain one value
     * for each ancestor up to, but not including the root node.
     */
    public boolean[] getLastChildAncestors();
    
    /**
     * @return true, if the current node is opened in an "open model" tree (where all nodes are closed default),
     *   or closed in an "unopened model" tree (same as "open model", but where all nodes are open by default). 
     */
    public boolean isOpen();
    
    /**
     * Set the current node as open in an "open model" tree.
     * @param open the state to set this node, true for opened
     */
    public void setOpen(boolean open);
    
    /**
     * @return true, if the current node should be vissible.  For a flat tree (non-hierarchical, only ever a single tree depth level) this is always true.  For a normal (ie collapsable) tree, this is true when all of the current node's ancestors are "@link #isOpen()".  For a non-displayable tree (flattend, hierarchical) the current node is opened if all ancestors are "@link #isOpen()".
     * 
     * @see #isOpen()
     * @see #getUseUnopenModel()
     */
    public boolean isVisible();
    
    /**
     * In an "open model" tree, the list of IDs for nodes that are open.
     * 
     * @return a collection of string IDs representing nodes that are open
     */
    public Collection<String> getOpenIds();
    
    /**
     * Replaces the set of open node IDs in an "open model" tree.
     */
    public void setOpenIds(Collection<String> ids);
    
    /**
     * @return true if the current tree uses an "unopen model" (ie all nodes are by default open, and flaging everything else as closed).
     */
    public boolean getUseUnopenModel();
    
    /**
     * In an "unopen model tree" returns the list of nodes that are currently closed.
     * 
     * @return a collection of string IDs representing nodes that are closed
     */
    public Collection<String> getUnopenIds();
    
    /**
     * Replaces the set of closed node IDs in an "unopen model" tree.
     */
    public void setUnopenIds(Collection<String> ids);
}
