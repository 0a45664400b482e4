/* Stand-in for the portal server's paged task search query (V2): a query with sort and a from/to window. */
package com.talrero.portal.service.task;

public class TaskSearchQueryV2 extends TaskSearchQuery
{
	private static final long serialVersionUID = 1L;

	private int m_fromIndex;
	private int m_toIndex = -1;
	private String m_sortBy;
	private String m_sortOrder;

	public TaskSearchQueryV2()
	{
	}

	public TaskSearchQueryV2(TaskSearchQuery query)
	{
		super(query);
	}

	public int getFromIndex()
	{
		return m_fromIndex;
	}

	public void setFromIndex(int fromIndex)
	{
		m_fromIndex = fromIndex;
	}

	public int getToIndex()
	{
		return m_toIndex;
	}

	public void setToIndex(int toIndex)
	{
		m_toIndex = toIndex;
	}

	public String getSortBy()
	{
		return m_sortBy;
	}

	public void setSortBy(String sortBy)
	{
		m_sortBy = sortBy;
	}

	public String getSortOrder()
	{
		return m_sortOrder;
	}

	public void setSortOrder(String sortOrder)
	{
		m_sortOrder = sortOrder;
	}

	/** One in-memory search serves every engine. */
	public void setSearchEngineType(String searchEngineType)
	{
	}
}
