/*
 * Presents a forest of INode objects as a flat, selectable, filterable table whose rows are walked
 * in tree order. setList flattens the roots depth-first into the row list handed to the superclass
 * and keeps the nested roots in m_roots. sort then rebuilds the row order by sorting each sibling
 * list with NodeComparator and appending rows recursively. Row ids come from node ids, and tree
 * questions about the current row are answered from the node returned by getCurrentNode. Expansion
 * state is delegated to m_helper and mixed-selection state to a
 * SelectableTreeContentProviderHelper, while getCurrentRow hands out the node's data rather than
 * the node.
 */
package com.talrero.caf.faces.data.tree.object;

import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.data.el.ValueExpressionRowComparator;
import com.talrero.caf.faces.data.object.FilterableSelectableListTableContentProvider;
import com.talrero.caf.faces.data.object.SelectableListTableContentProvider;
import com.talrero.caf.faces.data.tree.INode;
import com.talrero.caf.faces.data.tree.ISelectableTreeContentProvider;
import com.talrero.caf.faces.render.html.tree.TreeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.el.ELContext;
import javax.el.ValueExpression;

/**
 * An implementation of <code>ITreeContentProvider</code> that easily supports trees.
 * A tree is represented by passing API-created <code>INode</code> objects as the root(s)
 * of the tree.
 */
public class NodeTreeContentProvider extends FilterableSelectableListTableContentProvider
                                     implements ISelectableTreeContentProvider
   {
   ///////////////////////////////////
   // Serialization
   ///////////////////////////////////
   
   private static final long serialVersionUID = -4547931655965581160L;
   
   ///////////////////////////////////
   // Construction
   ///////////////////////////////////
   
   public NodeTreeContentProvider()
      {
      // The tree-aware helper is required because isRowMixed casts m_selectableHelper to
      // SelectableTreeContentProviderHelper; m_rowId gets a placeholder because ids come from
      // calculateRowId.
      m_selectableHelper = new SelectableTreeContentProviderHelper();
      // row IDs come from the nodes, see calculateRowId
      m_rowId = new DummyValueExpression();
      }
   
   /**
    * Constructor
    * @param root The root node in the tree.
    */
   public NodeTreeContentProvider(INode root)
      {
      // A single root is wrapped in a one-element list and sent through setList, so it is
      // flattened and sorted like the list constructor's roots.
      this();
      List<INode> roots = new ArrayList<INode>(1);
      roots.add(root);
      setList(roots);
      }
   
   /**
    * Constructor
    * @param roots The root nodes in the tree.
    */
   public NodeTreeContentProvider(List<?> roots)
      {
      // The helper and placeholder expression are assigned only after super(roots) returns.
      super(roots);
      m_selectableHelper = new SelectableTreeContentProviderHelper();
      // row IDs come from the nodes, see calculateRowId
      m_rowId = new DummyValueExpression();
      }
   
   ///////////////////////////////////
   // ITreeContentProvider interface
   ///////////////////////////////////
   
   public Iterator<String> getRootIds()
      {
      // Before any list is set, or after setList(null), there are no roots and the iterator is
      // empty.
      if (m_roots == null)
         return Collections.emptyIterator();
      return new NodeIdsIterator(m_roots);
      }
   
   public int getDepth()
      {
      return m_helper.getDepth(this);
      }
   
   public String getParentId()
      {
      // getCurrentNode throws IllegalStateException when the current row is not an INode; a null
      // parent yields a null parent id.
      INode node = getCurrentNode();
      INode parent = node.getParent();
      return (parent != null) ? parent.getId() : null;
      }
   
   public Iterator<String> getChildIds()
      {
      INode node = getCurrentNode();
      return new NodeIdsIterator(node.getChildren());
      }
   
   public boolean getHasChildren()
      {
      INode node = getCurrentNode();
      return !node.getChildren().isEmpty();
      }
   
   /**
    * A node without a parent is treated as a root and compared by identity against m_roots; for
    * roots [A, B], A is first and B is not.
    */
   public boolean isFirstChild()
      {
      INode node = getCurrentNode();
      INode parent = node.getParent();
      if (parent == null)
         return m_roots.get(0) == node;
      return parent.getChildren().get(0) == node;
      }
   
   public boolean isLastChild()
      {
      // Mirrors isFirstChild using the last element; for children [C1, C2, C3], only C3 is last.
      INode node = getCurrentNode();
      INode parent = node.getParent();
      if (parent == null)
         return m_roots.get(m_roots.size() - 1) == node;
      List<? extends INode> children = parent.getChildren();
      return children.get(children.size() - 1) == node;
      }
   
   public boolean[] getLastChildAncestors()
      {
      return m_helper.getLastChildAncestors(this);
      }
   
   public boolean isOpen()
      {
      return m_helper.isOpen(this);
      }
   
   public void setOpen(boolean open)
      {
      m_helper.setOpen(this, open);
      }
   
   public boolean isVisible()
      {
      return m_helper.isVisible(this);
      }
   
   public Collection<String> getOpenIds()
      {
      return m_helper.getOpenIds(this);
      }
   
   public void setOpenIds(Collection<String> ids)
      {
      m_helper.setOpenIds(this, ids);
      }
   
   public boolean getUseUnopenModel()
      {
      return m_helper.getUseUnopenModel(this);
      }
   
   public Collection<String> getUnopenIds()
      {
      return m_helper.getUnopenIds(this);
      }
   
   public void setUnopenIds(Collection<String> ids)
      {
      m_helper.setUnopenIds(this, ids);
      }
   
   /**
    * Template rows are not offered for trees.
    */
   public boolean getCanTemplateRow()
      {
      return false;
      }
   
   public boolean isRowMixed()
      {
      // The cast relies on the constructors installing a SelectableTreeContentProviderHelper.
      return ((SelectableTreeContentProviderHelper)m_selectableHelper).isRowMixed(this);
      }
   
   ///////////////////////////////////
   // IRepeatingContentProvider interface
   ///////////////////////////////////
   
   public Object getCurrentRow()
      {
      // The superclass returns the stored row, which is a node here; rows that are not nodes are
      // passed through unchanged.
      Object row = super.getCurrentRow();
      if (!(row instanceof INode))
         return row;
      INode node = (INode)row; 
      return (node != null) ? node.getData() : null;
      }
   
   ///////////////////////////////////
   // Internal implementation
   ///////////////////////////////////
   
   /**
    * Rebuilds the flattened row list from the root nodes in sort order.
    * This should get called by any subclasses whenever the m_roots variable changes.
    */
   protected void sort()
      {
      // Until roots, rows, row variable and sort info are all set, nothing happens and the rows
      // keep the order produced by flatten.
      if (m_roots == null || m_list == null || m_var == null || m_sort == null)
         return;
      
      m_helper.refresh();
      
      // m_list is cleared and refilled in place, then also used as the unfiltered list before
      // filter runs.
      m_list.clear();
      sort(m_roots, m_list);
      m_unfilteredlist = m_list;
      filter();
      }
   
   /**
    * Overridden to listen for a list change. This will be called by subclasses!
    */
   public void setList(List<?> list)
      {
      // A null list clears the roots and the original list before the superclass is told.
      if (list == null)
         {
         m_roots = null;
         m_originalList = null;
         super.setList(list);
         return;
         }
      
      List<Object> originalList = (List<Object>)list;
      // Depth-first pre-order: roots [A, B] with A's children [A1, A2] become [A, A1, A2, B].
      List<Object> tempList = new LinkedList<Object>();
      flatten(originalList, tempList);
      list = tempList;
      // While the superclass builds its rows, m_roots is null, so any call to sort in that time
      // returns at once; the roots are restored afterwards and sort runs once.
      m_roots = null;
      super.setList(list);
      // Assigned after super.setList, so it ends as the nested root list, not the flattened one.
      m_originalList = originalList;
      m_roots = originalList;
      sort();
      }
   
   /**
    * The index is ignored. sort looks rows up in m_map by this id, so nodes sharing an id share
    * one entry.
    */
   protected String calculateRowId(int index, Object data)
      {
      INode node = (INode)data;
      return (node != null) ? node.getId() : null;
      }
   
   protected INode getCurrentNode()
      {
      // Calls the superclass directly because this class's getCurrentRow returns the node's data.
      Object row = super.getCurrentRow();
      if (!(row instanceof INode))
         throw new IllegalStateException();
      return (INode)row;
      }
   
   /**
    * Implementation for managing the expansion state of the tree.
    */
   protected TreeContentProviderHelper m_helper = new TreeContentProviderHelper();
   
    /**
    * Opens all tree nodes.
    * @param depth The maximum depth.
    */
   public void setOpenToDepth(int depth)
      {
      // The depth is kept for getOpenToDepth before TreeUtils applies it to this provider.
      this.openToDepth = depth;             
      TreeUtils.setOpenToDepth(this, depth);
      }
   
   public void openTreeNodes(int depth)
      {               
      m_helper.openTreeNodes(m_roots, depth);
      }
   
   public int getOpenToDepth()
      {
      return this.openToDepth;
      }
   
   protected int openToDepth = 0;
   
   /**
    * Collections.sort reorders the caller's lists in place, meaning the roots list and each node's
    * child list. A node is appended, and its subtree visited, only if its id has a row in m_map.
    * Otherwise its whole subtree is skipped. Because master is m_list when called from sort(),
    * row.index equals the row's position. For example, roots [B, A] sorted to [A, B] give A index
    * 0, then A's descendants, then B.
    */
   protected void sort(List<?> nodes, List<Object> master)
      {
      Collections.sort(nodes, new NodeComparator(m_sort, m_var));
      for (int i = 0; i < nodes.size(); i++)
         {
         INode node = (INode)nodes.get(i);
         String id = node.getId();
         SelectableListTableContentProvider.Row row = m_map.get(id);
         if (row != null)
            {
            row.index = m_list.size();
            master.add(row);
            sort(node.getChildren(), master);
            }
         }
      }
   
   protected void flatten(List<?> nodes, List<Object> master)
      {
      for (int i = 0; i < nodes.size(); i++)
         {
         INode node = (INode)nodes.get(i);
         master.add(node);
         flatten(node.getChildren(), master);
         }
      }
   
   ///////////////////////////////////
   // Variables
   ///////////////////////////////////
   
   protected List<Object> m_roots;
   
   ///////////////////////////////////
   // Supporting classes
   ///////////////////////////////////
   
   /**
    * A comparator for comparing value nodes.
    */
   protected static class NodeComparator extends ValueExpressionRowComparator
      {
      public NodeComparator(ISortInfo sortInfo, String rowVariable)
         {
         super(sortInfo, rowVariable);
         }
      
      /**
       * Only INode arguments are accepted; anything else throws ClassCastException naming its
       * class, or "null". The nodes' data values are compared using the sort info and row
       * variable.
       */
      public int compare(Object o1, Object o2)
         {
         if (!(o1 instanceof INode))
            throw new ClassCastException((o1 != null) ? o1.getClass().getName() : "null");
         if (!(o2 instanceof INode))
            throw new ClassCastException((o2 != null) ? o2.getClass().getName() : "null");
         return super.compare(((INode)o1).getData(), ((INode)o2).getData());
         }
      }
   
   /**
    * An iterator across a list of INode objects that returns their IDs.
    */
   protected static class NodeIdsIterator implements Iterator<String>
      {
      /**
       * Keeps a reference to the list rather than a copy; m_index starts at -1, before the first
       * element.
       */
      public NodeIdsIterator(List<?> nodes)
         {
         m_nodes = nodes;
         }
      
      public boolean hasNext()
         {
         // For a two-element list, next returns ids at 0 and 1, after which hasNext is false.
         return m_index + 1 < m_nodes.size();
         }
      
      public String next()
         {
         if (++m_index >= m_nodes.size())
            throw new NoSuchElementException();
         return ((INode)m_nodes.get(m_index)).getId();
         }
      
      public void remove()
         {
         throw new UnsupportedOperationException();
         }
      
      protected int m_index = -1;
      protected List<?> m_nodes;
      }
   
   /**
    * A placeholder that keeps m_rowId non-null. It evaluates to null, is literal and read-only,
    * ignores setValue, hashes to 0, and its equals returns false for every argument, including
    * itself.
    */
   protected static class DummyValueExpression extends ValueExpression implements Serializable
      {
      ///////////////////////////////////
      // Serialization
      ///////////////////////////////////
      
      private static final long serialVersionUID = 2415638484708877968L;

      @Override
      public Class<?> getExpectedType()
         {
         return Object.class;
         }

      @Override
      public Class<?> getType(ELContext elContext)
         {
         return null;
         }

      @Override
      public Object getValue(ELContext elContext)
         {
         return null;
         }

      @Override
      public boolean isReadOnly(ELContext elContext)
         {
         return true;
         }

      @Override
      public void setValue(ELContext elContext, Object value)
         {
         // no-op
         }

      @Override
      public String getExpressionString()
         {
         return "!!dummy!!";
         }

      @Override
      public boolean isLiteralText()
         {
         return true;
         }

      @Override
      public boolean equals(Object other)
         {
         return false;
         }

      @Override
      public int hashCode()
         {
         return 0;
         }
      }
   }
