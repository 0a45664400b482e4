package com.talrero.caf.faces.data.task;

import com.talrero.caf.faces.data.IRefreshableContentProvider;
import com.talrero.caf.faces.data.ITableContentProvider;

/**
 * The provider runs the query and exposes the rows as a refreshable table.
 */
public interface ITaskSearchContentProvider extends IRefreshableContentProvider, ITableContentProvider
{
	/**
	 * If set to true, then only Inbox tasks (tasks assigned to me) will be found
	 */
	public boolean getSearchInbox();
	/**
	 * Toggling changes the result set, so refresh before reading results again.
	 */
	public void setSearchInbox(boolean searchInbox); 
	
    /**
	 * Triggers search for tasks using query parameters
	 */
	public ITask[] getResults() throws Exception;
}
