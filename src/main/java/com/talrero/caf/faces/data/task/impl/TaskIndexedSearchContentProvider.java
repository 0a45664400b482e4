package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.faces.application.CAFValueExpression;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.IRefreshableContentProvider;
import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.data.object.PageableTableContentProvider;
import com.talrero.caf.faces.data.task.ITask;
import com.talrero.caf.faces.data.task.ITaskInfo;
import com.talrero.caf.faces.data.task.ITaskSearchPagingContentProvider;
import com.talrero.caf.faces.data.task.ITaskSearchRecord;
import com.talrero.caf.faces.data.task.ITaskServiceProvider;
import com.talrero.caf.faces.search.query.ISearchPageBean;
import com.talrero.caf.faces.search.query.ISearchQuery;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.TaskSearchQueryV2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ExpressionFactory;
import javax.el.PropertyNotFoundException;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Indexed content provider that accesses search results and provides paging.
 * @exclude
 */
public class TaskIndexedSearchContentProvider extends PageableTableContentProvider implements
        ITaskSearchPagingContentProvider {
    
    private static final long serialVersionUID = 1L;
	
	/**
	 * The only property key this provider exposes; getValue, getType and hasProperty all compare
	 * against it.
	 */
	public final static String PROPERTY_TASKDATA = "taskData";
    /**
     * Row variable name. The row id expression "#{task}" refers to it, and rewriteSortKey replaces
     * it with "currentTask" in sort expressions.
     */
    final static String ROW_VARIABLE = "task";
    final static String[] PROPERTY_KEYS = new String[] { PROPERTY_TASKDATA };

    protected boolean m_isAutoRefresh = false;

    /**
     * Starts true, so the first read of task data or task info with auto refresh on triggers a
     * load.
     */
    protected boolean m_needRefresh = true; // need a refresh for an 
                                                                 // unbound value?
    protected boolean m_searchInbox = true;
    protected boolean m_includeTaskData = true;
    protected TaskSearchQueryV2 m_searchQuery = null;
    /**
     * Page size that refreshPage passes to the paging service; defaults to 10.
     */
    protected int m_pageSizing=10;
    /**
     * Inner instance, so it reads the outer m_searchQuery, m_searchInbox and m_includeTaskData
     * when each call runs. Changing those affects the next count or page fetch.
     */
    protected TaskSearchPagingService pagingService = new TaskSearchPagingService();
    /**
     * Raw records of the last page loaded by refreshPage; null until then.
     */
    protected List<ITaskSearchRecord> m_NextResults = null;
    protected ITask[] m_results = null;

    /**
     * A class that provides paging
     * @exclude
     */
    public class TaskSearchPagingService implements IRefreshableContentProvider {
        /** The zero-based start index of the page. */
        private int start = 0;
        /** The size of the page. */
        private int size = 10;
        /** List of TaskSearchRecords for the result records on a given page/size. */
        private List<ITaskSearchRecord> taskSearchRecords = Collections.emptyList();
        /** Total number of records from a search. */
        private int totalRecords = 0;

        /** Records the number of times the refresh() was called at runtime. */
        private int numberOfCalls = 0;

        /** Constructor.  */
        public TaskSearchPagingService() {
            // no-op constructor - use initTotalRecords() to get 'totalrecords'
        }

        /**
         * Constructor
         * @param totalRecords the number of search results
         */
        public TaskSearchPagingService(int totalRecords) {
            setTotalRecords(totalRecords);
        }

        /** Get the start index of the page. */
        public int getStart() {
            return start;
        }

        /** @param newStart Sets the start index of the page. */
        public void setStart(int newStart) {
            // Asks for a refresh only when the start actually changes. The same rule applies to
            // setSize.
            setNeedRefresh(this.start != newStart );
            start = newStart;
        }

        /** Get the size of the page */
        public int getSize() {
            return size;
        }

        /** @param newSize Sets the size of the page */
        public void setSize(int newSize) {
            setNeedRefresh(this.size != newSize);
            this.size = newSize;
        }

        /** Gets the Search Records -- in our case the Task Data Records for the page
        @return the Task data search records.
         */
        public List<ITaskSearchRecord> getDataRecords() {
            return taskSearchRecords;
        }

        /**
         * Refresh the data for the current page.
         * @throws ContentProviderException Failure in refreshing source data
         */
        public void refresh() throws ContentProviderException {
            // Past the last record no query runs and the records become null, not an empty list;
            // getTaskList turns null into an empty list. For example, total 25 and start 30 gives
            // null.
            if (getStart() < getTotalRecords()) { // we're less than our total records. get a next page.

                // Exclusive end: start 20 and size 10 request records 20 to 29. The end may pass
                // the total; clipping is left to the task service.
                int toIndex = getStart() + getSize(); // toIndex excludes this index
                try {
                    // Works on a copy so that the page's sort and indices do not alter the shared
                    // m_searchQuery.
                    TaskSearchQueryV2 searchQuery = new TaskSearchQueryV2( m_searchQuery );
                    if( getSort().size() > 0 ) {
                        // Only the sort entry at index 1 is read.
                        Object key = getSort().getKey(1);
                        boolean ascending = getSort().isAscending(1);
                    
                        // A String key is used as the expression text itself; expression keys
                        // supply their expression string.
                        if( key instanceof String )
                            searchQuery.setSortBy( rewriteSortKey((String)key) );
                        
                        if( key instanceof  ValueExpression ) 
                            searchQuery.setSortBy( rewriteSortKey(((ValueExpression)key).getExpressionString()) );
                        else if( key instanceof ValueBinding  )
                            searchQuery.setSortBy(rewriteSortKey(((ValueBinding)key).getExpressionString()) );
                        // Order is set only when sort info exists; otherwise the copied query
                        // keeps its own order.
                        searchQuery.setSortOrder( ascending ? "asc" : "desc" );
                    }
                    
                    searchQuery.setFromIndex(getStart());
                    searchQuery.setToIndex(toIndex);
                    taskSearchRecords = performSearch(searchQuery);
                } catch (Exception e) {
                    // Any failure, including from obtaining the service provider, surfaces as a
                    // ContentProviderException.
                    throw new ContentProviderException(e);
                }
            } else { // we're beyond the search end result page.
                taskSearchRecords = null;
            }

            // Counted for both fetching calls and past-the-end calls.
            numberOfCalls++;
        }

        /**
         * Call the ITaskService to perform the query amd get the next set of search records back.
         * @param searchQuery a subset of the full search query
         * @return a List of task search records.
         * @throws Exception a general exception thrown.
         */
        protected List<ITaskSearchRecord> performSearch(TaskSearchQueryV2 searchQuery) throws Exception {
            ITaskServiceProvider tsp = TaskServiceProviderFactory.getTaskServiceProvider();
            if (m_searchInbox) {
                return tsp.searchUserTasksPaged(searchQuery, m_includeTaskData);
            } else {
                return tsp.searchAllTasksPaged(searchQuery, m_includeTaskData);
            }
        }

        /**
         *
         * @return a count of how many page gets we've done -- a debug aid.
         */
        public int getNumberOfCalls() {
            return numberOfCalls;
        }

        /** Setter for number of calls. */
        public void setNumberOfCalls(int numberOfCalls) {
            this.numberOfCalls = numberOfCalls;
        }

        /**
         *  Initialize the total number of record results - for the search
         *  @return the totalrecords loaded.
		* @throws ContentProviderException Failure in initializing the paging service
         */
        public int initTotalRecords() throws ContentProviderException {
            try {
                // Resets the shared query's start index to 0 before counting, so the count covers
                // the whole result set.
                m_searchQuery.setFromIndex(0);
                this.totalRecords = performSearchCount();

            } catch (Exception e) {
                throw new ContentProviderException(e);
            }
            
            return totalRecords;
        }

        /**
         * Execute the search query to retrieve a total record count. Used to set the total number of recs in paging
         * @return an integer representing the number of records
         * @throws Exception exception thrown when performing search
         */
        protected int performSearchCount() throws Exception {
            ITaskServiceProvider tsp = TaskServiceProviderFactory.getTaskServiceProvider();
            if (m_searchInbox) {
                return tsp.searchUserTasksTotalCount(m_searchQuery, m_includeTaskData);
            } else {
                return tsp.searchAllTasksTotalCount(m_searchQuery, m_includeTaskData);
            }
        }

        /** Get totalRecords - this value is set by the 'initTotalRecords() method. */
        public int getTotalRecords() {
            return totalRecords;
        }

        /** @param newTotalRecords Set the total number of records.. */
        public void setTotalRecords(int newTotalRecords) {
            this.totalRecords = newTotalRecords;
        }

		/**
		 * The paging service exposes no properties and never reports needing a refresh; its data
		 * changes only when refresh() is called explicitly.
		 */
		public Object[] getPropertyKeys() {
			return new Object[]{};
		}


		public boolean hasProperty(Object propertyKey) {
			return false;
		}


		public Object getValue(Object propertyKey) throws ELException,
				PropertyNotFoundException {
			return null;
		}


		public Class<?> getType(Object propertyKey)throws PropertyNotFoundException {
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

		public void setNeedRefresh(boolean needRefresh) {

		}

		public boolean supportsAutoRefresh() {
			return false;
		}
		
    }
    
    /**
     * Constructor.
     */
    public TaskIndexedSearchContentProvider() {
        // Default empty query; the query-taking constructor replaces it.
        m_searchQuery = new TaskSearchQueryV2();
        this.setRowVariable(ROW_VARIABLE);
        FacesContext fc = ContextUtils.getFacesContext();
        // Outside a Faces request there is no EL context, so a CAFValueExpression serves as the
        // row id expression instead.
        if ( fc != null) {
			setRowIdExpression(fc.getApplication().getExpressionFactory().createValueExpression(
					fc.getELContext(), "#{task}", Object.class));
        }else {
        	setRowIdExpression(new CAFValueExpression());
        }
        
    }

    /**
     * Constructor with a search Query.
     * @param searchQuery the search query
     */
    public TaskIndexedSearchContentProvider(TaskSearchQueryV2 searchQuery) {
        this();
        m_searchQuery = searchQuery;
    }

    /**
     * Getter for search query
     * @return the search query
     */
    public TaskSearchQueryV2 getSearchQuery() {
        return m_searchQuery;
    }

    /**
     * Getter for include data flag
     * @return is include data flag set?
     */
    public boolean isIncludeTaskData() {
        return m_includeTaskData;
    }
    
    /**
     * Setter for include data flag
     * @param taskData the taskdata to set
     */
    public void setIncludeTaskData(boolean taskData) {
        m_includeTaskData = taskData;
    }

    /**
     * The row id is the task ID. Any failure, such as a row that is not an ITask, yields null
     * instead of an exception.
     */
    protected String calculateRowId(int index, Object data) {
        if (data == null)
            return null;

        try {
            return ((ITask) data).getTaskInfo().getTaskID();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gets the task data based on the current row. Forces a refresh, if necessary.
     * @return ITaskData the task data or null if there is no task data available.
     */
    private ITaskData _getTaskData() {
        // Reloads lazily only when both flags are set, then clears the flag so later reads in the
        // same pass do not reload.
        if (getNeedRefresh() && isAutoRefresh()) {
            refresh();
            setNeedRefresh(false);
        }
        if (!isRowAvailable())
            return null;
        ITask task = (ITask) getCurrentRow();
        return (task != null) ? task.getTaskData() : null;
    }

    /**
     * Getter for search inbox setting.
     * @return the flag to on or off
     */
    public boolean getSearchInbox() {
        return m_searchInbox;
    }

    /**
     * Setter for search inbox flag
     * @param value the flag to on or off
     */
    public void setSearchInbox(boolean value) {
        m_searchInbox = value;
    }

    /**
     * Getter for the result records.
     * @return an array of tasks (which have task data) as results, or null if none.
     * @throws Exception exception thrown gettign the results
     */
    public ITask[] getResults() throws Exception {
        if (m_results == null && isAutoRefresh()) {
            this.refresh();
        }
        return m_results;
    }

    /**
     * Getter for the search records of the current page.
     * @return the task search records, or null if none.
     * @throws Exception exception thrown getting the results
     */
    public List<ITaskSearchRecord> getNextResults() throws Exception {
        // refresh() only recomputes the row count; records are loaded by refreshPage, so this can
        // still return null afterwards.
        if (m_NextResults == null && isAutoRefresh()) {
            this.refresh();
        }
        return m_NextResults;
    }

    /** Getter for a single row's task info.
     * @return the current task info.
     */
    public ITaskInfo getTaskInfo() {
        if (getNeedRefresh() && isAutoRefresh()) {
            refresh();
            setNeedRefresh( false );
        }

        if (!isRowAvailable()) {
            return null;
        }

        ITask task = (ITask) getCurrentRow();
        return (task != null) ? task.getTaskInfo() : null;
    }

    /**{@inheritDoc}*/
    public void refresh() throws ContentProviderException {
        refresh(false);
    }

    /**
     * Checks whether a search has been invoked, either on the search query
     * or on the active search page bean.
     * @return true if a search invocation exists
     */
    protected boolean hasSearchInvocation() {
        // A search counts as invoked if the query's invocation id is non-zero, or if the active
        // page bean's active query has a non-zero id. With a null m_searchQuery the result is
        // always false.
        boolean hasSearch = false;
        if (m_searchQuery != null) {
            hasSearch = m_searchQuery.getInvocationID() != 0L;
            FacesContext fc = FacesContext.getCurrentInstance();
            if (fc != null) {
                ELContext elContext = fc.getELContext();
                ExpressionFactory expressionFactory = fc.getApplication().getExpressionFactory();
                // The page bean is resolved through EL on every call; nothing is cached.
                ValueExpression ve = expressionFactory.createValueExpression(elContext, "#{activePageBean}",
                        Object.class);
                Object activePageBean = ve.getValue(elContext);
                if (activePageBean instanceof ISearchPageBean) {
                    ISearchPageBean resultsPageBean = (ISearchPageBean) activePageBean;
                    ISearchQuery searchQuery = resultsPageBean.getActiveSearchQuery();
                    if (searchQuery != null && searchQuery.getInvocationID().intValue() != 0) {
                        hasSearch = true;
                    }
                }
            }
        }
        return hasSearch;
    }

    /**
     * Refresh the provider; the total record count is only re-read when not sorting.
     * @param forSort true if the refresh is caused by a sort
     * @throws ContentProviderException Failure in refreshing source data
     */
    public void refresh(boolean forSort) throws ContentProviderException {
        // The superclass refresh runs first, so the row count set below is the one that remains.
        super.refresh();
        if (!hasSearchInvocation()) {
            setRowCount(0);
        } else if (!forSort) {
            pagingService.initTotalRecords();
            setRowCount(pagingService.getTotalRecords());
        }
    }

    /**
     * Load the records of the current page.
     */
    public void refreshPage() {
        if (!hasSearchInvocation()) {
            setList(Collections.emptyList());
        } else {
            // The page's first row index comes from the pageable superclass and becomes the fetch
            // start.
            pagingService.setStart(getPageRowIndex());
            pagingService.setSize(getPagingSize());
            getPropertyKeys();
            try {
                pagingService.refresh();
                m_NextResults = pagingService.getDataRecords();
                setList(getTaskList(m_NextResults));
                // The row index is relative to the loaded page, so 0 is its first row.
                setRowIndex(0);
            } catch (Exception e) {
                // Failures from the fetch or from wrapping records surface as a
                // ContentProviderException.
                throw new ContentProviderException(e);
            }
        }
    }

    /**
     * Wrap search records into tasks.
     * @param searchRecords the task search records
     * @return the list of tasks, empty if there are no records
     */
    protected List<ITask> getTaskList(List<ITaskSearchRecord> searchRecords) {
        // Null or empty input gives the immutable empty list.
        if (searchRecords != null && !searchRecords.isEmpty()) {
            List<ITask> taskList = new ArrayList<ITask>(searchRecords.size());
            for (ITaskSearchRecord record : searchRecords) {
                taskList.add(new Task(record));
            }
            return taskList;
        }
        return Collections.emptyList();
    }

    /**
     * Class that combines the data record and business data metadata.
     * @exclude
     */
    public class Task implements ITask {
        protected ITaskSearchRecord taskRecord;
        protected ITaskData taskData = null;

        /** Constructor */
        public Task() {
            // no-op constructor
        }

        /** Constructor.
         * @param record the task search record.
         */
        public Task(ITaskSearchRecord record) {
            taskRecord = record;
        }

        /** 
        @return ITaskInfo to pass to inheritors
         */
        public ITaskInfo getTaskInfo() {
            // Requires a record, given through the constructor or setRecord.
            return taskRecord.getTask().getTaskInfo();
        }

        /**
         * Get the taskData for a single row in the content provider.
         * @return taskdata if available.
         */
        public ITaskData getTaskData() {
            // Wrapped once and cached; later calls return the same TaskData.
            if (taskData == null) {
                taskData = new TaskData(taskRecord.getBusinessData());
            }
            return taskData;
        }
        
        /** Setter for the task record.
         * @param value the task record to set.
         */
        protected void setRecord(ITaskSearchRecord value) {
            taskRecord = value;
        }
        
    }

    /** Provides the Data Provider for Task Indexed Search providers. 
     * @exclude
    */
    public class TaskData implements ITaskData, IContentProvider {

        protected Map<String,Object> m_businessData;

        /** Constructor
         * 
         * @param businessData the map containing task business data key/value pairs
         */
        public TaskData(Map<String,Object> businessData) {
            m_businessData = businessData;
        }

        /**
        @return Object[]
         */
        public Object[] getPropertyKeys() {
            // A null map gives null keys, not an empty array.
            if (m_businessData == null) {
                return null;
            }
            return m_businessData.keySet().toArray();
        }

        /** 
        @return Class
        @throws PropertyNotFoundException
         */
        public Class<?> getType(Object propertyKey)
                throws PropertyNotFoundException {
            try {
                // Returns the map's class for every key, not the type of the value. A null map
                // raises PropertyNotFoundException.
                return m_businessData.getClass();
            } catch (NullPointerException npe) {
                throw new PropertyNotFoundException(npe);
            }
        }

        /** 
        @return Object
        @throws ELException
        @throws PropertyNotFoundException
         */
        public Object getValue(Object propertyKey) throws ELException,
                PropertyNotFoundException {
            if (m_businessData == null) {
                return null;
            }
            return m_businessData.get(propertyKey);
        }

        /** 
        @return boolean
         */
        public boolean hasProperty(Object propertyKey) {
            if (m_businessData == null) {
                return false;
            }
            return m_businessData.containsKey(propertyKey);
        }

        
    }

    /**{@inheritDoc}*/
    public void setPagingSize(int count) {
        m_pageSizing = count;
    }

    /**{@inheritDoc}*/
    public int getPagingSize() {
        return m_pageSizing;
    }

    protected String taskDataClassName = null;

    /**
     * Setter for business data class name
     * @param className the business data class name
     */
    public void setTaskDataClassName(String className) {
        taskDataClassName = className;
    }

    /**
     * Get the business data class name set for this search
     * @return the business data class name set for this search
     */
    public String getTaskDataClassName() {
        return taskDataClassName;
    }

    /**{@inheritDoc}*/
    public boolean supportsAutoRefresh() {
        return true;
    }

    /**{@inheritDoc}*/
    public void setAutoRefresh(boolean autoRefresh) throws ContentProviderException {
        m_isAutoRefresh = autoRefresh;
    }

    /**{@inheritDoc}*/
    public boolean isAutoRefresh() {
        return m_isAutoRefresh;
    }
    
    /**{@inheritDoc}*/
    public boolean getNeedRefresh() {
        return m_needRefresh;
    }
      
    /**{@inheritDoc}*/
    public void setNeedRefresh(boolean needRefresh) {
        m_needRefresh = needRefresh;
    }

    /**{@inheritDoc}*/
    public Object[] getPropertyKeys() {
        return PROPERTY_KEYS;
    }

    /**{@inheritDoc}*/
    public boolean hasProperty(Object propertyKey) {
        return PROPERTY_TASKDATA.equals(propertyKey);
    }

    /**{@inheritDoc}*/
    public Object getValue(Object propertyKey) throws ELException, 
            PropertyNotFoundException {
            
        // propertyKey must not be null; equals is called on it directly. The same holds in
        // getType.
        if (propertyKey.equals(PROPERTY_TASKDATA)) {
            return _getTaskData();
        }
        return null;
    }

    /**{@inheritDoc}*/
    public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
        if (propertyKey.equals(PROPERTY_TASKDATA)) {
            ITaskData taskData = _getTaskData();
            return (taskData != null) ? taskData.getClass() : null;
        }
        return null;
    }

    /** @param sort Set the sorting for the query  */
    @Override
    public void setSort(ISortInfo sort) {
        ISortInfo oldSort = m_sort;
        m_sort = sort;
        
        // oldSort must not be null. A changed sort clears the cached rows and returns to the first
        // page; an equal sort keeps both.
        if (! oldSort.equals(sort)){
            rowCache.clear();
            pageRowIndex = 0;
        }
    }

    /** 
     *  {@inheritDoc}
     */
    protected void sort() {
    }

    /**
     * Substitute the row variable in a sort key with 'currentTask', which the
     * search query uses for the row variable.
     * @param key the expression string to be sorted on.
     * @return the re-written sort key
     */
    private String rewriteSortKey(String key) {
        String currentRow = "currentTask";

        // Only the row variable itself is replaced, not a property or a longer name holding it:
        // "#{task.taskData.taskName}" becomes "#{currentTask.taskData.taskName}".
        return key.replaceAll("(?<![\\w.])" + Pattern.quote(getRowVariable()) + "\\b", currentRow);
    }

}
