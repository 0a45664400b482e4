/*
 * Supplies table rows by running a JCR query through the workspace query manager, returning either
 * the result's nodes or its rows depending on useNodeAsRow. invokeSearch uses the query string and
 * language set by the constructor or the setters. When the table has a sort and the query has no
 * order by clause, it appends one built from the first sort key, in XPath or SQL syntax. A missing
 * session, repository errors and ignored sort settings are reported as faces messages and yield an
 * empty iterator rather than an exception.
 */
package com.talrero.caf.jcr.faces.data;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.util.LogUtils;

import java.text.MessageFormat;
import java.util.Locale;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.jcr.Node;
import javax.jcr.RangeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.query.Query;
import javax.jcr.query.QueryManager;
import javax.jcr.query.QueryResult;
import javax.jcr.query.Row;

import org.apache.jackrabbit.commons.iterator.NodeIteratorAdapter;

/**
 * Table content provider that constructs its content by performing 
 * a JCR Query Search.
 * 
 * The "useNodeAsRow" property controls whether the search returns JCR nodes
 * or JCR query rows.
 * 
 */
public class SearchTableContentProvider extends
		BaseIteratorTableContentProvider 
{
	private static final long serialVersionUID = 1L;

	private String m_queryString = null;
	/**
	 * The language defaults to XPath. The no-argument constructor keeps this default, while the
	 * three-argument constructor overwrites it with whatever it is given.
	 */
	private String m_queryLanguage = Query.XPATH;
	private boolean m_useNodeAsRow = true;
			
	public SearchTableContentProvider()
	{
		super();
	}
	
	public SearchTableContentProvider(Session jcrSession, String searchQuery, String queryLanguage)
	{
		super(jcrSession);
		m_queryString = searchQuery;
		m_queryLanguage = queryLanguage;
	}
	
	/**
	 * The row type must follow the same flag that invokeSearch uses to choose between nodes and
	 * rows.
	 */
	@Override
	protected Class getRowType() {
		if(isUseNodeAsRow())
			return Node.class;
		return Row.class;  // javax.jcr.query.Row 
	}
	
	public boolean isUseNodeAsRow() {
		return m_useNodeAsRow;
	}

	public void setUseNodeAsRow(boolean useNodeAsRow) {
		this.m_useNodeAsRow = useNodeAsRow;
	}

	public String getQueryString() {
		return m_queryString;
	}

	public void setQueryString(String queryString) {
		this.m_queryString = queryString;
	}

	public String getQueryLanguage() {
		return m_queryLanguage;
	}

	public void setQueryLanguage(String queryLanguage) {
		this.m_queryLanguage = queryLanguage;
	}

	@Override
	protected boolean hasValidInputParameters() {
		// An empty query string passes this check, and invokeSearch then treats it as a blank
		// search with no rows.
		return m_queryString != null && m_queryLanguage != null;
	}

	@Override
	protected RangeIterator invokeSearch() {
		try {
			
			Session jcrSession = getJcrSession();
			if ( jcrSession == null )
			{
				FacesContext.getCurrentInstance().addMessage(null, 
						new FacesMessage(FacesMessage.SEVERITY_ERROR, "The JCR Session has not be set.", null));
				return NodeIteratorAdapter.EMPTY;
			}
			
			String queryString = getQueryString();
			if (StringTools.isEmpty(queryString)) {
				return NodeIteratorAdapter.EMPTY;  // Empty/Block Searches
			}
			
			ISortInfo sort = getSort();
			// If the query already orders its results, that order wins over the table sort and
			// only a warning is added.
			if ( sort != null && sort.size() > 0 )
			{
				// The check ignores case, so an "ORDER BY" clause is found as well.
				if ( queryString.toLowerCase(Locale.ROOT).contains("order by") == true )
				{
					FacesContext.getCurrentInstance().addMessage(null, 
							new FacesMessage(FacesMessage.SEVERITY_WARN, 
									"The table sort settings are ignored.", 
									"The query string already contains an 'order by' clause" ) );
				}
				else
				{
					//  Only the first sort key is processed.
					String sortKey = null;
					// Sort keys are 1-based, so index 1 is the first one. A key that is not a
					// String produces an error message, and the query then runs unsorted.
					Object key = sort.getKey(1);
					if ( key instanceof String ) {
						sortKey = (String)key;
					}
					else {
					// TODO: ValueBinding
						FacesContext.getCurrentInstance().addMessage(null, 
								new FacesMessage(FacesMessage.SEVERITY_ERROR, 
										"The sort key must be a string containing the property name to sort by.", null ) );
					}
					
					if ( sortKey != null ) {

						// Add an order by clause.
						if (Query.XPATH.equals(getQueryLanguage())) {
							// For XPath the property gets an @ prefix. For example, "//element(*,
							// nt:file)" sorted on jcr:created descending becomes "//element(*,
							// nt:file) order by @jcr:created descending". For SQL the key is used
							// bare with ASC or DESC. Any other language gets no clause.
							queryString = MessageFormat.format("{0} order by @{1} {2}", //$NON-NLS-1$
									queryString, 
									sortKey, 
									sort.isAscending(1) ? "ascending" : "descending");

						}
						else if (Query.SQL.equals(getQueryLanguage())) {
							queryString = MessageFormat.format("{0} order by {1} {2}", //$NON-NLS-1$
									queryString, 
									sortKey, 
									sort.isAscending(1) ? "ASC" : "DESC");
						}
					}
				}
			}

			QueryManager queryManager = jcrSession.getWorkspace().getQueryManager();

			Query query = queryManager.createQuery(queryString, getQueryLanguage());

			QueryResult queryResult = query.execute();
			
			// Both branches return a RangeIterator: a NodeIterator of nodes or a RowIterator of
			// rows.
			if(isUseNodeAsRow())
				return queryResult.getNodes();
			return queryResult.getRows();

		} catch (RepositoryException e) {
			// A RepositoryException from any step, including an invalid query, is logged, shown as
			// an error message, and falls through to the empty result.
			LogUtils.log("Search Failed", e);
			ContextUtils.error("Search Failed", e);
		}
		return (NodeIteratorAdapter.EMPTY);
	}

}
