package com.talrero.caf.faces.data.tree.object;

import com.talrero.caf.faces.data.ISelectableTableContentProvider;
import com.talrero.caf.faces.data.object.SelectableTableContentProviderHelper;
import com.talrero.caf.faces.data.tree.ISelectableTreeContentProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Adds a per-row cache of mixed and not-mixed states on top of the table selection helper. Both
 * sets are keyed by row ID.
 */
public class SelectableTreeContentProviderHelper extends SelectableTableContentProviderHelper
   {
   ///////////////////////////////////
   // Serialization
   ///////////////////////////////////
   
   private static final long serialVersionUID = -3788589814756911054L;
   
   ///////////////////////////////////
   // ISelectableTableContentProviderHelper interface
   ///////////////////////////////////
   
   /**
    * Selects or unselects a single tree node.
    * @param provider The provider that's providing selections.
    * @param selected If true, select the row, if false, unselect the row.
    */
   public void setRowSelected(ISelectableTableContentProvider provider, boolean selected)
      {
      // Mixed state depends on the selection, so any selection change invalidates both caches.
      // They are cleared before the superclass updates the selection.
      if (m_mixed != null)
         m_mixed.clear();
      
      if (m_notMixed != null)
         m_notMixed.clear();
      
      super.setRowSelected(provider, selected);
      }
   
   /**
    * Selects a set of row IDs.
    * @param provider The provider that's providing selections.
    * @param ids The list of IDs.
    */
   public void setRowSelectedIds(ISelectableTableContentProvider provider, Collection<String> ids)
      {
      if (m_mixed != null)
         m_mixed.clear();
      
      if (m_notMixed != null)
         m_notMixed.clear();
      
      super.setRowSelectedIds(provider, ids);
      }
   
   /**
    * Unselects a set of row IDs.
    * @param provider The provider that's providing selections.
    * @param ids The list of IDs.
    */
   public void setRowUnselectedIds(ISelectableTableContentProvider provider, Collection<String> ids)
      {
      if (m_mixed != null)
         m_mixed.clear();
      
      if (m_notMixed != null)
         m_notMixed.clear();
      
      super.setRowUnselectedIds(provider, ids);
      }
   
   /**
    * Returns true if the current row has both selected and unselected descendants.
    * @param provider The provider that's providing the tree.
    * @return True if the current row has both selected and unselected descendants.
    */
   public boolean isRowMixed(ISelectableTreeContentProvider provider)
      {
      // The caches are created on first use, so the selection setters and refresh must tolerate
      // null sets.
      if (m_mixed == null)
         m_mixed = new HashSet<String>(256);
      
      if (m_notMixed == null)
         m_notMixed = new HashSet<String>(256);
      
      // The walk below moves the provider's current row with setRowById, so the caller's row is
      // saved here.
      String oldId = provider.getRowId();
      
      try
         {
         return _isRowMixed(provider);
         }
      finally
         {
         // The caller's row is restored even if the walk throws. Nothing is restored when there
         // was no current row to begin with.
         String newId = provider.getRowId();
         if (oldId != null && !oldId.equals(newId))
            provider.setRowById(oldId);
         }
      }
   
   /**
    * Removes all cached information, forcing all calculations to be
    * re-computed. Subclasses should call this when their tree
    * changes in a manner that cannot be determined. Otherwise,
    * this is typically unnecessary.
    */
   public void refresh()
      {
      if (m_mixed != null)
         m_mixed.clear();
      
      if (m_notMixed != null)
         m_notMixed.clear();
      }
   
   ///////////////////////////////////
   // Internal implementation
   ///////////////////////////////////
   
   private boolean _isRowMixed(ISelectableTreeContentProvider provider)
      {
      // A row that cannot be made current is reported as not mixed and is not cached.
      if (!provider.isRowAvailable())
         return false;
      
      String id = provider.getRowId();
      // Cached results short-circuit the walk, so each subtree is evaluated at most once until a
      // selection change or refresh clears the caches.
      if (m_mixed.contains(id))
         return true;
      if (m_notMixed.contains(id))
         return false;
      
      boolean mixed = _isRowMixedDescending(provider);
      if (mixed)
         m_mixed.add(id);
      else
         m_notMixed.add(id);
      return mixed;
      }
   
   /**
    * Must be called with the row to test as the provider's current row. It leaves the provider
    * positioned on whichever descendant it visited last.
    */
   private boolean _isRowMixedDescending(ISelectableTreeContentProvider provider)
      {
      boolean selected = provider.isRowSelected();
      Iterator<String> childIds = provider.getChildIds();
      
      // if the current node has no children, then it can't be mixed
      if (!childIds.hasNext())
         return false;
      
      // check selected children
      List<String> uncachedChildren = new ArrayList<String>(16);
      for (Iterator<String> iterator = childIds; iterator.hasNext();)
         {
         String childId = iterator.next();
         
         // if the current node has a mixed child, then it's mixed
         if (m_mixed.contains(childId))
            return true;
         
         if (!m_notMixed.contains(childId))
            uncachedChildren.add(childId);
         
         // This checks the child's selected state, read from the set of the current model, against
         // the parent's own state. A child that differs makes the parent mixed without evaluating
         // the child.
         if (selected == (m_useUnselected ? m_unselected.contains(childId) : !m_selected.contains(childId)))
            return true;
         }
      
      // no children are mixed or have the opposite selected state;
      // every child is already cached as not mixed
      if (uncachedChildren.isEmpty())
         return false;
      
      // check uncached children
      int count = uncachedChildren.size();
      for (int index = 0; index < count; index++)
         {
         String childId = uncachedChildren.get(index);
         // The cursor moves to each uncached child so that its selection state can be read and its
         // subtree checked recursively. The recursion depth equals the depth of that subtree.
         provider.setRowById(childId);
         if (selected != provider.isRowSelected() || _isRowMixed(provider))
            return true;
         }
      
      // the current node must not be mixed, then
      return false;
      }
   
   ///////////////////////////////////
   // Variables
   ///////////////////////////////////
   
   protected Set<String> m_mixed;
   protected Set<String> m_notMixed;
   }
