package com.talrero.caf.faces.data.object;

import com.sun.faces.application.MethodExpressionMethodBindingAdapter;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.IPageableTableContentProvider;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;

/**
 * A Pageable table data
 * provider will cache data for each row in the 
 * data set after a PageService call. Every subsequent
 * call on the rows contained in this cache will not 
 * result in a PageService call
 * If a row(s) is requested and is not part of the PageService 
 * result set already retrieved, whole table is refreshed 
 * using a table data provider 
 * 
 * Please note that this table content provider implementation
 * introduces changes in standard table bean behavior. If some 
 * of the rows in underlying data set already has been retrieved, 
 * list will add them in old places and add only new rows to it.
 * This can result in situation when list isn't ordered.
 */
public class PageableTableContentProvider extends SelectableListTableContentProvider 
    implements IPageableTableContentProvider {


	/**
	 * A serialized instance carries the row cache and the bound list or array.
	 */
	private static final long serialVersionUID = -1919591504894185267L;

	/**
     * page bean's pageRowIndex
     */
    protected int pageRowIndex = 0;

    /**
     * current row cache
     */
    protected List<Object> rowCache = new ArrayList<Object>();

    /**
     * total row count
     */
    protected int rowCount = -1;

    // helper fields

    /**
     * table data provider
     */
    protected ITableContentProvider table = null;

    /**
     * is table set flag
     */
    protected boolean tableSet = false;

    /**
     * list data
     */
    protected List<Object> list = null;

    /**
     * is list set flag
     */
    protected boolean listSet = false;

    /**
     * array data
     */
    protected Object[] array = null;

    /**
     * is array set flag
     */
    protected boolean arraySet = false;

    protected MethodExpression refreshPageBinding = null;

    public PageableTableContentProvider() {
    }

    public PageableTableContentProvider(Object[] array) {
        super(array);
        setArray(array);
    }

    public PageableTableContentProvider(List<?> list) {
        super(list);
        setList(list);
    }

    public PageableTableContentProvider(ITableContentProvider contentProvider) {
        this();
        setTable(contentProvider);
    }

    public PageableTableContentProvider(List<?> list, String rowIdBinding, String rowVariable) {
        super(list, rowIdBinding, rowVariable);
        setList(list);
    }

    public PageableTableContentProvider(List<?> list, String rowIdBinding) {
        super(list, rowIdBinding);
        setList(list);
    }

    @Deprecated
    public PageableTableContentProvider(List<?> list, ValueBinding rowIdBinding) {
        super(list, rowIdBinding);
        setList(list);
    }
    
    public PageableTableContentProvider(List<?> list, ValueExpression rowIdExpression) {
        super(list, rowIdExpression);
        setList(list);
    }

    public PageableTableContentProvider(Object[] array, String rowIdBinding, String rowVariable) {
        super(array, rowIdBinding, rowVariable);
        setArray(array);
    }

    public PageableTableContentProvider(Object[] array, String rowIdBinding) {
        super(array, rowIdBinding);
        setArray(array);
    }
    
    @Deprecated
    public PageableTableContentProvider(Object[] array, ValueBinding rowIdBinding) {
        super(array, rowIdBinding);
        setArray(array);
    }
    
    public PageableTableContentProvider(Object[] array, ValueExpression rowIdExpression) {
        super(array, rowIdExpression);
        setArray(array);
    }

    public PageableTableContentProvider(ITableContentProvider tableContentProvider, String rowIdBinding, String rowVariable) {
        super((List<?>)null, rowIdBinding, rowVariable);
        setTable(tableContentProvider);
    }

    public PageableTableContentProvider(ITableContentProvider tableContentProvider, String rowIdBinding) {
        super((List<?>)null, rowIdBinding);
        setTable(tableContentProvider);
    }

    @Deprecated
    public PageableTableContentProvider(ITableContentProvider tableContentProvider, ValueBinding rowIdBinding) {
        super((List<?>)null, rowIdBinding);
        setTable(tableContentProvider);
    }
    
    public PageableTableContentProvider(ITableContentProvider tableContentProvider, ValueExpression rowIdExpression) {
        super((List<?>)null, rowIdExpression);
        setTable(tableContentProvider);
    }
    
    /**
     * GETTER method for refreshPageData
     * 
     * @return the refreshPageData
     */
    @Deprecated
    public MethodBinding getRefreshPageBinding() {
        return ComponentUtils.wrapExpression(getRefreshPageExpression());
    }

    /**
     * SETTER method for refreshPageData
     * 
     * @param refreshPageDataBinding
     *            the refreshPageData to set
     */
    @Deprecated
    public void setRefreshPageBinding(MethodBinding refreshPageDataBinding) {
        if(refreshPageDataBinding == null)
            setRefreshPageExpression(null);
        else
            setRefreshPageExpression(new MethodExpressionMethodBindingAdapter(refreshPageDataBinding));
    }


    /**
     * GETTER method for refreshPageData
     * 
     * @return the refreshPageData
     */
    public MethodExpression getRefreshPageExpression() {
        return refreshPageBinding;
    }

    /**
     * SETTER method for refreshPageData
     * 
     * @param refreshPageDataExpression
     *            the refreshPageData to set
     */
    public void setRefreshPageExpression(MethodExpression refreshPageDataExpression) {
        refreshPageBinding = refreshPageDataExpression;
    }

    public void setPageRowIndex(int rowIndex)
    {
        pageRowIndex = rowIndex;
    }

    public int getPageRowIndex()
    {
        return pageRowIndex;
    }

    public int getRowCount()
    {
        return rowCount;
    }

    public void setRowCount(int rowCount)
    {
        this.rowCount = rowCount;
    }

    /**
     * Force the data provider to reget the data for all rows from the service
     */
    @Override
    public void refresh()
    {
        // clear out the row cache to force fetch the new data
        rowCache.clear();
        // -1 means the total is unknown, so isRowAvailable will fetch for any non-negative index.
        rowCount = -1;
        pageRowIndex = 0;
    }

    /**
     * Use the rowIndex to get the current row data. If there is no data in cash
     * call the service to get it, throw exception if there is no associated data
     * response will be set into rowCache and set back into super list
     */
    public boolean isRowAvailable()
    {
        boolean isRowAvailable = false;
        int rowIndex = getRowIndex();

        if(rowIndex < 0)
        {
            return false;
        }

        isRowAvailable = isRowInCache(rowIndex);

        // When rowCount is known, indexes at or past it never trigger a fetch.
        if(!isRowAvailable && (getRowCount() < 0 ? true : rowIndex < getRowCount()))
        {        
            callPageService();
            isRowAvailable = isRowInCache(rowIndex);
        }
        
        return isRowAvailable;
    }

    /**
     * Cache slots can hold null placeholders for rows not fetched yet; such a slot counts as
     * missing.
     */
    @SuppressWarnings("nls")
    boolean isRowInCache(int rowIndex)
    {
        return (rowIndex < rowCache.size()) && (rowCache.get(rowIndex) != null);
    }

    @SuppressWarnings("nls")
    void callPageService()
    {
        LogUtils.log(LogUtils.LEVEL_DEBUG, "Load page data from Page Service...");
        int saveRowIndex = getRowIndex();
        int savePageRowIndex = getPageRowIndex();
        setPageRowIndex(saveRowIndex);

        refreshPage();

        // get the data from the table bean
        loadPageData();

        // restore indexes
        setRowIndex(saveRowIndex);
        setPageRowIndex(savePageRowIndex);
    }

    /**
     * Invoke the refresh page expression, if any
     */
    protected void refreshPage()
    {
    	if(refreshPageBinding != null)
    		refreshPageBinding.invoke(FacesContext.getCurrentInstance().getELContext(), new Object[0]);
    }


    /**
     * Populate row cache with the data
     */

    @SuppressWarnings("nls")
    protected void loadPageData()
    {
        if(getTable() != null)
        {
            boolean hasDataChanged = false;
            // An unknown table count (-1) caps the loop at 1000 rows; the loop also stops at the
            // first unavailable row.
            int tableRowCount = (getTable().getRowCount() > -1) ? getTable().getRowCount() : 1000;

            // The cache is padded with nulls up to the page start, so that rowCache.add at the
            // page offset cannot throw IndexOutOfBoundsException. With 10 cached rows and a page
            // start of 25, slots 10 to 24 become null.
            if(getPageRowIndex() > rowCache.size())
            {
                if(tableRowCount > 0)
                {
                    for(int i = rowCache.size(); i < getPageRowIndex(); i++)
                    {
                        rowCache.add(null);
                    }
                }
            }

            for(int i = 0; i < tableRowCount; i++)
            {
                getTable().setRowIndex(i);
                if(getTable().isRowAvailable())
                {
                    Object theRow = getTable().getCurrentRow();

                    if(theRow == null)
                    {
                        String msg = ContextUtils.localizeMessage(null, "com.talrero.caf.faces.resources.FacesResources", "POP.016.0016", null, true);
                        throw new ContentProviderException(msg);
                    }
                    else
                    {
                        // The row lands at page offset plus table row. Existing slots are
                        // overwritten, and new rows are appended.
                        int currRowIndex = getPageRowIndex() + i;

                        if(currRowIndex < rowCache.size())
                            rowCache.set(currRowIndex, theRow);
                        else
                            rowCache.add(currRowIndex, theRow);

                        hasDataChanged = true;
                    }
                }
                else
                {
                    // break out of the loop, no more data to load
                    break;
                }
            }

            // The cache itself, not a copy, becomes the superclass list. rowCount is inferred from
            // the cache size only when a fetch returned no rows.
            if(hasDataChanged)
            {
                // Set back into list
                super.setList(rowCache);
            }
            else if(rowCount == -1)
            {
                rowCount = rowCache.size();
            }
        }
        else if(rowCount == -1 && rowCache != null)
        {
            rowCount = rowCache.size();
        }

        // A table built from a list or array is dropped after each load, so getTable rebuilds it
        // from the current list or array next time.
        if (!tableSet) {
            table = null;
        }
    }

    /**
     * GETTER method for table - if not set then list is used - if list not set
     * then array is used
     * 
     * @return table the table to use for data population
     */
    public ITableContentProvider getTable()
    {
        // try to return something reasonable
        if(table == null)
        {
            // A list takes precedence over an array when both have been set.
            if(listSet)
                table = new ListTableContentProvider(list);
            else if(arraySet)
                table = new ListTableContentProvider(array);
        }

        // return table
        return table;
    }

    /**
     * SETTER method for tableDataProvider
     * 
     * @param theTable
     *            the tableDataProvider to set
     */
    public void setTable(ITableContentProvider theTable)
    {
        // Setting a table marks it explicit, so loadPageData keeps it, even if it is null.
        this.table = theTable;
        tableSet = true;
    }

    public Object[] getArray()
    {
        return array;
    }

    public List<?> getList()
    {
        return list;
    }

    /**
     * SETTER method for array
     * 
     * @param theArray
     *            the Array to set
     */
    public void setArray(Object[] theArray)
    {
        arraySet = true;
        this.array = theArray;
    }

    /**
     * SETTER method for list
     * 
     * @param theList
     *            the list to set
     */
    @SuppressWarnings("unchecked")
    public void setList(List<?> theList)
    {
        listSet = true;
        // This stores the source for the internal table. It does not call super.setList; the
        // superclass list only receives rowCache.
        this.list = (List<Object>)theList;
    }

}
