package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.faces.application.CAFValueExpression;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.object.SelectableListTableContentProvider;
import com.talrero.caf.faces.data.task.ITask;
import com.talrero.caf.faces.data.task.ITaskInfo;
import com.talrero.caf.faces.data.task.ITaskSearchContentProvider;
import com.talrero.caf.faces.data.task.ITaskServiceProvider;
import com.talrero.portal.service.task.ITaskData;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ExpressionFactory;
import javax.el.PropertyNotFoundException;
import javax.faces.context.FacesContext;

/**
 * Table content provider that runs a task search and exposes each result as a row. Rows are bound
 * to the "task" variable, and "taskData" is the only row property it supports.
 */
public class TaskSearchContentProvider extends SelectableListTableContentProvider
    implements ITaskSearchContentProvider
{
    private static final long serialVersionUID = 1L;

    public static final String PROPERTY_TASKDATA = "taskData";

    static final String ROW_VARIABLE = "task";

    //-----------------------------------------------------------------------
    //
    // Static variables
    //
    //-----------------------------------------------------------------------

    static final String[] PROPERTY_KEYS =
        {
        PROPERTY_TASKDATA
        };

    //-----------------------------------------------------------------------
    //
    // Member variables
    //
    //-----------------------------------------------------------------------

    protected boolean m_isAutoRefresh = false;
    /**
     * Starts as true, so the first row access refreshes once, but only when auto refresh is also
     * enabled.
     */
    protected boolean m_needRefresh = true;

    protected boolean m_searchInbox = true;
    /**
     * This is passed to every search. Nothing in this class changes it.
     */
    protected boolean m_includeTaskData = true;

    /**
     * The TaskSearchQuery object describes the search criteria
     * and is used when a refresh is performed.  The end-developer
     * may create their own instance of a TaskSearchQuery object
     * and pass it into the TaskSearchContentProvider via the constructor.
     */
    protected com.talrero.portal.service.task.TaskSearchQuery m_searchQuery = null;

    /**
     * The results array is the by product of the refresh() method and the result
     * of a task search.  The ITask object has methods for getting task info
     * task data.  The end-developer should treat results as read-only.
     */
    protected ITask [] m_results = null;

    /**
     * The results total count is the total count of the returned results and is set
     * during the refreshTotalCount() method. This is the count of all records that qualified
     * search criteria.
     */
    protected int m_resultsTotalCount = -1;


    //-----------------------------------------------------------------------
    //
    // Construction
    //
    //-----------------------------------------------------------------------

    public TaskSearchContentProvider ()
    {
        super();

        //
        // Initialize default search query (return all tasks)
        //
        m_searchQuery = new com.talrero.portal.service.task.TaskSearchQuery();
        // The invocation ID is -1 for the default query.
        m_searchQuery.setInvocationID(-1);
        
        setRowVariable (ROW_VARIABLE);
        
        FacesContext context = ContextUtils.getFacesContext();
        // Without a faces context no expression can be created, so an empty ValueExpression is used.
        if (context != null)
        {
            // This fetches the same context as the check above.
            FacesContext ctx = ContextUtils.getFacesContext();
            ELContext elContext = ctx.getELContext();
            ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();

            // The row ID expression resolves to the whole row object bound to the "task" variable.
            setRowIdExpression (expressionFactory.createValueExpression (
                elContext, "#{" + ROW_VARIABLE + "}", Object.class));
        }
        else
        {
            setRowIdExpression (new CAFValueExpression ());
        }
    }

    public TaskSearchContentProvider (
        com.talrero.portal.service.task.TaskSearchQuery searchQuery)
    {
        // This() runs first so that the row variable and row ID expression are set up. The default
        // query is then replaced by the caller's query; a null argument leaves the provider with
        // no query.
        this();
        m_searchQuery = searchQuery;
    }

    //-----------------------------------------------------------------------
    //
    // Methods
    //
    //-----------------------------------------------------------------------

    /**
     * Returns a com.talrero.portal.service.task.TaskSearchQuery
     * object that defines the search request and can be used when
     * a refresh is performed.  The developer may choose to define
     * their own instance of a TaskSearchQuery and pass it into 
     * the TaskSearchContentProvider.
     */
    public com.talrero.portal.service.task.TaskSearchQuery getSearchQuery ()
    {
        return m_searchQuery;
    }

    /**
     * Row IDs are task IDs. Null data, or any failure reading the task info, gives a null ID
     * instead of an exception.
     */
    protected String calculateRowId(int index, Object data)
    {
        if (data == null)
            return null;
        try
        {
            return ((ITask) data).getTaskInfo().getTaskID();
        }
        catch (Exception e)
        {
            return null;
        }

    }
    
    //-----------------------------------------------------------------------
    //
    // Properties
    //
    //-----------------------------------------------------------------------

    public boolean getSearchInbox ()
    {
        return m_searchInbox;
    }

    public void setSearchInbox (boolean value)
    {
        m_searchInbox = value;
    }

    /**
     * The search runs lazily only when auto refresh is on. Otherwise this stays null until
     * refresh() is called explicitly.
     */
    public ITask[] getResults() throws Exception
    {
        if (m_results == null &&
            isAutoRefresh() == true)
        {
            refresh();
        }

        return m_results;
    }

    //-----------------------------------------------------------------------
    //
    // PUBLIC METHODS
    //
    //-----------------------------------------------------------------------

    /**
     * Returns the ITaskInfo object for the current row
     * or null if if there is no row to return.
     */
    public ITaskInfo getTaskInfo()
    {
        refresh_if_needed();

        if (! isRowAvailable())
            return null;

        ITask currentTask = (ITask) getCurrentRow ();
        return (currentTask != null? currentTask.getTaskInfo() : null);
    }

    //-----------------------------------------------------------------------
    //
    // PRIVATE METHODS
    //
    //-----------------------------------------------------------------------

    /**
     * This method returns the value associated with the current row.
     */
    private ITaskData _getTaskData()
    {
        refresh_if_needed();

        if (! isRowAvailable())
            return null;

        ITask currentTask = (ITask) getCurrentRow ();
        return (currentTask != null? currentTask.getTaskData() : null);
    }
    
    /**
     * Saves the current row index and restores it after refresh(), because refresh() resets the
     * index to -1. The restored index can point past the new results if the result set shrank.
     */
    private void refresh_if_needed()
    {
        // Refresh here only when auto refresh is enabled
        if (getNeedRefresh() && isAutoRefresh())
        {
            int oldIndex = getRowIndex();

            refresh();
            setNeedRefresh(false);

            setRowIndex(oldIndex);
        }
    }

    //-----------------------------------------------------------------------
    //
    // ITaskSearchContentProvider implementation
    //
    //-----------------------------------------------------------------------

    /**
     * This method placed task query results into the array.
     */
    public void refresh()
    {
        // The search is inbox-only or across all tasks, depending on m_searchInbox. Any provider
        // failure is rethrown unchecked as a ContentProviderException.
        ITaskServiceProvider tsp =
            TaskServiceProviderFactory.getTaskServiceProvider();

        try
        {
            if (m_searchInbox)
                m_results = tsp.searchUserTasks (m_searchQuery, m_includeTaskData);
            else
                 m_results = tsp.searchAllTasks (m_searchQuery, m_includeTaskData);

            setArray(m_results);
            // This resets the row position to before the first row.
            setRowIndex(-1);
        }
        catch (Exception e)
        {
            throw new ContentProviderException (e);
        }
    }

    /**
     * Returns The value of total count
     * @return int - total count of the records returned
     * @throws Exception
     */
    protected int getResultsTotalCount() throws Exception
    {
        // A value of -1 means the count has not been computed yet. The count is fetched lazily
        // only when auto refresh is on.
        if (m_resultsTotalCount < 0 &&
            isAutoRefresh() == true)
        {
            refreshTotalCount();
        }

        return m_resultsTotalCount;
    }
    
    /**
     * Returns the total of total count to be displayed. If value is less than or equals to zero, 0 is returned.
     * @return int - the total record count of the search.
     * @throws Exception
     */
    public int getTotalCount() throws Exception {
    
     int value = getResultsTotalCount();
     // Negative values such as the unset -1 are reported as 0, for example -1 gives 0.
     if(value > 0){
         return value;
     }else{
         return 0;
     }
     
    }

    /**
     * This method places the total count into m_resultsTotalCount.
     */
    public void refreshTotalCount()
    {
        ITaskServiceProvider tsp = TaskServiceProviderFactory.getTaskServiceProvider();

        try
        {
            if (m_searchInbox)
                m_resultsTotalCount = tsp.searchUserTasksTotalCount (getTaskSearchQueryV2(m_searchQuery), false);
            else
            	 m_resultsTotalCount = tsp.searchAllTasksTotalCount (getTaskSearchQueryV2(m_searchQuery), false);
        }
        catch (Exception e)
        {
            throw new ContentProviderException (e);
        }
    }


    /**
     * The businessData flag is passed through only for the all-tasks count. The inbox count always
     * passes false.
     */
    public void refreshTotalCount(boolean businessData)
    {
        ITaskServiceProvider tsp = TaskServiceProviderFactory.getTaskServiceProvider();

        try
        {
            if (m_searchInbox)
                m_resultsTotalCount = tsp.searchUserTasksTotalCount (getTaskSearchQueryV2(m_searchQuery), false);
            else
            	 m_resultsTotalCount = tsp.searchAllTasksTotalCount (getTaskSearchQueryV2(m_searchQuery), businessData);
        }
        catch (Exception e)
        {
            throw new ContentProviderException (e);
        }
    }
    
    
	/**
	 * A V2 query is returned as it is. Otherwise a V2 copy is built from m_searchQuery rather than
	 * from the argument; every caller here passes m_searchQuery, so the two are the same.
	 */
	protected com.talrero.portal.service.task.TaskSearchQueryV2 getTaskSearchQueryV2(com.talrero.portal.service.task.TaskSearchQuery value) {

		if (value instanceof com.talrero.portal.service.task.TaskSearchQueryV2) {
			return (com.talrero.portal.service.task.TaskSearchQueryV2) value;
		}
		else {
			com.talrero.portal.service.task.TaskSearchQueryV2 tsq2 = new com.talrero.portal.service.task.TaskSearchQueryV2(m_searchQuery);
			return tsq2;
		}
	}
	
    public boolean supportsAutoRefresh ()
    {
        return true;
    }

    public void setAutoRefresh(boolean autoRefresh)
        throws ContentProviderException
    {
        m_isAutoRefresh = autoRefresh;
    }

    public boolean isAutoRefresh()
    {
        return m_isAutoRefresh;
    }

    public boolean getNeedRefresh ()
    {
        return m_needRefresh;
    }

    public void setNeedRefresh (boolean needRefresh)
    {
        m_needRefresh = needRefresh;
    }

    //-----------------------------------------------------------------------
    //
    // CAFELBaseTable implementation
    //
    //-----------------------------------------------------------------------

    /* (non-Javadoc)
     * @see com.talrero.caf.faces.data.object.SelectableListTableContentProvider#getPropertyKeys()
     */
    public Object[] getPropertyKeys()
    {
        return PROPERTY_KEYS;
    }

    /* (non-Javadoc)
     * @see com.talrero.caf.faces.data.object.SelectableListTableContentProvider#hasProperty(java.lang.Object)
     */
    public boolean hasProperty(Object propertyKey)
    {
        return PROPERTY_TASKDATA.equals(propertyKey);
    }

    /* (non-Javadoc)
     * @see com.talrero.caf.faces.data.object.SelectableListTableContentProvider#getValue(java.lang.Object)
     */
    public Object getValue(Object propertyKey) throws ELException,
            PropertyNotFoundException
    {
        Object obj = null;
        
        // Throws NullPointerException on a null key. Any key other than "taskData" gives null.
        if(propertyKey.equals(PROPERTY_TASKDATA))
            obj = _getTaskData();
            
        return obj;
    }

    /* (non-Javadoc)
     * @see com.talrero.caf.faces.data.object.SelectableListTableContentProvider#getType(java.lang.Object)
     */
    public Class<?> getType(Object propertyKey) throws PropertyNotFoundException
    {
        Class<?> propertyClass = null;
        if(propertyKey.equals(PROPERTY_TASKDATA))
        {
            ITaskData taskData = _getTaskData();
            propertyClass = (taskData != null) ?  taskData.getClass() : null;
        }
        
        return propertyClass;
    }
}
