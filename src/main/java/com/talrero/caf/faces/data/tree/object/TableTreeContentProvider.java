/*
 * Presents an addressable table provider as a tree by wrapping it in m_table and forwarding the
 * table, property, selection, sort, filter, refresh, update and transaction calls to it. Calls
 * tied to an optional interface reach the table only when it implements that interface; otherwise
 * they do nothing or return a fixed default such as false, 0, null, an empty list or a new
 * SortInfo. Tree facts (root ids, depth, parent id, child ids, child flags) are read through
 * m_table.getValue, using property keys held in the configurable field-name properties. Open,
 * visible and last-child-ancestor state is handled by m_helper, which is handed this provider on
 * each call. m_table must be set before use, and each tree getter needs its field name set first
 * or it throws NullPointerException.
 */
package com.talrero.caf.faces.data.tree.object;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.faces.bean.PageFlowScopeAdapter;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.IAddressableTableContentProvider;
import com.talrero.caf.faces.data.IFilterableTableContentProvider;
import com.talrero.caf.faces.data.IRefreshableContentProvider;
import com.talrero.caf.faces.data.ISelectableTableContentProvider;
import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.data.ISortableTableContentProvider;
import com.talrero.caf.faces.data.ITransactionalContentProvider;
import com.talrero.caf.faces.data.IUpdateableContentProvider;
import com.talrero.caf.faces.data.IUpdateableTableContentProvider;
import com.talrero.caf.faces.data.object.SortInfo;
import com.talrero.caf.faces.data.tree.ITreeContentProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;

/**
 * An adapter class that presents a tree over a table that contains
 * the appropriate annotations.
 */
public class TableTreeContentProvider extends PageFlowScopeAdapter implements ITreeContentProvider,
        IRefreshableContentProvider, ISortableTableContentProvider, IFilterableTableContentProvider,
        ISelectableTableContentProvider, ITransactionalContentProvider, IUpdateableTableContentProvider {

    /**
     * Leaves m_table null. Guarded methods still return their defaults because instanceof is false
     * for null, but every unguarded forward, such as getRowCount or getValue, throws until
     * setTable is called.
     */
    public TableTreeContentProvider() {
        super();
    }
    /**
     * The field names stay null here, so the table can be browsed but every tree getter that reads
     * a field throws until the matching setter is called.
     */
    public TableTreeContentProvider(IAddressableTableContentProvider table) {
        this();
        m_table = table;
    }

    /**
     * Each name is a property key later passed to m_table.getValue; for example, a depthFieldName
     * of "level" makes getDepth read the table's "level" value.
     */
    public TableTreeContentProvider(IAddressableTableContentProvider table, String rootIdsFieldName,
            String depthFieldName,  String parentIdFieldName, String childIdsFieldName,
            String hasChildrenFieldName, String firstChildFieldName, String lastChildFieldName) {
        this(table);
        m_rootIdsFieldName = rootIdsFieldName;
        m_depthFieldName = depthFieldName;
        m_parentIdFieldName = parentIdFieldName;
        m_childIdsFieldName = childIdsFieldName;
        m_hasChildrenFieldName = hasChildrenFieldName;
        m_firstChildFieldName = firstChildFieldName;
        m_lastChildFieldName = lastChildFieldName;
    }

    // property get/set
    
    public Object[] getPropertyKeys() {
        // The plain property reads are forwarded without any interface check, because
        // IAddressableTableContentProvider itself supplies them.
        return m_table.getPropertyKeys();
    }
    public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
        return m_table.getType(propertyKey);
    }
    public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
        return m_table.getValue(propertyKey);
    }
    public boolean hasProperty(Object propertyKey) {
        return m_table.hasProperty(propertyKey);
    }
    /**
     * When the table is not updateable, every key is reported read-only. This matches setValue
     * below, which drops writes in that case.
     */
    public boolean isReadOnly(Object propertyKey) throws ELException, PropertyNotFoundException {
        if (m_table instanceof IUpdateableContentProvider) {
            return ((IUpdateableContentProvider) m_table).isReadOnly(propertyKey);
        }
        return true;
    }
    /**
     * Writes are dropped silently rather than rejected when the table cannot be updated, so
     * callers get no error for a lost value.
     */
    public void setValue(Object propertyKey, Object value) throws ELException, PropertyNotFoundException {
        if (m_table instanceof IUpdateableContentProvider) {
            ((IUpdateableContentProvider) m_table).setValue(propertyKey, value);
        }
    }

    // ITransactionalContentProvider methods
    
    public void applyChanges() throws ContentProviderException {
        // Does nothing for non-transactional tables. A ContentProviderException from the table
        // propagates to the caller unchanged.
        if (m_table instanceof ITransactionalContentProvider) {
            ((ITransactionalContentProvider) m_table).applyChanges();
        }
    }
    public void cancelChanges() throws ContentProviderException {
        if (m_table instanceof ITransactionalContentProvider) {
            ((ITransactionalContentProvider) m_table).cancelChanges();
        }
    }
    
    // IRefreshableContentProvider methods
    
    public boolean isAutoRefresh() {
        // With a non-refreshable table this answers false, and supportsAutoRefresh also answers
        // false, so a caller checking support first never attempts auto refresh.
        if (m_table instanceof IRefreshableContentProvider) {
            return ((IRefreshableContentProvider) m_table).isAutoRefresh();
        }
        return false;
    }    
    public boolean getNeedRefresh() {
        if (m_table instanceof IRefreshableContentProvider) {
            return ((IRefreshableContentProvider) m_table).getNeedRefresh();
        }
        return false;
    }    
    public void setNeedRefresh(boolean needRefresh) {
        if (m_table instanceof IRefreshableContentProvider) {
            ((IRefreshableContentProvider) m_table).setNeedRefresh(needRefresh);
        }
    }    
    /**
     * The table refreshes first, when it can. m_helper.refresh runs in every case, even when the
     * table is not refreshable, and it is skipped only if the table's refresh throws.
     */
    public void refresh() throws ContentProviderException {
        if (m_table instanceof IRefreshableContentProvider) {
            ((IRefreshableContentProvider) m_table).refresh();
        }
        m_helper.refresh();
    }
    /**
     * Ignored for tables that are not refreshable, so a later isAutoRefresh still returns false.
     */
    public void setAutoRefresh(boolean autorefresh) throws ContentProviderException {
        if (m_table instanceof IRefreshableContentProvider) {
            ((IRefreshableContentProvider) m_table).setAutoRefresh(autorefresh);
        }
    }
    public boolean supportsAutoRefresh() {
        if (m_table instanceof IRefreshableContentProvider) {
            return ((IRefreshableContentProvider) m_table).supportsAutoRefresh();
        }
        return false;
    }
    
    // ITableContentProvider methods
    
    public int getRowCount() {
        // The row cursor belongs entirely to the wrapped table; this class keeps no row position
        // of its own.
        return m_table.getRowCount();
    }    
    public int getRowIndex() {
        return m_table.getRowIndex();
    }    
    public String getRowVariable() {
        return m_table.getRowVariable();
    }    
    public boolean isRowAvailable() {
        return m_table.isRowAvailable();
    }    
    public void setRowIndex(int rowIndex) {
        m_table.setRowIndex(rowIndex);
    }    
    public void setRowVariable(String var) {
        m_table.setRowVariable(var);
    }    
    public Object getCurrentRow() {
        return m_table.getCurrentRow();
    }

    // IAddressableTableContentProvider methods
    
    public boolean isAddressable() {
        return m_table.isAddressable();
    }    
    public String getRowId() {
        return m_table.getRowId();
    }    
    /**
     * Moves the table's cursor by id. Values read afterwards through getValue, including the tree
     * fields, come from whatever state the table holds after this call.
     */
    public void setRowById(String id) {
        m_table.setRowById(id);
    }
    
    // IUpdateableTableContentProvider methods
    
    public boolean getCanTemplateRow() {
        // Template-row support needs IUpdateableTableContentProvider. Without it, the getters
        // report no template row and the setters, createRow and deleteRow do nothing.
        if (m_table instanceof IUpdateableTableContentProvider) {
            return ((IUpdateableTableContentProvider) m_table).getCanTemplateRow();
        }
        return false;
    }    
    public void setCanTemplateRow(boolean value) {
        if (m_table instanceof IUpdateableTableContentProvider) {
            ((IUpdateableTableContentProvider) m_table).setCanTemplateRow(value);
        }
    }    
    public boolean isTemplateRow() {
        if (m_table instanceof IUpdateableTableContentProvider) {
            return ((IUpdateableTableContentProvider) m_table).isTemplateRow();
        }
        return false;
    }    
    public void setTemplateRow() {
        if (m_table instanceof IUpdateableTableContentProvider) {
            ((IUpdateableTableContentProvider) m_table).setTemplateRow();
        }
    }    
    public void setCurrentRow(Object row) {
        if (m_table instanceof IUpdateableTableContentProvider) {
            ((IUpdateableTableContentProvider) m_table).setCurrentRow(row);
        }
    }    
    public void createRow() throws ContentProviderException {
        if (m_table instanceof IUpdateableTableContentProvider) {
            ((IUpdateableTableContentProvider) m_table).createRow();
        }
    }
    public void deleteRow() throws ContentProviderException {
        if (m_table instanceof IUpdateableTableContentProvider) {
            ((IUpdateableTableContentProvider) m_table).deleteRow();
        }
    }
    
    // ISortableTableContentProvider methods
    
    public ISortInfo getSort() {
        // A non-sortable table gets a new SortInfo on every call, and setSort is ignored. Changing
        // the returned object therefore has no effect on the next getSort.
        if (m_table instanceof ISortableTableContentProvider) {
            return ((ISortableTableContentProvider) m_table).getSort();
        }
        return new SortInfo();
    }
    public void setSort(ISortInfo sort) {
        if (m_table instanceof ISortableTableContentProvider) {
            ((ISortableTableContentProvider) m_table).setSort(sort);
        }
    }

    // ISelectableTableContentProvider methods
    
    public int getRowSelectedCount() {
        // Without selection support, nothing is reported selected. The id lists are
        // Collections.emptyList instances, which throw if a caller tries to add to them.
        if (m_table instanceof ISelectableTableContentProvider) {
            return ((ISelectableTableContentProvider) m_table).getRowSelectedCount();
        }
        return 0;
    }    
    public Collection<String> getRowSelectedIds() {
        if (m_table instanceof ISelectableTableContentProvider) {
            return ((ISelectableTableContentProvider) m_table).getRowSelectedIds();
        }
        return Collections.emptyList();
    }
    public Collection<String> getRowUnselectedIds() {
        if (m_table instanceof ISelectableTableContentProvider) {
            return ((ISelectableTableContentProvider) m_table).getRowUnselectedIds();
        }
        return Collections.emptyList();
    }
    public boolean getUseUnselectedModel() {
        if (m_table instanceof ISelectableTableContentProvider) {
            return ((ISelectableTableContentProvider) m_table).getUseUnselectedModel();
        }
        return false;
    }
    public boolean isRowSelected() {
        if (m_table instanceof ISelectableTableContentProvider) {
            return ((ISelectableTableContentProvider) m_table).isRowSelected();
        }
        return false;
    }
    public void setRowSelected(boolean selected) {
        if (m_table instanceof ISelectableTableContentProvider) {
            ((ISelectableTableContentProvider) m_table).setRowSelected(selected);
        }
    }
    /**
     * The raw collection is handed to the table as is; this class neither checks nor copies its
     * elements.
     */
    public void setRowSelectedIds(Collection ids) {
        if (m_table instanceof ISelectableTableContentProvider) {
            ((ISelectableTableContentProvider) m_table).setRowSelectedIds(ids);
        }
    }
    public void setRowUnselectedIds(Collection ids) {
        if (m_table instanceof ISelectableTableContentProvider) {
            ((ISelectableTableContentProvider) m_table).setRowUnselectedIds(ids);
        }
    }
    
    // IFilterableTableContentProvider methods
    
    public boolean isFilterable() {
        // A table that is not filterable reports no filter, returning null rather than an empty
        // string, and setFilter drops any value given.
        if (m_table instanceof IFilterableTableContentProvider) {
            return ((IFilterableTableContentProvider) m_table).isFilterable();
        }
        return false;
    }    
    public String getFilter() {
        if (m_table instanceof IFilterableTableContentProvider) {
            return ((IFilterableTableContentProvider) m_table).getFilter();
        }
        return null;
    }
    public void setFilter(String filter) {
        if (m_table instanceof IFilterableTableContentProvider) {
            ((IFilterableTableContentProvider) m_table).setFilter(filter);
        }
    }
    
    // ITreeContentProvider methods

    public Iterator<String> getRootIds() {
        // The value is returned directly if it is already an Iterator, so it can be walked only
        // once. Any other value goes through ListTools.objectToCollection, and a fresh iterator is
        // made over the result.
        if (m_rootIdsFieldName == null) throw new NullPointerException("rootIdsFieldName");
        Object o = m_table.getValue(m_rootIdsFieldName);
        return (o instanceof Iterator) ? ((Iterator) o) : ListTools.objectToCollection(o).iterator();
    }
    public int getDepth() {
        if (m_depthFieldName == null) throw new NullPointerException("depthFieldName");
        // Passes the table value to ConvertUtils.intValue with 0 given as the second argument.
        return ConvertUtils.intValue(m_table.getValue(m_depthFieldName), 0);
    }
    public String getParentId() {
        if (m_parentIdFieldName == null) throw new NullPointerException("parentFieldName");
        // The table value is turned into a String by ConvertUtils.toString rather than cast, so
        // non-String ids are accepted.
        return ConvertUtils.toString(m_table.getValue(m_parentIdFieldName));
    }
    public Iterator<String> getChildIds() {
        if (m_childIdsFieldName == null) throw new NullPointerException("childIdsFieldName");
        Object o = m_table.getValue(m_childIdsFieldName);
        // Uses the same conversion as getRootIds: an Iterator passes through unchanged, and
        // anything else becomes an iterator over ListTools.objectToCollection of the value.
        return (o instanceof Iterator) ? ((Iterator) o) : ListTools.objectToCollection(o).iterator();
    }
    public boolean getHasChildren() {
        if (m_hasChildrenFieldName == null) throw new NullPointerException("hasChildrenFieldName");
        // Each boolean tree flag is read by passing the raw table value to ConvertUtils.isTrue, so
        // the column need not hold a Boolean.
        return ConvertUtils.isTrue(m_table.getValue(m_hasChildrenFieldName));
    }
    public boolean isFirstChild() {
        if (m_firstChildFieldName == null) throw new NullPointerException("firstChildFieldName");
        return ConvertUtils.isTrue(m_table.getValue(m_firstChildFieldName));
    }
    public boolean isLastChild() {
        if (m_lastChildFieldName == null) throw new NullPointerException("lastChildFieldName");
        return ConvertUtils.isTrue(m_table.getValue(m_lastChildFieldName));
    }
    public boolean[] getLastChildAncestors() {
        // The helper receives this provider rather than m_table, so it works through this
        // wrapper's own methods.
        return m_helper.getLastChildAncestors(this);
    }
    public boolean isOpen() {
        // Open state lives in m_helper, not in the table. Because of that, the table's refresh
        // does not touch it, and refresh() here also calls m_helper.refresh.
        return m_helper.isOpen(this);
    }
    public void setOpen(boolean open) {
        m_helper.setOpen(this, open);
    }
    public boolean isVisible() {
        return m_helper.isVisible(this);
    }
    public Collection<String> getOpenIds() {
        return m_helper.getOpenIds(this);
    }
    public void setOpenIds(Collection<String> ids) {
        // The open and unopen id collections are passed to the helper as given; how it stores or
        // combines them is up to TreeContentProviderHelper.
        m_helper.setOpenIds(this, ids);
    }
    public boolean getUseUnopenModel() {
        return m_helper.getUseUnopenModel(this);
    }
    public Collection<String> getUnopenIds() {
        return m_helper.getUnopenIds(this);
    }
    public void setUnopenIds(Collection<String> ids) {
        m_helper.setUnopenIds(this, ids);
    }
    
    // properties get/set
    
    public IAddressableTableContentProvider getTable() {
        return m_table;
    }
    public void setTable(IAddressableTableContentProvider table) {
        // Swaps the wrapped table but keeps the same m_helper, so any open state it holds carries
        // over to the new table. The field names are not checked against the new table's property
        // keys.
        m_table = table;
    }
    
    public String getRootIdsFieldName() {
        return m_rootIdsFieldName;
    }
    public void setRootIdsFieldName(String rootIdsFieldName) {
        // Field-name setters do no validation. A null name makes the matching tree getter throw
        // NullPointerException on its next call.
        m_rootIdsFieldName = rootIdsFieldName;
    }
    public String getChildIdsFieldName() {
        return m_childIdsFieldName;
    }
    public void setChildIdsFieldName(String childIdsFieldName) {
        m_childIdsFieldName = childIdsFieldName;
    }
    public String getDepthFieldName() {
        return m_depthFieldName;
    }
    public void setDepthFieldName(String depthFieldName) {
        m_depthFieldName = depthFieldName;
    }
    public String getFirstChildFieldName() {
        return m_firstChildFieldName;
    }
    public void setFirstChildFieldName(String firstChildFieldName) {
        m_firstChildFieldName = firstChildFieldName;
    }
    public String getHasChildrenFieldName() {
        return m_hasChildrenFieldName;
    }
    public void setHasChildrenFieldName(String hasChildrenFieldName) {
        m_hasChildrenFieldName = hasChildrenFieldName;
    }
    public String getLastChildFieldName() {
        return m_lastChildFieldName;
    }
    public void setLastChildFieldName(String lastChildFieldName) {
        m_lastChildFieldName = lastChildFieldName;
    }
    public String getParentIdFieldName() {
        return m_parentIdFieldName;
    }
    public void setParentIdFieldName(String parentIdFieldName) {
        m_parentIdFieldName = parentIdFieldName;
    }
    
    // non-public variables
    
    protected IAddressableTableContentProvider m_table;
    /**
     * Built by the field initializer, so every constructor path, including the no-argument one,
     * has a non-null helper before its body runs.
     */
    protected TreeContentProviderHelper m_helper = new TreeContentProviderHelper();
    /**
     * The tree field names are null until set by the full constructor or the setters below, and
     * each is checked by its tree getter before use.
     */
    protected String m_rootIdsFieldName;
    protected String m_depthFieldName;
    protected String m_parentIdFieldName;
    protected String m_childIdsFieldName;
    protected String m_hasChildrenFieldName;
    protected String m_firstChildFieldName;
    protected String m_lastChildFieldName;
}
