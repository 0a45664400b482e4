/* Stand-in for the portal server's BasePagingCookie (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.view.impl;

import com.talrero.portal.service.view.IPagingCookie;
import java.util.List;

public class BasePagingCookie implements IPagingCookie, java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private int m_start = 1;
	private int m_pageSize = -1;
	private String m_sort;
	private String m_order;
	private String m_queryString;

	@Override
	public void setStart(int start)
	{
		m_start = start;
	}

	@Override
	public void setPageSize(int pageSize)
	{
		m_pageSize = pageSize;
	}

	@Override
	public void setSort(String sort)
	{
		m_sort = sort;
	}

	@Override
	public void setOrder(String order)
	{
		m_order = order;
	}

	public boolean isDescending()
	{
		return "descending".equalsIgnoreCase(m_order);
	}

	@Override
	public void setQueryString(String queryString)
	{
		m_queryString = queryString;
	}

	/** The part of the whole list this cookie's start and page size select. */
	public <T> List<T> page(List<T> all)
	{
		int from = Math.min(Math.max(m_start - 1, 0), all.size());
		int to = m_pageSize < 0 ? all.size() : Math.min(all.size(), from + m_pageSize);
		return all.subList(from, to);
	}
}
