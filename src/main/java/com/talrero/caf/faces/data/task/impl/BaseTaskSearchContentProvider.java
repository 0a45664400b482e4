package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.faces.application.CAFValueExpression;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.object.SelectableListTableContentProvider;
import com.talrero.caf.faces.data.task.ITask;
import com.talrero.caf.faces.data.task.ITaskInfo;
import com.talrero.caf.faces.data.task.ITaskSearchContentProvider;
import com.talrero.portal.service.task.ITaskData;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ExpressionFactory;
import javax.el.PropertyNotFoundException;
import javax.faces.context.FacesContext;

/**
* This is the base Content Provider for finding tasks based on various search criteria such
* as type, state, participant, and such. The search criteria is key off by Task Type ID
* values.
* <p>
*    The user borrows a TaskSearchQuery member and fills out the criteria before the search results
* are generated. The method <code>getResults()</code> returns the tasks found.
* <p>
* @see com.talrero.caf.faces.data.task.ITaskSearchContentProvider
* @see com.talrero.portal.service.task.TaskSearchQuery
*/
public abstract class BaseTaskSearchContentProvider extends SelectableListTableContentProvider implements ITaskSearchContentProvider
{
	/** Generated serialversionuid */
	private static final long serialVersionUID = -2377244228622051959L;
	public static final String PROPERTY_TASKDATA = "taskData"; //$NON-NLS-1$
	/**
	 * The row variable name is also used to build the row ID expression #{task} in the
	 * constructor.
	 */
	final static String ROW_VARIABLE = "task";
	final static String[] PROPERTY_KEYS = {PROPERTY_TASKDATA};
	/**
	 * Auto-refresh is off by default, so getResults() and the row accessors do not search until it
	 * is enabled or refresh() is called.
	 */
	protected boolean   m_isAutoRefresh = false;
	protected boolean   m_needRefresh = true;
	protected boolean   m_searchInbox = true; // defaulted to true
	protected boolean   m_includeTaskData = true; // defaulted to true
	protected com.talrero.portal.service.task.TaskSearchQuery m_searchQuery = null;
	protected ITask[]   m_results = null;

	/**
	* Default constructor
	*/
	public BaseTaskSearchContentProvider()
	{
		m_searchQuery = new com.talrero.portal.service.task.TaskSearchQuery();
		this.setRowVariable(ROW_VARIABLE);
		// Outside a Faces request there is no EL context, so a CAFValueExpression stands in for
		// the #{task} expression.
		FacesContext context = ContextUtils.getFacesContext();
		if (context!=null) {
			FacesContext ctx = ContextUtils.getFacesContext();
			ELContext elContext = ctx.getELContext();
			ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
			this.setRowIdExpression(expressionFactory.createValueExpression(elContext, "#{"+ROW_VARIABLE+"}",Object.class));
		} else {
			this.setRowIdExpression(new CAFValueExpression());
		}
	}

	/**
	 * Gets the search query associated with this provider.
	 * This method is used primarily with EL method, but a task
	 * search query bean can be inserted into this instance.
	 */
	public com.talrero.portal.service.task.TaskSearchQuery getSearchQuery()
	{
		return this.m_searchQuery;
	}

	/**
	 * If true, then this search should include tasks that the user has accepted
	 * and are not yet completed.
	 */
	public boolean getSearchInbox()
	{
		return this.m_searchInbox;
	}

	/**
	 * Set as <code>true</code> if tasks the user has already accepted should be
	 * in the list of results.
	 * <p>
	 * Note that tasks that are already completed will always be not in the list, since
	 * the inbox search does not consider completed tasks.
	 */
	public void setSearchInbox(boolean value)
	{
		this.m_searchInbox = value;
	}

	/**
	 * Gets all the results for the search as filtered by the search criteria.
	 * Refreshes first if no results are loaded yet and auto refresh is on.
	 */
	public ITask[] getResults() throws Exception
	{
		// Loads only once. After a successful refresh, later calls return the cached array until
		// something reloads it.
		if ( (this.m_results==null) && isAutoRefresh() ) {
			refresh();
		}
		return this.m_results;
	}

	/**
	 * Gets the TaskInfo for the current row in the datamodel
	 * @return the TaskInfo for the current row
	 */
	public ITaskInfo getTaskInfo()
	{
		// Reloads at most once per refresh request, because the flag is cleared immediately after.
		// Both conditions must hold, and auto-refresh is off by default.
		if( getNeedRefresh() && isAutoRefresh() ) {
			refresh();
            setNeedRefresh(false);
		}
		// Returns null when no row is selected, or when the row holds no task.
		if (!isRowAvailable()) {
			return null;
		}
		ITask currentTask = (ITask)getCurrentRow();
		return (currentTask!=null?currentTask.getTaskInfo():null);
	}

	/**
	 * Gets the TaskData for the current row in the datamodel
	 * @return the TaskData for the current row
	 */
	private ITaskData _getTaskData()
	{
		if( getNeedRefresh() && isAutoRefresh() ) {
			refresh();
            setNeedRefresh(false);
		}
		if (!isRowAvailable()) {
			return null;
		}
		ITask currentTask = (ITask)getCurrentRow();
		return (currentTask!=null?currentTask.getTaskData():null);
	}

	/**
	 * Always returns true for this provider.
	 * @return always true
	 */
	public boolean supportsAutoRefresh()
	{
		return true;
	}

	/**
	 * Sets the autorefresh state of this content provider
	 *@param autoRefresh auto refresh state
	 */
	public void setAutoRefresh(boolean autoRefresh) throws ContentProviderException
	{
		this.m_isAutoRefresh = autoRefresh;
	}

	/**
	 * Gets the current autorefresh state of this content provider
	 *@return auto refresh state
	 */
	public boolean isAutoRefresh()
	{
		return this.m_isAutoRefresh;
	}

	/**
	 * Checks the <code>needRefresh</code> flag that was set in a previous operation
	 * @return if <code>true</code>, then the <code>need refresh</code> condition was set
	 */
	public boolean getNeedRefresh()
	{
		return m_needRefresh;
	}

	/**
	 * Sets the <code>need refresh</code> condition explicitly.
	 * @param needRefresh if <code>true</code>, then the indicator will need refresh
	*/
	public void setNeedRefresh(boolean needRefresh)
	{
	   m_needRefresh = needRefresh;
	}

	/**
	 * Gets the list of available propertyKeys for this content provider
	 *@return a single key corresponding to <code>taskData</code>
	 */
	public Object[] getPropertyKeys() {
		return PROPERTY_KEYS;
	}
	   
	public boolean hasProperty(Object propertyKey) {
		return (PROPERTY_TASKDATA.equals(propertyKey));
	}

	public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
		// A null key throws a NullPointerException here, unlike hasProperty(), which returns false
		// for null.
		if (propertyKey.equals(PROPERTY_TASKDATA)) {
			return _getTaskData();
		}
		return null;
	}
	
	public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
		if (propertyKey.equals(PROPERTY_TASKDATA)) {
			ITaskData taskData = _getTaskData();
			// Without a current row, no type can be derived and null is returned.
			if (taskData!=null) {
				return taskData.getClass();
			}
		}
		return null;
	}
	
	/**
	 * Generate an appropriate key for this row in the current content provider based on
	 * the task data.
	 * @return key identifying the current task
	 */
	protected String calculateRowId(int index, Object data) {
		// The task ID serves as the row key. Rows whose info cannot be read get a null key instead
		// of failing.
		if (data==null) return null;
		try {
			return ((ITask)data).getTaskInfo().getTaskID();
		} catch (Exception x) {
			return null;
		}
	}
}
