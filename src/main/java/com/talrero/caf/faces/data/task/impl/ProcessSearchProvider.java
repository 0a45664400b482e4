/*
 * Lists BPM processes for a selectable table by running a BpmProcessSearchQuery, for the current
 * request's remote user, through the process manager from BpmProcessManagerFactory. Callers adjust
 * the query returned by getSearchQuery(); refresh() then stores the results, hands them to the
 * table and moves to the first row. getResults() runs that search lazily when auto-refresh is on,
 * which is the default here. Each row is exposed as "process" and identified by its process ID.
 */
package com.talrero.caf.faces.data.task.impl;

import com.talrero.bpm.process.BpmProcessManagerFactory;
import com.talrero.bpm.process.BpmProcessSearchQuery;
import com.talrero.bpm.process.IBpmProcess;
import com.talrero.bpm.process.IBpmProcessManager;
import com.talrero.caf.faces.application.CAFValueExpression;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.object.SelectableListTableContentProvider;

import java.util.List;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.faces.context.FacesContext;

/**
 * Search provider for processes based on the BpmProcessSearchQuery.
 */
public class ProcessSearchProvider extends SelectableListTableContentProvider
{
	private static final long serialVersionUID = 6516816141737752345L;

	static final String			ROW_VARIABLE		= "process";

	/**
	 * Defaults to true, so the first getResults() call runs the search itself.
	 */
	protected boolean				m_isAutoRefresh		= true;
	protected boolean				m_needRefresh		= true;
	protected BpmProcessSearchQuery	m_searchQuery		= null;
	protected List<IBpmProcess>		m_resultList		= null;

	/**
	 * Default constructor.
	 */
	public ProcessSearchProvider()
	{
		m_searchQuery = new BpmProcessSearchQuery();

		setRowVariable(ROW_VARIABLE);

		FacesContext context = ContextUtils.getFacesContext();
		if (context != null) 
		{
			FacesContext ctx = ContextUtils.getFacesContext();
			ELContext elContext = ctx.getELContext();
			ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
			// The row id expression evaluates to the row object itself; a CAFValueExpression is
			// used when no FacesContext exists.
			setRowIdExpression(expressionFactory.createValueExpression(elContext, "#{" + ROW_VARIABLE + "}", Object.class));
		} 
		else 
		{
			setRowIdExpression(new CAFValueExpression());
		}
	}

	/**
	 * Returns the current search query.
	 * @return the current search query
	 */
	public BpmProcessSearchQuery getSearchQuery()
	{
		return m_searchQuery;
	}

	/**
	 * Uses the process ID; null data, a non-process row or any failure yields null.
	 */
	protected String calculateRowId(int index, Object data)
	{
		if (data == null) return null;
		try
		{
			return ((IBpmProcess)data).getID();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Returns the results of the process search.
	 * @return the results of the search
	 * @throws Exception
	 */
	public List<IBpmProcess> getResults() throws Exception
	{
		if (m_resultList == null && isAutoRefresh()) refresh();
		return m_resultList;
	}

	/**
	 * Searches for processes using the BpmProcessSearchQuery.
	 */
	public void refresh()
	{
		try
		{
			// Searches as the request's remote user, so the results depend on who is logged in;
			// any failure, including the lack of a current FacesContext, is rethrown as a
			// ContentProviderException.
			String user = FacesContext.getCurrentInstance().getExternalContext().getRemoteUser();
			IBpmProcessManager procMgr = BpmProcessManagerFactory.getBpmProcessManager(user);
			m_resultList = procMgr.searchProcesses(m_searchQuery);
			setList(m_resultList);
			setRowIndex(0);
		}
		catch (Exception e)
		{
			throw new ContentProviderException(e);
		}
	}

	public boolean supportsAutoRefresh()
	{
		return true;
	}

	public void setAutoRefresh(boolean autoRefresh) throws ContentProviderException
	{
		m_isAutoRefresh = autoRefresh;
	}

	public boolean isAutoRefresh()
	{
		return m_isAutoRefresh;
	}

	public boolean getNeedRefresh()
	{
		return m_needRefresh;
	}

	public void setNeedRefresh(boolean needRefresh)
	{
		m_needRefresh = needRefresh;
	}

}
