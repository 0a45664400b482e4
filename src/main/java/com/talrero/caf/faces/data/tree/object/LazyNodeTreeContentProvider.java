/*
 * Exposes a tree of INode objects as a row model for faces components, with one cursor node
 * (m_current) that the row, tree, selection and EL property calls all read. Rows are reached by id
 * or by depth-first index, and both paths go through walkers that expand nodes only through
 * getRoots and getChildren. Those two methods return per-parent copies that are sorted by the
 * active ISortInfo and then filtered by the filter string; the copies are cached in maps keyed by
 * parent id, with the null key standing for the roots. The same expansion records every node it
 * sees in an id cache, so later lookups by id skip the tree search. The cached row index is reset
 * when the sort, the filter or the cursor changes, and the cached row count is reset by a filter
 * change or by refresh; selection and open state live in two helper objects that are handed this
 * provider.
 */
package com.talrero.caf.faces.data.tree.object;

import com.talrero.caf.faces.bean.PageFlowScopeAdapter;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.CollectionUtils;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.ContentProviderUtils;
import com.talrero.caf.faces.data.IFilterableTableContentProvider;
import com.talrero.caf.faces.data.IRefreshableContentProvider;
import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.data.ISortableTableContentProvider;
import com.talrero.caf.faces.data.el.ValueExpressionRowComparator;
import com.talrero.caf.faces.data.object.SortInfo;
import com.talrero.caf.faces.data.tree.INode;
import com.talrero.caf.faces.data.tree.ISelectableTreeContentProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ExpressionFactory;
import javax.el.PropertyNotFoundException;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.context.FacesContext;

/**
 * Tree content provider over {@link INode} objects. Nodes are addressed by their
 * unique ids, and the children of a node are only requested from the node when
 * they are needed. Sorting and filtering of the nodes are supported independently
 * of the model.
 */
public class LazyNodeTreeContentProvider extends PageFlowScopeAdapter implements ISelectableTreeContentProvider, IRefreshableContentProvider, ISortableTableContentProvider, IFilterableTableContentProvider
{
  //
  // Constructors
  //

  public LazyNodeTreeContentProvider()
  {
    super();
  }

  public LazyNodeTreeContentProvider(INode root)
  {
    // Wraps the single root in a one-element list, so the provider always works on a list of
    // roots.
    this();

    List<INode> roots = new ArrayList<INode>(1);
    roots.add(root);

    setRoots(roots);
  }

  public LazyNodeTreeContentProvider(List list)
  {
    // The caller's list is stored by reference rather than copied, so later changes to it show
    // through whenever no sort or filter copy is cached.
    setRoots(list);
  }

  //
  // Overridden Object methods
  //

  @Override
  public String toString()
  {
    // With no cursor this prints the root list as seen through getRoots, so it is the sorted and
    // filtered view; with a cursor it prints the current node's data, and null data prints as an
    // empty string.
    if (isRowAvailable() == false)
    {
      return (getRoots() != null) ? getRoots().toString() : "null";
    }
    else
    {
      Object row = getCurrentRow();

      return (row != null) ? row.toString() : "";
    }
  }

  //
  // Implemented EL Resolver abstract methods on the PageFlowScopeAdapter
  //

  @Override
  public Object[] getPropertyKeys()
  {
    Object row = getCurrentRow();

    // Unlike the other property methods, this returns an empty key array instead of throwing when
    // there is no current row.
    if (row == null)
    {
      return new Object[0];
    }

    return ContentProviderUtils.getPropertyKeys(row);
  }

  @Override
  public Class<?> getType(Object propertyKey) throws PropertyNotFoundException
  {
    Object row = getCurrentRow();

    // getCurrentRow is null both when no node is current and when the current node's data is null,
    // so either case throws here and in the other property accessors below.
    if (row == null)
    {
      throw new IllegalStateException();
    }

    return ContentProviderUtils.getType(row, propertyKey);
  }

  @Override
  public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException
  {
    Object row = getCurrentRow();

    if (row == null)
    {
      throw new IllegalStateException();
    }

    return ContentProviderUtils.getValue(row, propertyKey);
  }

  @Override
  public boolean hasProperty(Object propertyKey)
  {
    Object row = getCurrentRow();

    if (row == null)
    {
      throw new IllegalStateException();
    }

    return ContentProviderUtils.hasProperty(row, propertyKey);
  }

  public boolean isReadOnly(Object propertyKey) throws ELException, PropertyNotFoundException
  {
    Object row = getCurrentRow();

    if (row == null)
    {
      throw new IllegalStateException();
    }

    return ContentProviderUtils.isReadOnly(row, propertyKey);
  }

  public void setValue(Object propertyKey, Object value) throws ELException, PropertyNotFoundException
  {
    Object row = getCurrentRow();

    if (row == null)
    {
      throw new IllegalStateException();
    }

    ContentProviderUtils.setValue(row, propertyKey, value);
  }

  //
  // Implemented IRefreshableContentProvider method
  //

  public void refresh()
  {
    // Resets the cursor, the cached index and count, and the id cache. The sort and filter maps
    // are emptied rather than dropped, so the active sort and filter still apply and their copies
    // are rebuilt from the nodes on next access. m_roots and the open state in m_treeHelper are
    // left as they are.
    m_current = null;
    m_index = -1;
    m_count = -1;
    m_nodes.clear();

    if (m_sortedChildren != null)
    {
      m_sortedChildren.clear();
    }

    if (m_filteredChildren != null)
    {
      m_filteredChildren.clear();
    }

    m_selectableHelper.refresh();
  }

  public boolean supportsAutoRefresh()
  {
    return false;
  }

  public void setAutoRefresh(boolean autorefresh) throws ContentProviderException
  {
    // Since supportsAutoRefresh is always false, passing true always throws a localized
    // ContentProviderException, and passing false does nothing.
    if (autorefresh == true && supportsAutoRefresh() == false)
    {
      throw new ContentProviderException(ContextUtils.localizeMessage("POP.016.0032", null, true));
    }
  }

  public boolean isAutoRefresh()
  {
    return false;
  }

  public boolean getNeedRefresh()
  {
    return false;
  }

  public void setNeedRefresh(boolean needRefresh)
  {
    // Same rule as setAutoRefresh: true always throws and false is a no-op.
    if (needRefresh == true && supportsAutoRefresh() == false)
    {
      throw new ContentProviderException(ContextUtils.localizeMessage("POP.016.0033", null, true));
    }
  }

  //
  // Implemented row methods
  //

  public boolean isRowAvailable()
  {
    INode node = getCurrent();

    return node != null;
  }

  public int getRowCount()
  {
    // The count is computed once by walking the whole tree; this expands every node, and only
    // refresh or a filter change resets the cached value.
    if (m_count < 0)
    {
      m_count = 0;

      // The walker expands nodes through getChildren, so the count covers only the sorted and
      // filtered view, and each node visited is also added to m_nodes.
      for (Iterator<INode> i = new DepthFirstTreeWalker(); i.hasNext();)
      {
        m_count++;
        i.next();
      }
    }

    return m_count;
  }

  public int getRowIndex()
  {
    INode node = getCurrent();

    // The index is found lazily by counting nodes in depth-first order up to the current node.
    // This is linear in the row's position, and the result is cached until setRowById, setSort or
    // setFilter resets it.
    if (m_index < 0 && node != null)
    {
      m_index = 0;
      // Example: with roots A (children A1, A2) and B, and A2 current, the walker yields A, A1 and
      // then A2, so m_index stops at 2.
      for (Iterator<INode> i = new DepthFirstTreeWalker(); i.hasNext() && i.next() != node; m_index++)
      {
      }
    }

    return m_index;
  }

  public void setRowIndex(int rowIndex)
  {
    if (rowIndex < 0)
    {
      // A negative index clears the cursor, and m_index ends at -1 below.
      setRowById(null);
    }
    else
    {
      if (m_index != rowIndex)
      {
        // A walk relative to the cursor is used only when the current index is known and the
        // target is at most half of it. Otherwise the walk restarts at the first root.
        if (m_index >= 0 && m_index / 2 >= rowIndex)
        {
          if (m_index > rowIndex)
          {
            // A walker built on a node returns that node itself on its first next() call, so the
            // loop consumes the current node first. Example: from index 10 to 4, the loop makes
            // six calls, which return rows 10 through 5, and the next call yields row 4.
            Iterator<INode> walker = new ReverseDepthFirstTreeWalker(getCurrent());
            for (int i = m_index; i > rowIndex && walker.hasNext(); i--)
            {
              walker.next();
            }
            // If the walker runs out before reaching the target, the cursor is cleared.
            setRowById((walker.hasNext()) ? walker.next().getId() : null);
          }
          else if (m_index < rowIndex)
          {
            Iterator<INode> walker = new DepthFirstTreeWalker(getCurrent());
            for (int i = m_index; i < rowIndex && walker.hasNext(); i++)
            {
              walker.next();
            }
            setRowById((walker.hasNext()) ? walker.next().getId() : null);
          }
        }
        else
        {
          // Example: over A, A1, A2, rowIndex 2 skips A and A1, and then next() yields A2. An
          // index past the last row leaves the cursor null.
          Iterator<INode> walker = new DepthFirstTreeWalker();
          for (int i = 0; i < rowIndex && walker.hasNext(); i++)
          {
            walker.next();
          }
          setRowById((walker.hasNext()) ? walker.next().getId() : null);
        }
      }
    }

    // setRowById always resets m_index to -1, so the requested index is stored again here, but
    // only when a node was actually reached.
    if (getCurrent() != null)
    {
      m_index = rowIndex;
    }
    else
    {
      m_index = -1;
    }
  }

  public void openTreeNodes(int depth)
  {
    // Passes the sorted and filtered roots, so nodes that are filtered out are never opened
    // through this call.
    m_treeHelper.openTreeNodes(getRoots(), depth);
  }

  public String getRowVariable()
  {
    return m_var;
  }

  public void setRowVariable(String var)
  {
    m_var = var;
  }

  public Object getCurrentRow()
  {
    INode node = getCurrent();

    // The row exposed to components is the node's data, not the INode itself.
    return (node != null) ? node.getData() : null;
  }

  //
  // Row id methods
  //

  public boolean isAddressable()
  {
    return true;
  }

  public String getRowId()
  {
    INode node = getCurrent();

    return (node != null) ? node.getId() : null;
  }

  public void setRowById(String id)
  {
    // Clearing the cursor first means a null or unknown id always leaves no current row.
    m_index = -1;
    m_current = null;

    if (id != null)
    {
      // Look the node up in the cache first, then search the tree
      synchronized (this)
      {
        // m_nodes is cleared only by refresh. After a filter or sort change, an id seen earlier
        // still resolves from this cache without the tree being searched again.
        m_current = m_nodes.get(id);

        if (m_current == null)
        {
          // The breadth-first search expands the tree through getChildren, which fills m_nodes as
          // it goes. This put also covers matching roots, which getChildren does not record unless
          // they have been expanded.
          m_current = findNodeById(id);

          if (m_current != null)
          {
            m_nodes.put(id, m_current);
          }
        }
      }
    }
  }

  //
  // ISelectableTreeContentProvider delegated methods
  //

  public boolean isRowSelected()
  {
    // Selection state is kept by m_selectableHelper; each of these calls passes this provider to
    // it.
    return m_selectableHelper.isRowSelected(this);
  }

  public void setRowSelected(boolean selected)
  {
    m_selectableHelper.setRowSelected(this, selected);
  }

  public int getRowSelectedCount()
  {
    return m_selectableHelper.getRowSelectedCount(this);
  }

  public Collection<String> getRowSelectedIds()
  {
    return m_selectableHelper.getRowSelectedIds(this);
  }

  public void setRowSelectedIds(Collection ids)
  {
    m_selectableHelper.setRowSelectedIds(this, ids);
  }

  public boolean getUseUnselectedModel()
  {
    return m_selectableHelper.getUseUnselectedModel(this);
  }

  public Collection<String> getRowUnselectedIds()
  {
    return m_selectableHelper.getRowUnselectedIds(this);
  }

  public void setRowUnselectedIds(Collection ids)
  {
    m_selectableHelper.setRowUnselectedIds(this, ids);
  }

  public boolean isRowMixed()
  {
    return m_selectableHelper.isRowMixed(this);
  }

  //
  // Implemented the ISortableTableContentProvider methods
  //

  public ISortInfo getSort()
  {
    return m_sort;
  }

  public void setSort(ISortInfo sort)
  {
    // An equal sort is a no-op, so the cached sorted copies survive repeated calls with the same
    // sort.
    if (m_sort.equals(sort))
    {
      return;
    }

    m_sort = sort;
    // m_count is not reset, since reordering siblings does not change how many nodes are
    // reachable.
    m_index = -1;

    if (m_sort.equals(NO_SORT) == false)
    {
      if (m_sortedChildren != null)
      {
        m_sortedChildren.clear();
      }
      else
      {
        // The map is keyed by parent id, with null for the roots, and it is filled lazily by
        // getRoots and getChildren.
        m_sortedChildren = new HashMap<String, List<INode>>(256);
      }
    }
    else if (m_sortedChildren != null)
    {
      // Going back to NO_SORT drops the map, so getChildren and getRoots return the nodes' own
      // lists again.
      m_sortedChildren.clear();
      m_sortedChildren = null;
    }

    if (m_filteredChildren != null)
    {
      // Filtered lists are copies taken from the sorted lists, so they must be rebuilt in the new
      // order.
      m_filteredChildren.clear();
    }
  }

  //
  // Implemented tree methods
  //

  public Iterator<String> getRootIds()
  {
    List<INode> roots = getRoots();

    if (roots == null)
    {
      // No roots yields an empty iterator instead of failing.
      return Collections.emptyIterator();
    }
    else
    {
      // The ids follow the sorted and filtered order of getRoots.
      return new NodeIdsIterator(roots);
    }
  }

  public int getDepth()
  {
    return m_treeHelper.getDepth(this);
  }

  public String getParentId()
  {
    INode node = getCurrent();

    if (node == null)
    {
      throw new IllegalStateException();
    }
    else
    {
      // A root has no parent, so its parent id is null.
      node = node.getParent();

      return (node != null) ? node.getId() : null;
    }
  }

  public Iterator<String> getChildIds()
  {
    INode node = getCurrent();

    if (node == null)
    {
      throw new IllegalStateException();
    }
    else
    {
      // getChildren also records the parent and its children in m_nodes, so ids returned here can
      // later be resolved by setRowById straight from the cache.
      return new NodeIdsIterator(getChildren(node));
    }
  }

  public boolean getHasChildren()
  {
    INode node = getCurrent();

    if (node == null)
    {
      throw new IllegalStateException();
    }
    else
    {
      // This is judged on the filtered view, so a node whose children are all filtered out reports
      // no children.
      return getChildren(node).isEmpty() == false;
    }
  }

  public boolean isFirstChild()
  {
    INode node = getCurrent();

    if (node == null)
    {
      throw new IllegalStateException();
    }
    else
    {
      INode parent = node.getParent();

      if (parent == null)
      {
        // The node is compared by identity with the first element of the sorted and filtered
        // sibling list, not with the model's own order.
        return getRoots().get(0) == node;
      }
      else
      {
        return getChildren(parent).get(0) == node;
      }
    }
  }

  public boolean isLastChild()
  {
    INode node = getCurrent();

    if (node == null)
    {
      throw new IllegalStateException();
    }
    else
    {
      INode parent = node.getParent();

      if (parent == null)
      {
        return getRoots().get(getRoots().size() - 1) == node;
      }
      else
      {
        List<? extends INode> children = getChildren(parent);

        // Same identity check against the last element of the parent's filtered, sorted children.
        return children.get(children.size() - 1) == node;
      }
    }
  }

  public boolean[] getLastChildAncestors()
  {
    // Open and visible state is kept by m_treeHelper; the methods down to setUnopenIds pass this
    // provider to it.
    return m_treeHelper.getLastChildAncestors(this);
  }

  public boolean isOpen()
  {
    return m_treeHelper.isOpen(this);
  }

  public void setOpen(boolean open)
  {
    m_treeHelper.setOpen(this, open);
  }

  public boolean isVisible()
  {
    return m_treeHelper.isVisible(this);
  }

  public Collection<String> getOpenIds()
  {
    return m_treeHelper.getOpenIds(this);
  }

  public void setOpenIds(Collection<String> ids)
  {
    m_treeHelper.setOpenIds(this, ids);
  }

  public boolean getUseUnopenModel()
  {
    return m_treeHelper.getUseUnopenModel(this);
  }

  public Collection<String> getUnopenIds()
  {
    return m_treeHelper.getUnopenIds(this);
  }

  public void setUnopenIds(Collection<String> ids)
  {
    m_treeHelper.setUnopenIds(this, ids);
  }

  //
  // IFilterableTableContentProvider methods
  //

  public boolean isFilterable()
  {
    // This becomes true whenever a non-null filter expression is set through
    // setRowFilterValueExpression.
    return m_filterable;
  }

  public String getFilter()
  {
    return m_filter;
  }

  public void setFilter(String filter)
  {
    String oldFilter = m_filter;

    // The new value is stored even when the check below treats it as unchanged, so replacing one
    // empty filter with another still updates m_filter.
    m_filter = filter;

    // Two filters that are both empty according to ConvertUtils.isEmpty, or that are equal, change
    // nothing, and the caches are kept.
    if (ConvertUtils.isEmpty(oldFilter) && ConvertUtils.isEmpty(filter) ||
        oldFilter != null && oldFilter.equals(filter))
    {
      return;
    }

    // A filter change alters which nodes are reachable, so both the cached count and the cached
    // index are reset.
    m_count = -1;
    m_index = -1;

    if (isFilterable() == false || ConvertUtils.isEmpty(filter) == true)
    {
      // When the provider is not filterable or the filter is empty, the map is dropped and
      // getChildren returns unfiltered lists. The sort cache is kept, because filtering is applied
      // on top of the sorted copies.
      if (m_filteredChildren != null)
      {
        m_filteredChildren.clear();
        m_filteredChildren = null;
      }
    }
    else
    {
      if (m_filteredChildren != null)
      {
        m_filteredChildren.clear();
      }
      else
      {
        m_filteredChildren = new HashMap<String, List<INode>>(256);
      }
    }
  }

  //
  // Open state methods
  //

  public void setOpenToDepth(int depth)
  {
    // Collects the ids of every node shallower than depth and makes them the whole open set.
    // Example: depth 2 opens the roots (depth 0) and their children (depth 1); depth 0 opens
    // nothing.
    List<String> ids = new ArrayList<String>(64);

    // Breadth-first order visits nodes level by level, so the first node at or below the cut-off
    // depth ends the loop.
    for (Iterator<INode> i = new BreadthFirstTreeWalker(); i.hasNext();)
    {
      INode node = i.next();

      // Calculate the depth of the node
      int nodeDepth = 0;
      // Depth is the number of ancestors, so a root has depth 0.
      for (INode parent = node.getParent(); parent != null; parent = parent.getParent())
      {
        nodeDepth++;
      }

      if (nodeDepth >= depth)
      {
        break;
      }

      ids.add(node.getId());
    }

    setOpenIds(ids);
  }

  //
  // Public Properties
  //

  public List<INode> getRoots()
  {
    // The roots are processed in two stages: first sorted into a copy cached under the null key,
    // then filtered into a second copy cached under the same key in m_filteredChildren. With
    // neither a sort nor a filter active, m_roots itself is returned.
    List<INode> roots = m_roots;

    synchronized (this)
    {
      if (m_sortedChildren != null)
      {
        roots = m_sortedChildren.get(null);

        if (roots == null)
        {
          roots = new ArrayList<INode>(m_roots);

          // NodeComparator compares the nodes' data using the active sort and row variable.
          Collections.sort(roots, new NodeComparator(m_sort, m_var));

          m_sortedChildren.put(null, roots);
        }
      }
      else
      {
        roots = m_roots;
      }
    }

    if (m_filteredChildren != null)
    {
      List<INode> filtered = m_filteredChildren.get(null);

      if (filtered == null)
      {
        filtered = new ArrayList<INode>(roots);

        // CollectionUtils.filter works in place on the copy, so the cached sorted list is left
        // whole.
        CollectionUtils.filter(filtered, getFilter(), new NodeFilterableValueDecorator(getRowFilterValueExpression(), getRowVariable()));

        m_filteredChildren.put(null, filtered);
      }

      roots = filtered;
    }

    return roots;
  }

  public void setRoots(List<? extends INode> roots)
  {
    // The unchecked cast lets a list of any INode subtype be stored. Cached sorted and filtered
    // copies of the roots are not cleared here, so refresh is needed before they reflect new
    // roots.
    m_roots = (List<INode>) roots;
  }

  public INode getCurrent()
  {
    return m_current;
  }

  public void setCurrent(INode current)
  {
    // Unlike setRowById, this does not reset m_index or record the node in m_nodes.
    m_current = current;
  }

  public void setFilterable(boolean filterable)
  {
    m_filterable = filterable;
  }

  @Deprecated
  public javax.faces.el.ValueBinding getRowFilterValueBinding()
  {
    // Wraps the current expression in the legacy ValueBinding type.
    return ComponentUtils.wrapExpression(getRowFilterValueExpression());
  }

  @Deprecated
  public void setRowFilterValueBinding(javax.faces.el.ValueBinding binding)
  {
    if (binding == null)
    {
      setRowFilterValueExpression(null);
    }
    else
    {
      // Adapts a legacy binding into a ValueExpression using the JSF reference implementation's
      // adapter class.
      setRowFilterValueExpression(new com.sun.faces.application.ValueExpressionValueBindingAdapter(binding));
    }
  }

  public ValueExpression getRowFilterValueExpression()
  {
    return m_filterValue;
  }

  public void setRowFilterValueExpression(ValueExpression binding)
  {
    m_filterValue = binding;
    // Setting a non-null expression makes the provider filterable, and null turns filtering off.
    // The filter cache is not changed until setFilter is next called.
    setFilterable(m_filterValue != null);
  }

  @Deprecated
  public void setRowFilterValueBindingAsString(String binding)
  {
    setRowFilterValueExpressionAsString(binding);
  }

  public void setRowFilterValueExpressionAsString(String binding)
  {
    // This needs a current FacesContext, since the ELContext and the ExpressionFactory are taken
    // from it.
    FacesContext ctx = FacesContext.getCurrentInstance();
    ELContext elContext = ctx.getELContext();
    ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();

    // The expression is created with Object as its expected type.
    setRowFilterValueExpression(expressionFactory.createValueExpression(elContext, binding, Object.class));
  }

  //
  // Member variables
  //

  protected static final ISortInfo NO_SORT = new SortInfo();
  /**
   * Holds selection state; refresh also resets it.
   */
  protected SelectableTreeContentProviderHelper m_selectableHelper = new SelectableTreeContentProviderHelper();
  protected TreeContentProviderHelper m_treeHelper = new TreeContentProviderHelper();
  protected List<INode> m_roots;
  protected INode m_current;
  /**
   * -1 means the index of the current node is not yet known, and getRowIndex computes it on
   * demand.
   */
  protected int m_index = -1;
  /**
   * -1 means the row count has not been computed yet.
   */
  protected int m_count = -1;
  protected String m_var;
  /**
   * Starts as NO_SORT, which keeps m_sortedChildren null until a different sort is set.
   */
  protected ISortInfo m_sort = LazyNodeTreeContentProvider.NO_SORT;
  /**
   * Sorted child lists keyed by parent id, with the null key for the roots; null while no sort is
   * active.
   */
  protected Map<String, List<INode>> m_sortedChildren;
  /**
   * Id-to-node cache filled by getChildren and setRowById and emptied only by refresh.
   */
  protected Map<String, INode> m_nodes = new HashMap<String, INode>(256);
  protected boolean m_filterable;
  protected String m_filter;
  protected ValueExpression m_filterValue;
  /**
   * Filtered copies of the sorted lists, using the same keys; null while no filter applies.
   */
  protected Map<String, List<INode>> m_filteredChildren;

  //
  // Finds a node by id
  //
  protected INode findNodeById(String id)
  {
    // Searches breadth-first over the sorted and filtered view, so shallow nodes are found after
    // fewer expansions, and nodes outside the filtered view are never reached.
    for (Iterator<INode> i = new BreadthFirstTreeWalker(); i.hasNext();)
    {
      INode n = i.next();

      if (id.equals(n.getId()))
      {
        return n;
      }
    }

    return null;
  }

  //
  // Method that is used to get the cached children.  It makes sure the
  // children are sorted if necessary. The children are also added to the m_nodes list for
  // easy lookup later.
  //
  protected List<? extends INode> getChildren(INode parent)
  {
    synchronized (this)
    {
      List<? extends INode> children = null;

      if (m_sortedChildren != null)
      {
        // Sorted copies are cached per parent id, so nodes that share an id share one cached list.
        children = m_sortedChildren.get(parent.getId());

        if (children == null)
        {
          // The copy keeps the node's own list unchanged while it is sorted.
          children = new ArrayList<INode>(parent.getChildren());

          Collections.sort(children, new NodeComparator(m_sort, m_var));

          m_sortedChildren.put(parent.getId(), (List<INode>) children);
        }
      }
      else
      {
        // Without a sort, the node's own list is used directly, with no copy.
        children = parent.getChildren();
      }

      // The parent and all its sorted children are recorded before filtering, so even children
      // that are filtered out become resolvable by id.
      m_nodes.put(parent.getId(), parent);

      final int l = children.size();
      for (int i = 0; i < l; i++)
      {
        INode child = children.get(i);
        m_nodes.put(child.getId(), child);
      }

      if (m_filteredChildren != null)
      {
        List<INode> filtered = m_filteredChildren.get(parent.getId());

        if (filtered == null)
        {
          // A filter is applied to a copy of the sorted list, so the sorted cache stays complete.
          filtered = new ArrayList<INode>(children);

          CollectionUtils.filter(filtered, getFilter(), new NodeFilterableValueDecorator(getRowFilterValueExpression(), getRowVariable()));

          m_filteredChildren.put(parent.getId(), filtered);
        }

        children = filtered;
      }

      return children;
    }
  }

  //
  // Comparator used to sort the Nodes
  //
  protected static class NodeComparator extends ValueExpressionRowComparator
  {
    public NodeComparator(ISortInfo sortInfo, String rowVariable)
    {
      super(sortInfo, rowVariable);
    }

    public int compare(Object o1, Object o2)
    {
      // Both arguments must be INode; otherwise a ClassCastException names the offending class, or
      // "null".
      if (!(o1 instanceof INode))
      {
        throw new ClassCastException(o1 != null ? o1.getClass().getName() : "null");
      }

      if (!(o2 instanceof INode))
      {
        throw new ClassCastException(o2 != null ? o2.getClass().getName() : "null");
      }

      // Sorting compares the nodes' data, not the nodes themselves.
      return super.compare(((INode) o1).getData(), ((INode) o2).getData());
    }
  }

  // Calculates the value for the filter
  protected static class NodeFilterableValueDecorator extends CollectionUtils.RowValueExpressionFilterableValueDecorator
  {
    public NodeFilterableValueDecorator(ValueExpression valueBinding, String rowVariable)
    {
      super(valueBinding, rowVariable);
    }

    public String calculateValue(Object o)
    {
      // A null node raises NullPointerException and a non-INode raises ClassCastException;
      // otherwise the filter value is computed from the node's data.
      if (o == null)
      {
        throw new NullPointerException();
      }

      if (!(o instanceof INode))
      {
        throw new ClassCastException(o.getClass().getName());
      }

      return super.calculateValue(((INode) o).getData());
    }
  }

  //
  // Iterator used to get the node ids for the roots or children.
  //
  protected static class NodeIdsIterator implements Iterator<String>
  {
    /**
     * -1 means next() has not been called yet; next() increments before reading. Example: for a
     * list of two, hasNext is true at -1 and at 0, and false at 1.
     */
    protected int m_index = -1;
    protected List<? extends INode> m_nodes;

    public NodeIdsIterator(List<? extends INode> nodes)
    {
      // The list is kept by reference, so a list changed during iteration shows the change.
      m_nodes = nodes;
    }

    public boolean hasNext()
    {
      return m_index + 1 < m_nodes.size();
    }

    public String next()
    {
      if (++m_index >= m_nodes.size())
      {
        throw new NoSuchElementException();
      }

      return m_nodes.get(m_index).getId();
    }

    public void remove()
    {
      throw new UnsupportedOperationException();
    }
  }

  //
  // depth-first iteration of the tree.  Used to count the nodes
  // and to set the rowIndex.
  //
  protected class DepthFirstTreeWalker implements Iterator<INode>
  {
    /**
     * When m_checkedNext is true, m_next already holds the node that next() will return. next()
     * clears the flag, so the following hasNext call advances from the node just returned.
     */
    protected boolean m_checkedNext;
    protected INode m_next;

    public DepthFirstTreeWalker()
    {
      List<INode> roots = getRoots();

      // With no roots, m_next stays null and m_checkedNext stays false, so the first hasNext call
      // returns false.
      if (roots != null && roots.isEmpty() == false)
      {
        m_next = roots.get(0);
        m_checkedNext = true;
      }
    }

    public DepthFirstTreeWalker(INode node)
    {
      // The walk starts at node but does not stop at the end of node's subtree; it climbs through
      // the ancestors and continues with the rest of the tree in depth-first order.
      m_next = node;
      m_checkedNext = true;
    }

    public boolean hasNext()
    {
      if (m_checkedNext == false)
      {
        m_checkedNext = true;

        if (m_next != null)
        {
          INode current = m_next;
          m_next = null;

          // Children come from getChildren, so the walk order matches the sorted and filtered row
          // order.
          List<? extends INode> children = getChildren(current);
          if (children.isEmpty() == true)
          {
            // A leaf moves on to its next sibling, or to the next sibling of the nearest ancestor
            // that has one. Example: with roots A (children A1, A2) and B, A2 is last among its
            // siblings, so the walk climbs to A and moves on to B.
            while (current != null)
            {
              List<INode> siblings = getSiblings(current);
              int index = siblings.indexOf(current);

              // A node is missing from its sibling list when it is not in its parent's current
              // view, such as after a filter change; the walk then fails with a localized
              // FacesException.
              if (index < 0)
              {
                throw new FacesException(ContextUtils.localizeMessage("POP.016.0034", null, true));
              }
              else
              {
                if (index < siblings.size() - 1)
                {
                  m_next = siblings.get(index + 1);
                  break;
                }
                else
                {
                  current = current.getParent();
                }
              }
            }
          }
          else
          {
            // A node with children always continues with its first child, which gives pre-order.
            m_next = children.get(0);
          }
        }
      }

      return m_next != null;
    }

    public INode next()
    {
      if (hasNext() == false)
      {
        throw new NoSuchElementException();
      }
      m_checkedNext = false;

      return m_next;
    }

    public void remove()
    {
      throw new UnsupportedOperationException();
    }
  }

  //
  // reverse depth-first iteration of the tree.  Used to set the rowIndex.
  //
  protected class ReverseDepthFirstTreeWalker implements Iterator<INode>
  {
    protected boolean m_checkedNext;
    protected INode m_next;

    public ReverseDepthFirstTreeWalker()
    {
      List<INode> roots = getRoots();

      if (roots != null && roots.isEmpty() == false)
      {
        // Iterate to the last root
        m_next = getRoots().get(getRoots().size() - 1);

        // Iterate to the last descendent of the last root
        for (List<? extends INode> children = m_next.getChildren(); children.isEmpty() == false; children = m_next.getChildren())
        {
          m_next = children.get(children.size() - 1);
        }

        m_checkedNext = true;
      }
    }

    public ReverseDepthFirstTreeWalker(INode node)
    {
      // As with the forward walker, the first next() call returns node itself.
      m_next = node;
      m_checkedNext = true;
    }

    public boolean hasNext()
    {
      if (m_checkedNext == false)
      {
        m_checkedNext = true;

        if (m_next != null)
        {
          INode current = m_next;
          m_next = null;

          // Get the siblings and the node's index
          List<INode> siblings = getSiblings(current);
          // The same FacesException as in the forward walk is raised when the node is not among
          // its siblings.
          int index = siblings.indexOf(current);

          if (index < 0)
          {
            throw new FacesException(ContextUtils.localizeMessage("POP.016.0034", null, true));
          }
          else
          {
            // The node before a node in pre-order is its previous sibling's deepest last
            // descendant, or its parent when it is a first child. Example: stepping back from B
            // over A (children A1, A2) lands on A2.
            if (index > 0)
            {
              // Iterate to the previous sibling
              m_next = siblings.get(index - 1);

              // Iterate to the last descendent of the previous sibling
              for (List<? extends INode> children = getChildren(m_next); children.isEmpty() == false; children = getChildren(m_next))
              {
                m_next = children.get(children.size() - 1);
              }
            }
            else
            {
              // Iterate to the parent.
              m_next = current.getParent();
            }
          }
        }
      }

      return m_next != null;
    }

    public INode next()
    {
      if (hasNext() == false)
      {
        throw new NoSuchElementException();
      }
      m_checkedNext = false;

      return m_next;
    }

    public void remove()
    {
      throw new UnsupportedOperationException();
    }
  }

  //
  // breadth-first iteration of the tree.  Used to go from depth 0 to depth n.
  //
  protected class BreadthFirstTreeWalker implements Iterator<INode>
  {
    protected boolean m_checkedNext;
    protected INode m_next;

    /**
     * Visits nodes level by level. After each node it looks for the next node at the same depth,
     * and when a level runs out it searches again from the first root at one level deeper.
     */
    public BreadthFirstTreeWalker()
    {

      List<INode> roots = getRoots();

      if (roots != null && roots.isEmpty() == false)
      {
        m_next = roots.get(0);
        m_checkedNext = true;
      }
    }

    public BreadthFirstTreeWalker(INode node)
    {
      m_next = node;
      m_checkedNext = true;
    }

    public boolean hasNext()
    {
      if (m_checkedNext == false)
      {
        m_checkedNext = true;

        if (m_next != null)
        {
          INode current = m_next;

          // Calculate the depth of the node
          int currentDepth = 0;
          for (INode parent = current.getParent(); parent != null; parent = parent.getParent())
          {
            currentDepth++;
          }

          m_next = findNext(current, currentDepth, currentDepth);

          // Example: with roots A (children A1, A2) and B (child B1), the order is A, B, A1, A2,
          // B1. After B no depth-0 node is left, so the search restarts at A for depth 1 and finds
          // A1.
          if (m_next == null)
          {
            List<INode> roots = getRoots();

            if (roots != null && roots.isEmpty() == false)
            {
              m_next = findNext(roots.get(0), 0, currentDepth + 1);
            }
          }
        }
      }

      return m_next != null;
    }

    public INode next()
    {
      if (hasNext() == false)
      {
        throw new NoSuchElementException();
      }
      m_checkedNext = false;

      return m_next;
    }

    public void remove()
    {
      throw new UnsupportedOperationException();
    }

    protected INode findNext(INode current, int currentDepth, int targetDepth)
    {
      // When the search starts above the target depth, the starting node itself must be
      // considered. Lowering the index by one makes the "next sibling" step pick the node itself.
      boolean firstPass = currentDepth < targetDepth;

      findLoop:
      while (current != null)
      {
        List<INode> siblings = getSiblings(current);
        int index = siblings.indexOf(current);

        if (index < 0)
        {
          throw new FacesException(ContextUtils.localizeMessage("POP.016.0034", null, true));
        }
        else
        {
          if (firstPass)
          {
            firstPass = false;
            index--;
          }

          // Each step tries the next sibling and descends along first children to the target
          // depth. A childless node on the way makes the search continue after that node at its
          // own depth. When there is no next sibling, the search climbs to the parent, one level
          // up.
          if (index < siblings.size() - 1)
          {
            // Iterate to the next sibling
            current = siblings.get(index + 1);

            // Iterate to the first descendent
            for (; currentDepth != targetDepth; currentDepth++)
            {
              // Example: findNext(A, 0, 1) takes A itself in the first pass, descends to A's first
              // child A1 and returns it.
              List<? extends INode> children = getChildren(current);
              if (children.isEmpty())
              {
                // No descendent at the target depth, continue after this node
                continue findLoop;
              }
              else
              {
                current = children.get(0);
              }
            }

            // We found the next node.
            return current;
          }
          else
          {
            // Iterate to the parent
            current = current.getParent();
            // Climbing above a root sets current to null, which ends the loop, and the method
            // returns null.
            currentDepth--;
          }
        }
      }

      return null;
    }
  }

  protected List<INode> getSiblings(INode current)
  {
    // Siblings come from the same sorted and filtered view that the walkers use. With no parent
    // and no roots the list is empty, so the walkers' indexOf check returns -1 and they throw.
    INode parent = current.getParent();

    if (parent != null)
    {
      return (List<INode>) getChildren(parent);
    }
    else
    {
      List<INode> roots = getRoots();

      if (roots != null)
      {
        return roots;
      }
      else
      {
        return Collections.<INode> emptyList();
      }
    }
  }
}
