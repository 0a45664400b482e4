package com.talrero.caf.faces.data.task;

import com.talrero.caf.faces.data.IPageableTableContentProvider;
import com.talrero.caf.faces.data.ISortableTableContentProvider;

/** Task search content provider that adds sorting and paging
 *  by mixing in IPageableTableContentProvider and
 *  ISortableTableContentProvider.
 */
public interface ITaskSearchPagingContentProvider
	extends
		ITaskSearchContentProvider,
		ISortableTableContentProvider,
		IPageableTableContentProvider
{
	/**
	 * Page size sets how many rows one page fetch returns.
	 */
	public void setPagingSize(int size);	
	public int getPagingSize();
}
