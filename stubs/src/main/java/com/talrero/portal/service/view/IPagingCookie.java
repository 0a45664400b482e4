/* Stand-in for the portal server's IPagingCookie (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.view;

/** Which page of a list to show: start (from 1), page size, sort, order and query. */
public interface IPagingCookie
{
	void setStart(int start);

	void setPageSize(int pageSize);

	void setSort(String sort);

	void setOrder(String order);

	void setQueryString(String queryString);
}
