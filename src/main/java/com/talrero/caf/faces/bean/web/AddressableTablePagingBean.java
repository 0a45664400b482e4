/*
 * Works out a table's paging and sort state from request parameters whose names are set through
 * the bean, and falls back to set defaults when a value is missing. Each getter resolves its value
 * on the first call and caches it in its field, so later calls never reread the request. This
 * means the parameter names and defaults must be set before the first getFirst, getRows or getSort
 * call, because changing them afterwards has no effect on an already cached value.
 */
package com.talrero.caf.faces.bean.web;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.data.object.SortInfo;

public class AddressableTablePagingBean
{
	// Attributes.
	protected Integer m_first;
	protected Integer m_rows;
	protected ISortInfo m_sort;
	protected String m_firstRequestParam;
	protected String m_rowsRequestParam;
	protected String m_sortRequestParam;
	/**
	 * Primitive defaults, so an unset first or rows default is 0.
	 */
	protected int m_firstDefaultValue;
	protected int m_rowsDefaultValue;
	protected String m_sortDefaultValue;

	// pub.
	public int getFirst()
	{
		// A null field means not yet resolved; once set it stays cached for this bean's lifetime.
		if (m_first == null)
		{
			try
			{
				// parseInt throws on a missing parameter (null), an empty string or text like
				// "abc", and each case falls to the default; "20" yields 20.
				m_first = Integer.parseInt(ContextUtils.getFacesContext().getExternalContext()
						.getRequestParameterMap().get(getFirstRequestParam()));
			}
			catch (Exception exception)
			{
				m_first = getFirstDefaultValue();
			}
		}

		return m_first;
	}

	public int getRows()
	{
		if (m_rows == null)
		{
			try
			{
				// Same parse-or-default rule as getFirst, e.g. a rows parameter "x" gives
				// getRowsDefaultValue().
				m_rows = Integer.parseInt(ContextUtils.getFacesContext().getExternalContext()
						.getRequestParameterMap().get(getRowsRequestParam()));
			}
			catch (Exception exception)
			{
				m_rows = getRowsDefaultValue();
			}
		}

		return m_rows;
	}

	public ISortInfo getSort()
	{
		if (m_sort == null)
		{
			String sort = ContextUtils.getFacesContext().getExternalContext().getRequestParameterMap().get(getSortRequestParam());
			// Unlike first and rows, only an absent parameter uses the default; an empty or
			// malformed value is passed to SortInfo as is.
			if (sort == null)
			{
				sort = getSortDefaultValue();
			}

			m_sort = new SortInfo(sort);
		}

		return m_sort;
	}

	public String getFirstRequestParam()
	{
		return m_firstRequestParam;
	}

	public void setFirstRequestParam(String firstRequestParam)
	{
		m_firstRequestParam = firstRequestParam;
	}

	public String getRowsRequestParam()
	{
		return m_rowsRequestParam;
	}

	public void setRowsRequestParam(String rowsRequestParam)
	{
		m_rowsRequestParam = rowsRequestParam;
	}

	public String getSortRequestParam()
	{
		return m_sortRequestParam;
	}

	public void setSortRequestParam(String sortRequestParam)
	{
		m_sortRequestParam = sortRequestParam;
	}

	public int getFirstDefaultValue()
	{
		return m_firstDefaultValue;
	}

	public void setFirstDefaultValue(int firstDefaultValue)
	{
		m_firstDefaultValue = firstDefaultValue;
	}

	public int getRowsDefaultValue()
	{
		return m_rowsDefaultValue;
	}

	public void setRowsDefaultValue(int rowsDefaultValue)
	{
		m_rowsDefaultValue = rowsDefaultValue;
	}

	public String getSortDefaultValue()
	{
		return m_sortDefaultValue;
	}

	public void setSortDefaultValue(String sortDefaultValue)
	{
		m_sortDefaultValue = sortDefaultValue;
	}
}
