package com.talrero.caf.jcr.faces.data;

import com.talrero.caf.common.EqualsUtil;
import com.talrero.caf.faces.bean.PageFlowScopeAdapter;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.ContentProviderUtils;
import com.talrero.caf.faces.data.IRefreshableContentProvider;
import com.talrero.caf.faces.data.ISelectableTableContentProvider;
import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.data.ISortableTableContentProvider;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.data.object.SelectableTableContentProviderHelper;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.faces.FacesException;
import javax.jcr.Node;
import javax.jcr.RangeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.query.Row;

/**
 * Common base class which represents JCR NodeIterator/RowIterator params as a table content provider
 * (providing implementations of most JSF table model methods).
 * 
 * 
 */
public abstract class BaseIteratorTableContentProvider extends PageFlowScopeAdapter
		implements Serializable, ITableContentProvider, IRefreshableContentProvider,
					ISelectableTableContentProvider, ISortableTableContentProvider
{
	private static final long serialVersionUID = 1L;

	/**
	 * Create this table model
	 */
	public BaseIteratorTableContentProvider()
	{
		super();
	}


	/**
	 * Create this table model, initializing the table data source.
	 * 
	 * @param jcrSession
	 */
	public BaseIteratorTableContentProvider(
			Session jcrSession)
	{
		super();
		m_jcrSession = jcrSession;
	}

	/**
	 * Obtain the JCR Session instance to be used to build JCR queries.
	 * 
	 */
	public Session getJcrSession()
	{
		return m_jcrSession;
	}

	/**
	 * Set the JCR Session instance to be used to build JCR queries.
	 * 
	 * @param jcrSession
	 */
	public void setJcrSession(Session jcrSession)
	{
		if ( m_jcrSession != jcrSession )
		{
			m_jcrSession = jcrSession;
			refresh();
		}
	}

	protected Class getRowType()
	{
		return Node.class;
	}

	public Object[] getPropertyKeys()
	{
		Object row = getCurrentRow();
		if ( row == null )
		{
			return new Object[0];
		}
		return ContentProviderUtils.getPropertyKeys(row);
	}

	public Class<?> getType(Object propertyKey) throws PropertyNotFoundException
	{
		Object row = null;
		if ( m_jcrSession != null )
		{
			row = getCurrentRow();
		}

		if ( row == null )
		{
			Class<?> type = getRowType();
			if ( type != null )
			{
				return ContentProviderUtils.getType(type, propertyKey);
			}
			throw new PropertyNotFoundException((propertyKey != null) ? propertyKey.toString() : "null");
		}
		return ContentProviderUtils.getType(row, propertyKey);
	}


	public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException
	{
		Object row = getCurrentRow();
		if ( row == null )
		{
			return null;
		}
		return ContentProviderUtils.getValue(row, propertyKey);
	}


	public boolean hasProperty(Object propertyKey)
	{
		Object row = getCurrentRow();
		if ( row == null )
		{
			Class type = getRowType();
			if ( type != null )
			{
				return ContentProviderUtils.hasProperty(type, propertyKey);
			}
			return false;
		}
		return ContentProviderUtils.hasProperty(row, propertyKey);
	}

	protected abstract RangeIterator invokeSearch() ;
	
	
	protected abstract boolean hasValidInputParameters() ;

	/**
	 * Returns the row at m_index, or null when there is no session, the inputs are invalid, or the
	 * index is -1. Rows are cached by index, and the iterator is only re-run when it has already
	 * moved past the index, because RangeIterator can only go forward.
	 */
	public Object getCurrentRow()
	{
		if ( m_jcrSession == null || ! hasValidInputParameters() )
		{
			// nothing to work with, yet.
			return null;
		}
		if ( m_index < 0 )
		{
			return null;
		}

		// see if we have a cached search result, and return the one requested.
		if (m_rowCache.containsKey(m_index))
			return m_rowCache.get(m_index);

		// do the search.
		if ( m_currentSearchResult == null || m_currentSearchResult.getPosition() > m_index )
		{
			m_currentSearchResult = invokeSearch();
		}

		// Example: position 3 and index 7 skips 4 rows, so next() returns row 7.
		long skipCount = m_index - m_currentSearchResult.getPosition();
		if ( skipCount > 0 )
		{
			m_currentSearchResult.skip(skipCount);
		}
		Object next = m_currentSearchResult.next();

		// cache.
		m_rowCache.put(m_index, next);
		try
		{
			m_idToIndexCache.put(getUniqueId(next), m_index);
		}
		catch (RepositoryException e)
		{
			throw new FacesException(e);
		}
		return next;
	}


	/**
	 * Iterating to the end is needed because some iterators only know their size once exhausted.
	 * This leaves the iterator at its end, so the next getCurrentRow with a lower index triggers a
	 * fresh search.
	 */
	public int getRowCount()
	{
		// we don't have a results set yet, or its size is not known yet.
		if ( m_currentSearchResult == null || m_currentSearchResult.getSize() < 0 )
		{
			if ( m_currentSearchResult == null )
			{
				m_currentSearchResult = invokeSearch();
			}
			// must iterate through to determine count;
			while ( m_currentSearchResult.hasNext() )
				m_currentSearchResult.next();
		}
		// translate long to int
		return (int) m_currentSearchResult.getSize();
	}


	public int getRowIndex()
	{
		return m_index;
	}


	public String getRowVariable()
	{
		return m_var;
	}


	public boolean isRowAvailable()
	{
		return (m_index >= 0 && m_index < getRowCount());
	}


	/**
	 * -1 is allowed and means no current row.
	 */
	public void setRowIndex(int rowIndex)
	{
		if ( rowIndex < -1 )
		{
			throw new IllegalArgumentException(String.valueOf(rowIndex));
		}
		m_index = rowIndex;
	}


	/*
	 * (non-Javadoc)
	 * @see com.talrero.caf.faces.data.ITableContentProvider#setRowVariable(java.lang.String)
	 */
	public void setRowVariable(String varName)
	{
		m_var = varName;
	}


	public boolean getNeedRefresh()
	{
		return m_needsRefresh;
	}

	/**
	 * Indicates if this implementation should perform an automatic refresh each
	 * time the query changes.
	 * 
	 * @return true if this implementation will perform an automatic refresh
	 */
	public boolean isAutoRefresh()
	{
		return m_autoRefresh;
	}


	/**
	 * Manually refresh the data source, discarding cached rows and the current search result.
	 * 
	 * @throws ContentProviderException
	 */
	public void refresh() throws ContentProviderException
	{
		m_idToIndexCache.clear();
		m_rowCache.clear();
		m_currentSearchResult = null;
	}

	/**
	 * Set this table model to auto-refresh mode.
	 * @param autorefresh if true, supports auto-refresh.
	 */
	public void setAutoRefresh(boolean autorefresh) throws ContentProviderException
	{
		m_autoRefresh = autorefresh;
	}


	/*
	 * (non-Javadoc)
	 * @see com.talrero.caf.faces.data.IRefreshableContentProvider#setNeedRefresh(boolean)
	 */
	public void setNeedRefresh(boolean needRefresh)
	{
		m_needsRefresh = needRefresh;
	}

	/*
	 * (non-Javadoc)
	 * @see com.talrero.caf.faces.data.IRefreshableContentProvider#supportsAutoRefresh()
	 */
	public boolean supportsAutoRefresh()
	{
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.talrero.caf.faces.data.ITableContentProvider#getRowId()
	 */
	public String getRowId()
	{
		if (!isRowAvailable())
		{
			return null;
		}
		Object node = getCurrentRow();
		try
		{
			return getUniqueId(node);
		}
		catch (RepositoryException e)
		{
			throw new FacesException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.talrero.caf.faces.data.ITableContentProvider#isAddressable()
	 */
	public boolean isAddressable()
	{
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.talrero.caf.faces.data.ITableContentProvider#setRowById(java.lang.String)
	 */
	public void setRowById(String id)
	{
		m_index = -1;

		if (id == null)
		{
			return;
		}

		Integer index = m_idToIndexCache.get(id);

		if (index != null)
		{
			setRowIndex(index);
		}
		else
		{
			// Scans forward from the current iterator position, caching every row passed, and
			// stops at the match.
			if ( m_currentSearchResult == null )
			{
				m_currentSearchResult = invokeSearch();
			}
			if ( m_currentSearchResult != null )
			{
				while ( m_currentSearchResult.hasNext() )
				{
					int tmpIndex = (int) m_currentSearchResult.getPosition();
					Object next = m_currentSearchResult.next();
					// cache.
					m_rowCache.put(tmpIndex, next);
					try
					{
						m_idToIndexCache.put(getUniqueId(next),tmpIndex);
						if ( id.equals(getUniqueId(next)) )
						{
							setRowIndex(tmpIndex);
							break;
						}
					}
					catch (RepositoryException e)
					{
						throw new FacesException(e);
					}
				}
			}
		}
	}

	/**
	 * Node ids use the UUID when the node has one, otherwise the path. Query rows use their
	 * jcr:path value. Any other type throws IllegalArgumentException.
	 */
	protected String getUniqueId(Object row)
			throws RepositoryException
	{
		if (row instanceof Node)
		{
			Node node = (Node) row;
			try
			{
				return node.getUUID();
			}
			catch (RepositoryException re)
			{
				// some nodes do not have the UUID mixin, but still need an id,
				// so use the path.
				return node.getPath();
			}
		}
		else if (row instanceof Row)
		{
			return ((Row) row).getValue("jcr:path").getString();
		}
		throw new IllegalArgumentException("Unhandled object type: " + row);
	}

	public int getRowSelectedCount()
	{
		return m_selectableHelper.getRowSelectedCount(this);
	}

	public Collection<String> getRowSelectedIds()
	{
		return m_selectableHelper.getRowSelectedIds(this);
	}

	public Collection<String> getRowUnselectedIds()
	{
		return m_selectableHelper.getRowUnselectedIds(this);
	}
	
	public boolean getUseUnselectedModel()
	{
		return m_selectableHelper.getUseUnselectedModel(this);
	}

	public boolean isRowSelected()
	{
		return m_selectableHelper.isRowSelected(this);
	}


	public void setRowSelected(boolean selected)
	{
		m_selectableHelper.setRowSelected(this,selected);
	}

	public void setRowSelectedIds(@SuppressWarnings("rawtypes") Collection ids)
	{
		m_selectableHelper.setRowSelectedIds(this,ids);
	}


	public void setRowUnselectedIds(@SuppressWarnings("rawtypes") Collection ids)
	{
		m_selectableHelper.setRowUnselectedIds(this,ids);
	}

	public List<Object> getSelectedRows() 
	{
		return m_selectableHelper.getSelectedRows(this);
	}

	public ISortInfo getSort()
	{
		return m_sortInfo;
	}

	/**
	 * Only a sort that actually differs discards the cached results.
	 */
	public void setSort(ISortInfo sortInfo)
	{
		ISortInfo oldSort = m_sortInfo;
		m_sortInfo = sortInfo;
		if ( !EqualsUtil.areEqual(oldSort, sortInfo) )
		{
			refresh();
		}
	}

	/**
	 * Cache of rows that have retrieved at least once in this iterator.
	 * Rows are stored by index.
	 */
	private Map<Integer, Object> m_rowCache = new HashMap<Integer, Object>();
	
	/**
	 * Cache of rows that have been combined with a row index.
	 * Used for setRowById
	 */
	private Map<String, Integer> m_idToIndexCache = new HashMap<String, Integer>();
	
	
	/**
	 * JCR Session
	 */
	private transient Session m_jcrSession;
	
	/**
	 * Object representing an execution of a query
	 */
	private transient RangeIterator m_currentSearchResult;
	
	/**
	 * The row index.
	 */
	protected int m_index = -1;
	
	/**
	 * Whether a refresh is needed.
	 */
	private boolean m_needsRefresh = false;
	
	/**
	 * The variable name to store the current for iterator for use in the EL.
	 */
	protected String m_var = null;
	
	/**
	 * If true, each time the query parameters change this model should update its own data.
	 */
	private boolean m_autoRefresh = true;
	
	private ISortInfo m_sortInfo = null;
	
	protected SelectableTableContentProviderHelper m_selectableHelper = new SelectableTableContentProviderHelper();
}
