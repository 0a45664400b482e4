/*
 * Presents the child nodes of one JCR parent node as table rows, optionally narrowed by a name
 * filter and reordered by a sort. The base class calls invokeSearch whenever it needs a new
 * iterator, and hasValidInputParameters to decide whether any rows exist at all. The parent can be
 * given by identifier or by path, and the identifier wins when both are set. Changing the filter
 * or the sort clears the base class caches. A sort change also tries to keep the same node
 * selected.
 */
package com.talrero.caf.jcr.faces.data;

import com.talrero.caf.common.EqualsUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.IFilterableTableContentProvider;
import com.talrero.caf.faces.data.ISortInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RangeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.apache.jackrabbit.commons.iterator.NodeIteratorAdapter;
import org.apache.jackrabbit.commons.iterator.RangeIteratorAdapter;

public class ChildrenTableContentProvider extends BaseIteratorTableContentProvider implements IFilterableTableContentProvider
{
	private static final long serialVersionUID = 1L;

	public ChildrenTableContentProvider()
	{
        super();
	}
	
	public ChildrenTableContentProvider( 
    		Session jcrSession,
            String parentNodeId,
            String parentNodePath
            )
    {
    	super(jcrSession);
        m_parentNodeId = parentNodeId;
        m_parentNodePath = parentNodePath;
    }
    
    public String getParentNodePath()
    {
		return m_parentNodePath;
	}

    /**
     * Set the parent path of the children.
     * @param parentNodePath
     */
	public void setParentNodePath(String parentNodePath)
	{
		// Only stores the path; rows already cached for an earlier parent stay until refresh() is
		// called.
		m_parentNodePath = parentNodePath;
	}

	public String getParentNodeId()
	{
		return m_parentNodeId;
	}

	/**
	 * Set the parent node id of the children.
	 * @param parentNodeId
	 */
	public void setParentNodeId(String parentNodeId)
	{
		// Like the path setter, this does not clear cached rows.
		m_parentNodeId = parentNodeId;
	}

	protected boolean hasValidInputParameters()
	{
		return m_parentNodeId != null || m_parentNodePath != null;
	}
	
	/**
	 * Builds a fresh iterator over the children. A missing session or a RepositoryException yields
	 * an empty iterator plus an error message, so callers always get a non-null result.
	 */
	protected RangeIterator invokeSearch()
	{
		try
		{		
			Session jcrSession = getJcrSession();
			if ( jcrSession == null )
			{
				FacesContext.getCurrentInstance().addMessage(
						null,
						new FacesMessage(FacesMessage.SEVERITY_ERROR,
								"The JCR Session has not be set.",
								null));
				return NodeIteratorAdapter.EMPTY;
			}
			NodeIterator nodes = null;
			if ( m_parentNodeId != null )
			{
				Node nodeByUUID = jcrSession.getNodeByIdentifier(m_parentNodeId);
				if (StringTools.isEmpty(getFilter()))
				{
					nodes = nodeByUUID.getNodes();
				}
				else
				{
					String namePattern = getFilter();
					// The filter is wrapped in '*' wildcards so it matches anywhere in the name;
					// "doc", "*doc" and "doc*" all become "*doc*".
					if (!namePattern.startsWith("*"))
					{
						namePattern = "*" + namePattern;
					}
					if (!namePattern.endsWith("*"))
					{
						namePattern = namePattern + "*";
					}
					nodes = nodeByUUID.getNodes(namePattern);
				}
			}
			else
			{
				Node node = null;
				String parentNodePath = m_parentNodePath;
				// The leading '/' is stripped because getNode is resolved relative to the root
				// node; "/a/b" becomes "a/b", and "/" or "" selects the root itself.
				if ( parentNodePath != null && parentNodePath.length() > 0 && parentNodePath.charAt(0) == '/')
				{
					parentNodePath = parentNodePath.substring(1);
				}
				if ( StringTools.isEmpty(parentNodePath) )
				{
					node = jcrSession.getRootNode();
				}
				else
				{
					node = jcrSession.getRootNode().getNode(parentNodePath);
				}
				if (StringTools.isEmpty(getFilter()))
				{
					nodes = node.getNodes();
				}
				else
				{
					String namePattern = getFilter();
					if (!namePattern.startsWith("*"))
					{
						namePattern = "*" + namePattern;
					}
					if (!namePattern.endsWith("*"))
					{
						namePattern = namePattern + "*";
					}
					nodes = node.getNodes(namePattern); 
				}
			}
			// resort, if necessary.
			ISortInfo sort = getSort();
			// When sorting, all children are read into memory and sorted, then wrapped in a
			// list-backed iterator; without a sort the repository's own order is returned.
			if (sort != null && sort.size() > 0)
			{
				List<Node> list = new ArrayList<Node>();
				while (nodes.hasNext()) {
					Node next = nodes.nextNode();
					list.add(next);
				}
				Collections.sort(list, new NodePropertyComparator(sort, m_var));
				RangeIteratorAdapter rangeIt = new RangeIteratorAdapter(list);
				
				return rangeIt;
			}
			return nodes;
		}
		catch( RepositoryException ex )
		{
			ContextUtils.error("Get Children Failed",ex);
			return NodeIteratorAdapter.EMPTY;
		}
	}

	@Override
	public void setSort(ISortInfo sort)
	{
		// The current row's id is captured before the sort change clears the caches, then looked
		// up again in the re-sorted results. For example, a node at index 3 that sorts to index 0
		// stays selected at index 0. With no available row the id is null, and the index ends up
		// at -1.
		String id = getRowId();
		super.setSort(sort);
		setRowById(id);
	}

	/**
	 * The parent node's path
	 */
	private String m_parentNodePath = null;
	
	/**
	 * The parent node's identifier
	 */
	private String m_parentNodeId = null;
	
	/**
	 * Returns the name pattern used to filter the child nodes (* is the wildcard).
	 * @return the filter pattern
	 */
	public String getFilter()
	{
		return m_filter;
	}

	public boolean isFilterable()
	{
		return true;
	}

	public void setFilter(String filter)
	{
		// Setting the same filter again does not refresh, so cached rows and the current iterator
		// are kept.
		if ( ! EqualsUtil.areEqual(m_filter,filter) )
		{
			m_filter = filter;
			refresh();
		}
		else
		{
			m_filter = filter;
		}
	}

	private String m_filter;

}
