/* Stand-in for the portal server's BasePagingCookie (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.view.impl;

import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.impl.MechanicsManager;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BasePagingCookie implements IPagingCookie, java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private int m_start = 1;
	private int m_pageSize = -1;
	private String m_sort;
	private String m_order;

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

	/** Sorts the items by the sort expression ("{name}" when none is set), in the cookie's order. */
	public <T> void sort(List<T> items)
	{
		String sort = m_sort != null ? m_sort : "{name}";
		items.sort(Comparator.comparing((T item) -> {
			try {
				Object key = MechanicsManager.get().evaluate(sort, item, null, null, null);
				return key != null ? key.toString() : "";
			} catch (PortalException e) {
				return "";
			}
		}, String.CASE_INSENSITIVE_ORDER));
		if ("descending".equalsIgnoreCase(m_order)) {
			Collections.reverse(items);
		}
	}

	/** The query comes to the search itself (matchChildren's pattern). */
	@Override
	public void setQueryString(String queryString)
	{
	}

	/** The part of the whole list this cookie's start and page size select. */
	public <T> List<T> page(List<T> all)
	{
		int from = Math.min(Math.max(m_start - 1, 0), all.size());
		int to = m_pageSize < 0 ? all.size() : Math.min(all.size(), from + m_pageSize);
		return all.subList(from, to);
	}
}
