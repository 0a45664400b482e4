/*
 * Serves task search results to a paged table: refresh() asks the subclass whether a search should
 * run, then initializes it and sets the row count from the total, while refreshPage() loads only
 * the current page through the inner TaskSearchPagingService, which calls the abstract refreshPage
 * hook. Rows are exposed to EL under the "task" variable, and the taskData property resolves to
 * the current row's task data. With auto-refresh enabled, the getters for results, task info and
 * task data can trigger refresh() on demand.
 */
package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.faces.application.CAFValueExpression;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.IRefreshableContentProvider;
import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.data.object.PageableTableContentProvider;
import com.talrero.caf.faces.data.task.ITask;
import com.talrero.caf.faces.data.task.ITaskInfo;
import com.talrero.caf.faces.data.task.ITaskSearchPagingContentProvider;
import com.talrero.caf.faces.data.task.ITaskSearchQueryBase;
import com.talrero.portal.service.task.ITaskData;

import java.util.Collections;
import java.util.List;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ExpressionFactory;
import javax.el.PropertyNotFoundException;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

public abstract class CustomTaskSearchContentProvider extends PageableTableContentProvider implements ITaskSearchPagingContentProvider{

    private static final long     serialVersionUID   = 1L;
    public static final String    PROPERTY_TASKDATA  = "taskData";
    static final String           ROW_VARIABLE       = "task";
    /**
     * The only key that hasProperty, getValue and getType recognize.
     */
    static final String[]         PROPERTY_KEYS      = { PROPERTY_TASKDATA };

    protected boolean             m_isAutoRefresh    = false;
    /**
     * Starts true, so the first taskData or taskInfo read with auto-refresh on performs a refresh;
     * the paging service also sets it when start or size changes.
     */
    protected boolean             m_needRefresh      = true;
    protected boolean             m_searchInbox      = true;
    protected boolean             m_includeTaskData  = true;
    protected ITaskSearchQueryBase m_searchQuery     = null;
    /**
     * Rows per page handed to the paging service; defaults to 10.
     */
    protected int                 m_pageSizing       = 10;
    /**
     * An inner instance bound to this provider, so it reads m_searchInbox and m_includeTaskData
     * and calls the abstract hooks defined here.
     */
    protected TaskSearchPagingService  pagingService =new TaskSearchPagingService();
    /**
     * Holds the page last loaded by refreshPage().
     */
    protected List<ITask>               m_NextResults   = null;
    protected ITask[]                   m_results       = null;

	public CustomTaskSearchContentProvider() {
		super();
		// An empty anonymous query serves as the default; the one-argument constructor replaces
		// it.
		m_searchQuery = new ITaskSearchQueryBase() {
		};
		setRowVariable(ROW_VARIABLE);
		FacesContext context = ContextUtils.getFacesContext();
		if (context != null) {
			ELContext elContext = context.getELContext();
			ExpressionFactory expressionFactory = context.getApplication().getExpressionFactory();
			// The row id expression resolves to the row object itself under the task variable;
			// without a FacesContext a plain CAFValueExpression is used instead.
			ValueExpression ve = expressionFactory.createValueExpression(elContext, "#{" + ROW_VARIABLE + "}",
					Object.class);
			setRowIdExpression(ve);
		} else {
			setRowIdExpression(new CAFValueExpression());
		}
	}

	public CustomTaskSearchContentProvider(ITaskSearchQueryBase searchQuery) {
		// Runs the default setup first, so the row variable and row id expression are in place
		// before the given query replaces the default.
		this();
		m_searchQuery = searchQuery;
	}

    /**
     * Returns the current search query instance.
     * @return the search query instance
     */
    public ITaskSearchQueryBase getSearchQuery() {
        return m_searchQuery;
    }

    /**
     * Returns true if task data will be included in results.
     * @return true if task data will be included
     */
    public boolean isIncludeTaskData() {
        return m_includeTaskData;
    }

    /**
     * Sets the ability to include task data in results.
     * @param taskData whether to include task data in results
     */
    public void setIncludeTaskData(boolean taskData) {
        m_includeTaskData = taskData;
    }

    /**
     * The row id is the task ID; null data, a non-ITask object or any failure while reading the
     * task info all give null rather than an exception.
     */
    protected String calculateRowId(int index, Object data) {
        if (data == null)
            return null;
        try {
            return ((ITask)data).getTaskInfo().getTaskID();
        } catch (Exception e) {
            return null;
        }
    }

    private ITaskData _getTaskData() {
        // Refreshes at most once per flagged change: the flag is cleared right after, so later
        // reads reuse the loaded rows until something sets it again.
        if (getNeedRefresh() && isAutoRefresh()) {
            refresh();
            setNeedRefresh(false);
        }

        if (!isRowAvailable())
            return null;

        ITask currentTask = (ITask)getCurrentRow();
        return (currentTask != null ? currentTask.getTaskData() : null);
    }

    /**
     * Returns true if the search will execute in TaskInbox otherwise false for TaskArchive.
     * @return true if the search will execute in TaskInbox otherwise false for TaskArchive.
     */
    public boolean getSearchInbox() {
        return m_searchInbox;
    }

    /**
     * Sets whether search results should be restricted to the TaskInbox table (true) or the TaskArchive table (false).
     * Set this property before calling refresh() otherwise the default TaskInbox is searched.
     */
    public void setSearchInbox(boolean value) {
        m_searchInbox = value;
    }

    /**
     * Calls refresh() only when no array is held and auto-refresh is on, then returns m_results as
     * it stands.
     */
    public ITask[] getResults() throws Exception {
        if (m_results == null && isAutoRefresh()) {
            refresh();
        }
        return m_results;
    }

    /**
     * Follows the same lazy pattern as getResults, for the list that refreshPage() last stored.
     */
    public List<ITask> getNextResults() throws Exception {
        if (m_NextResults == null && isAutoRefresh()) {
            refresh();
        }
        return m_NextResults;
    }

    /**
     * Returns the task information for the task in the current row.
     * @return the task info for the current row, or null if no row is available
     */
    public ITaskInfo getTaskInfo() {
        // Applies the same refresh-once guard as _getTaskData before reading the current row.
        if (getNeedRefresh() && isAutoRefresh()) {
            refresh();
            setNeedRefresh(false);
        }

        if (!isRowAvailable())
            return null;

        ITask currentTask = (ITask)getCurrentRow();
        return (currentTask != null ? currentTask.getTaskInfo() : null);
    }

    public void refresh() throws ContentProviderException {
        refresh(false);
    }

    /**
     * super.refresh() always runs first. When shouldSearchExecute() is false the table shows zero
     * rows; otherwise, unless forSort is true, the search is initialized for inbox or archive and
     * the row count is taken from getTotalCount. A sort refresh leaves the row count as it was.
     */
    public void refresh(boolean forSort) throws ContentProviderException {
        super.refresh();
        if (!shouldSearchExecute())
        {
        	setRowCount(0);
        }
        else if(!forSort)
        {
        	 initializeSearch(m_searchInbox);
        	 setRowCount(getTotalCount(m_searchInbox));
        }
        
       
            
    }
    
    protected abstract boolean shouldSearchExecute();
    protected abstract void initializeSearch(boolean searchInbox );
    protected abstract int getTotalCount(boolean searchInbox);
    /**
     * Subclass hook; the paging service passes the start and the start plus the page size as the
     * last two arguments, e.g. 20 and 30 for the third page of ten.
     */
    protected abstract List<ITask> refreshPage(boolean searchInbox, boolean m_includeTaskData, int start, int pagingSize);
    
    /**
     * Loads only the current page. Start and size are pushed into the paging service before its
     * refresh, and the row index is reset to 0 so the table begins at the first row of the new
     * page; any failure is wrapped in ContentProviderException.
     */
    public void refreshPage() {
        if (!shouldSearchExecute()) {
            // When no search should run, the table gets an empty list rather than keeping a stale
            // page.
            setList(Collections.<ITask>emptyList());
        } else {
            pagingService.setStart(getPageRowIndex());
            pagingService.setSize(getPagingSize());
            getPropertyKeys();
            try {
            	pagingService.refresh();
                m_NextResults = pagingService.getDataRecords();
                setList(m_NextResults);
                setRowIndex(0);
            } catch (Exception e) {
                throw new ContentProviderException(e);
            }
        }
    }

    public void setPagingSize(int count) {
        m_pageSizing = count;
    }

    public int getPagingSize() {
        return m_pageSizing;
    }
    
    protected String taskDataClassName = null;
    
    public void setTaskDataClassName(String className) {
        taskDataClassName = className;
    }

    public String getTaskDataClassName() {
        return taskDataClassName;
    }
    

    public boolean supportsAutoRefresh() {
        return true;
    }

    public void setAutoRefresh(boolean autoRefresh) throws ContentProviderException {
        m_isAutoRefresh = autoRefresh;
    }

    public boolean isAutoRefresh() {
        return m_isAutoRefresh;
    }

    public boolean getNeedRefresh() {
        return m_needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        m_needRefresh = needRefresh;
    }

    public Object[] getPropertyKeys() {
        return PROPERTY_KEYS;
    }

    public boolean hasProperty(Object propertyKey) {
        return PROPERTY_TASKDATA.equals(propertyKey);
    }

    /**
     * Resolves taskData through _getTaskData, which may auto-refresh; any other key gives null.
     */
    public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
        if (propertyKey.equals(PROPERTY_TASKDATA))
            return _getTaskData();
        return null;
    }

    /**
     * Reports the runtime class of the current task data, so the type is known only once a row
     * carrying data is current.
     */
    public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
        if (propertyKey.equals(PROPERTY_TASKDATA)) {
            ITaskData taskData = _getTaskData();
            if (taskData != null)
                return taskData.getClass();
        }
        // unknown property or no task data, so the type is not known
        return null;
    }
    
    /**
     * Hook for a custom sort; does nothing by default.
     */
    protected void sort(){
    	// do nothing
    }

    /**
     * A changed sort clears the cached rows and returns to the first page; an equal sort keeps
     * both.
     */
    public void setSort(ISortInfo sort) {
    	ISortInfo oldSort = m_sort;
    	m_sort = sort;
    	if (!oldSort.equals(sort)) {
			rowCache.clear();
			pageRowIndex = 0;
		}
    }
    
    /**
     * Non-static, so each instance works against its enclosing provider's search settings and
     * hooks. Its own provider methods report no properties and no auto-refresh, while
     * setNeedRefresh forwards to the outer provider.
     */
    public class TaskSearchPagingService implements IRefreshableContentProvider {
        private int start = 0;
        private int size = 10;
        private List<ITask> tasks = Collections.emptyList();
        private int numberOfCalls = 0;


        public int getStart() {
    		return start;
    	}

    	public void setStart(int start) {
            // Flags the outer provider for refresh only when the value actually changes.
            setNeedRefresh(this.start != start);
    		this.start = start;
    	}

    	public int getSize() {
    		return size;
    	}

    	public void setSize(int size) {
            setNeedRefresh(this.size != size);
    		this.size = size;
    	}
    	
    	public List<ITask> getDataRecords() {
            return this.tasks;
        }

    	public void refresh() throws ContentProviderException {
            // Loads a page only when start lies before the total count. Example: with total 25,
            // start 20 and size 10, refreshPage receives 20 and 30, while start 30 leaves tasks
            // null. getTotalCount is queried on every call.
            if (getStart() < getTotalCount(m_searchInbox)) {
                int toIndex = getStart() + getSize();
                try {
                	tasks = refreshPage(m_searchInbox, m_includeTaskData, getStart(), toIndex);
                } catch (Exception e) {
                    throw new ContentProviderException(e);
                }
            } else {
                tasks = null;
            }
            // Counted on every call, whether or not a page was loaded.
            numberOfCalls++;
    	}

    	public int getNumberOfCalls() {
    		return numberOfCalls;
    	}

    	public void setNumberOfCalls(int numberOfCalls) {
    		this.numberOfCalls = numberOfCalls;
    	}

        public Object[] getPropertyKeys() {
            return new Object[0];
        }

        public boolean hasProperty(Object propertyKey) {
            return false;
        }

        public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
            return null;
        }

        public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
            return null;
        }

        public boolean getNeedRefresh() {
            return false;
        }

        public boolean isAutoRefresh() {
            return false;
        }

        public void setAutoRefresh(boolean autorefresh) throws ContentProviderException {
        }

        /**
         * Delegates so that start and size changes mark the enclosing provider for refresh.
         */
        public void setNeedRefresh(boolean needRefresh) {
            CustomTaskSearchContentProvider.this.setNeedRefresh(needRefresh);
        }

        public boolean supportsAutoRefresh() {
            return false;
        }

    }

}
