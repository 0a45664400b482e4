/*
 * Keeps the open or closed state of tree rows for an ITreeContentProvider and derives each row's
 * depth, last-child ancestor flags and visibility from it. Open state is held either as a list of
 * open ids or, when m_useUnopen is true, as a list of closed ids where every unlisted row counts
 * as open; setOpenIds and setUnopenIds switch between the two models. The ancestor computations
 * walk upward by moving the provider's current row to each parent id and cache the result per
 * parent id, and the public entry points move the provider back to its original row afterwards.
 * Changing open state clears the visibility cache, and refresh clears both caches.
 */
package com.talrero.caf.faces.data.tree.object;

import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.tree.INode;
import com.talrero.caf.faces.data.tree.ITreeContentProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeContentProviderHelper
  implements Serializable
{
  private static final long serialVersionUID = -3317794324095561898L;
  /**
   * Shared empty result for a row with no current row or no parent, giving depth 0.
   */
  protected static final boolean[] ZERO_BOOLEAN_ARRAY = new boolean[0];

  /**
   * Selects which of m_open or m_unopen holds the state; the other list is ignored while this flag
   * keeps its value.
   */
  protected boolean m_useUnopen = false;
  protected Collection<String> m_open = new ArrayList<String>(16);
  protected Collection<String> m_unopen = new ArrayList<String>(16);
  /**
   * Keyed by parent id: one flag per ancestor from the top level down to that parent, true where
   * that ancestor is the last child of its own parent.
   */
  protected Map<String, boolean[]> m_lastChildAncestors;
  /**
   * Keyed by parent id: whether that parent is open and visible, which decides whether its
   * children are shown.
   */
  protected Map<String, Boolean> m_visibleAndOpenAncestors;

  public int getDepth(ITreeContentProvider provider)
  {
    // Depth is the number of ancestors, so a top-level row gets 0 and a row under one parent gets
    // 1.
    return provider.getLastChildAncestors().length;
  }

  public boolean getHasChildren(ITreeContentProvider provider)
  {
    return provider.getChildIds().hasNext();
  }

  public boolean[] getLastChildAncestors(ITreeContentProvider provider)
  {
    if (m_lastChildAncestors == null)
    {
      m_lastChildAncestors = new HashMap<String, boolean[]>(256);
    }
    // The recursive walk moves the provider's current row to ancestors, so the id is saved here
    // and restored in the finally block; if no row was current, nothing is restored.
    String oldId = provider.getRowId();
    try
    {
      return _getLastChildAncestors(provider);
    }
    finally
    {
      String newId = provider.getRowId();
      if ((oldId != null) && (!oldId.equals(newId)))
      {
        provider.setRowById(oldId);
      }
    }
  }

  public boolean isOpen(ITreeContentProvider provider)
  {
    if (!(provider.isRowAvailable()))
    {
      throw new IllegalStateException();
    }
    String cur = provider.getRowId();
    // In the unopen model a row never touched counts as open, while in the open model it counts as
    // closed.
    if (m_useUnopen)
    {
      return (!(m_unopen.contains(cur)));
    }
    return (m_open.contains(cur));
  }

  public void setOpen(ITreeContentProvider provider, boolean open)
  {
    if (!(provider.isRowAvailable()))
    {
      throw new IllegalStateException();
    }
    String cur = provider.getRowId();

    if (m_useUnopen)
    {
      // The contains check before add keeps each id in the list at most once.
      if (open)
        m_unopen.remove(cur);
      else if (!(m_unopen.contains(cur)))
        m_unopen.add(cur);
    }
    else
    {
      if (open)
      {
        if (!(m_open.contains(cur)))
          m_open.add(cur);
      }
      else
      {
        m_open.remove(cur);
      }
    }
    // Visibility depends on open state, so its cache is cleared; the last-child cache does not
    // depend on open state and is kept.
    if (m_visibleAndOpenAncestors == null)
      return;
    m_visibleAndOpenAncestors.clear();
  }

    /**
     * Writes to m_open by node id, whatever model is active, and leaves the visibility cache as it
     * is; openTreeNodes relies on this overload to expand subtrees without moving a provider row.
     */
    public void setOpen(INode node, boolean open) {
        if (open) {
            if (!(m_open.contains(node.getId())))
            	m_open.add(node.getId());
            
        } else {
            m_open.remove(node.getId());
        } 
   
    }
  public boolean isVisible(ITreeContentProvider provider)
  {
    if (m_visibleAndOpenAncestors == null)
    {
      m_visibleAndOpenAncestors = new HashMap<String, Boolean>(256);
    }
    // Saved so the finally block can undo the row moves made while checking ancestors.
    String oldId = provider.getRowId();
    try
    {
      return _isVisible(provider);
    }
    finally
    {
      String newId = provider.getRowId();
      if ((oldId != null) && (!(oldId.equals(newId))))
      {
        provider.setRowById(oldId);
      }
    }
  }

  public Collection<String> getOpenIds(ITreeContentProvider provider)
  {
    // In the open model the live m_open list is returned, so changes the caller makes to it change
    // the state.
    if (!(m_useUnopen))
    {
      return m_open;
    }

    // In the unopen model the open ids are found by scanning every row: a row with children that
    // is not listed as unopen counts as open. Example: rows A (with children), B (leaf) and C
    // (with children) with m_unopen = {C} give [A]. The current row index is restored afterwards.
    int rowIndex = provider.getRowIndex();
    int rowCount = provider.getRowCount();
    List<String> openIds = new ArrayList<String>(rowCount);
    for (int i = 0; i < rowCount; ++i)
    {
      provider.setRowIndex(i);
      if (provider.getHasChildren())
      {
        String cur = provider.getRowId();
        if (!(m_unopen.contains(cur)))
          openIds.add(cur);
      }
    }
    provider.setRowIndex(rowIndex);
    return openIds;
  }

  public void setOpenIds(ITreeContentProvider provider, Collection<String> ids) {
    // Switches to the open model and empties both lists before copying in the given ids.
    m_useUnopen = false;
    m_open.clear();
    m_unopen.clear();
    m_open.addAll(ids);
    if (m_visibleAndOpenAncestors == null)
      return;
    m_visibleAndOpenAncestors.clear();
  }

  public boolean getUseUnopenModel(ITreeContentProvider provider)
  {
    return m_useUnopen;
  }

  public Collection<String> getUnopenIds(ITreeContentProvider provider)
  {
    if (m_useUnopen)
    {
      return m_unopen;
    }

    // Mirror of getOpenIds: in the open model, every row with children that is not in m_open is
    // reported as unopen.
    int rowIndex = provider.getRowIndex();
    int rowCount = provider.getRowCount();
    List<String> unopenIds = new ArrayList<String>(rowCount);
    for (int i = 0; i < rowCount; ++i)
    {
      provider.setRowIndex(i);
      if (provider.getHasChildren())
      {
        String cur = provider.getRowId();
        if (!(m_open.contains(cur)))
          unopenIds.add(cur);
      }
    }
    provider.setRowIndex(rowIndex);
    return unopenIds;
  }

  public void setUnopenIds(ITreeContentProvider provider, Collection<String> ids)
  {
    // Switches to the unopen model, so every row not in ids is now treated as open.
    m_useUnopen = true;
    m_open.clear();
    m_unopen.clear();
    m_unopen.addAll(ids);
    if (m_visibleAndOpenAncestors == null)
      return;
    m_visibleAndOpenAncestors.clear();
  }

  /**
   * Clears both ancestor caches so the next lookups walk the provider again.
   */
  public void refresh()
  {
    if (m_lastChildAncestors != null)
    {
      m_lastChildAncestors.clear();
    }
    if (m_visibleAndOpenAncestors != null)
      m_visibleAndOpenAncestors.clear();
  }

  private boolean[] _getLastChildAncestors(ITreeContentProvider provider)
  {
    if (!(provider.isRowAvailable()))
    {
      return ZERO_BOOLEAN_ARRAY;
    }
    String parentId = provider.getParentId();
    // A row with an empty parent id is top level and has no ancestors.
    if (ConvertUtils.isEmpty(parentId))
    {
      return ZERO_BOOLEAN_ARRAY;
    }
    // The array is cached per parent, so sibling rows share one array instance and callers must
    // not modify it.
    boolean[] lastChildAncestors = m_lastChildAncestors.get(parentId);
    if (lastChildAncestors != null)
    {
      return lastChildAncestors;
    }
    // Moves to the parent, reads its last-child flag, then recurses from the parent row. Example:
    // row R under P under top-level G, where P is not a last child and G is: G yields [], G's
    // entry is [true], P's entry is [true, false], and R's depth is 2.
    provider.setRowById(parentId);
    boolean parentLastChild = provider.isLastChild();
    boolean[] grandparentLastChild = _getLastChildAncestors(provider);
    lastChildAncestors = new boolean[grandparentLastChild.length + 1];
    System.arraycopy(grandparentLastChild, 0, lastChildAncestors, 0, grandparentLastChild.length);
    lastChildAncestors[grandparentLastChild.length] = parentLastChild;
    m_lastChildAncestors.put(parentId, lastChildAncestors);
    return lastChildAncestors;
  }

  private boolean _isVisible(ITreeContentProvider provider)
  {
    if (!(provider.isRowAvailable()))
    {
      return false;
    }
    String parentId = provider.getParentId();
    if (ConvertUtils.isEmpty(parentId))
    {
      // Top-level rows are always visible.
      return true;
    }
    Boolean visible = m_visibleAndOpenAncestors.get(parentId);
    if (visible != null)
    {
      return visible.booleanValue();
    }

    // A row's parent counts as visible and open only when it is open and itself visible; the
    // result is cached per parent so siblings reuse it.
    provider.setRowById(parentId);
    visible = (((provider.isOpen()) && (_isVisible(provider))) ? Boolean.TRUE : Boolean.FALSE);

    m_visibleAndOpenAncestors.put(parentId, visible);
    return visible;
  }
  
  /**
   * Each element of roots is cast to INode, and each root with its descendants is opened down to
   * depth levels.
   */
  public void openTreeNodes(List roots, int depth) {
        for (Object o : roots) {
            INode node = (INode) o;
            open(node, depth);
        }   
     }

    private void open(INode node, int depth) {
     // Depth 1 opens only the node itself and depth 2 adds its children; a negative depth never
     // reaches 0, so the whole subtree is opened.
     if (depth == 0) {
          return;
     }
        
     setOpen(node, true);
      
     for (Object o : node.getChildren()) {
      INode child = (INode) o;
      int currentDepth = depth - 1;
      open(child, currentDepth);
     }
 
    }

}
