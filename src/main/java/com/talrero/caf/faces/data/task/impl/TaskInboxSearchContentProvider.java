/*
 * Configures a task search provider for an inbox view, holding one query object with a fixed term
 * for each searchable task field. The constructors create an InboxSearchQuery, switch on inbox
 * searching and auto refresh, and optionally preset the task type term. refresh may return early,
 * leaving the results untouched, when its query's invocation ID is exactly 0 and the active page
 * bean's query has not been invoked; otherwise it runs the superclass refresh, clears the row
 * selection and returns to the first page. The query's date-range and principal-list setters store
 * the UI-level object and turn it into values on the matching start/end or principal terms,
 * writing null to clear them. Principal IDs for the list-valued terms are lowercased by
 * getPrincipalUIDsFromModelList on the enclosing provider.
 */
package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.dir.IPrincipalProvider;
import com.talrero.caf.faces.data.object.DateRange;
import com.talrero.caf.faces.search.query.ISearchPageBean;
import com.talrero.caf.faces.search.query.ISearchQuery;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.faces.context.FacesContext;

/**
 * Search results provider whose query is always built as an InboxSearchQuery by its constructors,
 * which getSearchQuery depends on for its cast.
 */
public class TaskInboxSearchContentProvider extends TaskSearchContentProvider 
{
	private static final long serialVersionUID = 1L;

	public TaskInboxSearchContentProvider()
	{
		// The query must exist before anything else runs, because the one-argument constructor
		// reaches its task type term right after delegating here.
		m_searchQuery = new InboxSearchQuery();
		this.setSearchInbox(true);
		this.setAutoRefresh(true);
	}
	
	/**
	 * Delegates to the no-argument constructor first so m_searchQuery is built, then writes the
	 * type ID both to the field and to the query's "in" term on taskTypeID.
	 */
	public TaskInboxSearchContentProvider(String taskTypeID)
	{
		this();
		this.taskTypeID = taskTypeID;
		getSearchQuery().getTaskTypeID().setValue(taskTypeID);
	}

	/**
	 * Page shown to the user; refresh puts it back to 0 after every completed refresh.
	 */
	protected int m_currentPageIndex = 0;	//We are on the first page when we create this object
	protected DateFormat m_formatter = null;
	protected String taskTypeID;	
	
	static final Object[] PROPERTY_KEYS = new Object[] {};
	static final List<Object> PROPERTY_KEYS_LIST = Arrays.asList(PROPERTY_KEYS);
	/**
	 * The early-return gate applies only when this query's invocation ID is exactly 0; a freshly
	 * built InboxSearchQuery carries -1, so a new provider refreshes straight away until something
	 * sets the ID to 0.
	 */
	@Override
	public void refresh()
	{
		//A query that has not been invoked yet only refreshes when the active page bean's query has been invoked
		if (m_searchQuery != null && m_searchQuery.getInvocationID()==0){
			
			// Outside a JSF request there is no context to resolve the page bean, so the refresh
			// is skipped rather than run.
			FacesContext context = FacesContext.getCurrentInstance();
			if(context == null){
				return;
			}
			
			ELContext elContext = context.getELContext();
			ExpressionFactory expressionFactory = context.getApplication().getExpressionFactory();
			
			// Resolves the EL name activePageBean in the current request; a null result or any
			// bean that is not an ISearchPageBean ends the refresh with nothing reloaded.
			Object activePageBean = expressionFactory.createValueExpression(elContext, "#{activePageBean}", Object.class).getValue(elContext);
			
			if(!(activePageBean instanceof ISearchPageBean)){
				return;
			}
			
			ISearchPageBean resultsPageBean = (ISearchPageBean) activePageBean;
			ISearchQuery searchQuery = resultsPageBean.getActiveSearchQuery();
			
			if(searchQuery == null){
				return;
			}
			
			// Only a page-bean query with a non-zero invocation ID lets this uninvoked query go on
			// to refresh.
			if(searchQuery.getInvocationID().intValue() == 0){
				return;
			}
		}

		super.refresh();
		// Selections refer to rows of the previous result set, so they are dropped once new
		// results are loaded.
		setRowSelectedIds(Collections.emptyList());

		// Resets paging so a shorter result set is not viewed from a page past its end.
		setCurrentPageIndex(0);
	}

	@Override
	public InboxSearchQuery getSearchQuery()
	{		
		// The cast holds only while m_searchQuery is assigned an InboxSearchQuery, as the
		// constructor does; a subclass storing another TaskSearchQuery type would get a
		// ClassCastException here.
		return (InboxSearchQuery)m_searchQuery;
	}
	
	/**
	 * Inner (non-static) class, so each instance belongs to a provider and can call its
	 * getPrincipalUIDsFromModelList.
	 */
	public class InboxSearchQuery extends TaskSearchQuery
	{
		private static final long serialVersionUID = -507330244967461710L;

		/**
		 * Each term gets its field name and operator once in init; only its value changes
		 * afterwards, either through the getters below or through the date-range and
		 * principal-list setters.
		 */
		protected TaskSearchQueryTerm m_taskID = new TaskSearchQueryTerm();
		protected TaskSearchQueryTerm m_taskName = new TaskSearchQueryTerm();
		protected TaskSearchQueryTerm m_status = new TaskSearchQueryTerm();
		protected TaskSearchQueryTerm m_priority = new TaskSearchQueryTerm();
		protected TaskSearchQueryTerm m_typeID = new TaskSearchQueryTerm();
		protected TaskSearchQueryTerm m_processID = new TaskSearchQueryTerm();
		protected TaskSearchQueryTerm m_customID = new TaskSearchQueryTerm();
		protected TaskSearchQueryTerm m_acceptedByCurrent = new TaskSearchQueryTerm();
		/**
		 * Start and end terms of each pair name the same field with >= and <=, so setting both
		 * gives an inclusive range on that date.
		 */
		protected TaskSearchQueryTerm m_last_accepted_start = new TaskSearchQueryTerm();
		protected TaskSearchQueryTerm m_last_accepted_end = new TaskSearchQueryTerm();
		protected TaskSearchQueryTerm m_created_start = new TaskSearchQueryTerm();
		protected TaskSearchQueryTerm m_created_end = new TaskSearchQueryTerm();
		protected TaskSearchQueryTerm m_expiration_start = new TaskSearchQueryTerm();
		protected TaskSearchQueryTerm m_expiration_end = new TaskSearchQueryTerm();
		protected TaskSearchQueryTerm m_modified_start = new TaskSearchQueryTerm();
		protected TaskSearchQueryTerm m_modified_end = new TaskSearchQueryTerm();
		protected TaskSearchQueryTerm m_acceptedPrincipals = new TaskSearchQueryTerm();
		protected TaskSearchQueryTerm m_assignedPrincipals = new TaskSearchQueryTerm();
		protected TaskSearchQueryTerm m_createdByPrincipals = new TaskSearchQueryTerm();
		protected TaskSearchQueryTerm m_lastAcceptedByPrincipals = new TaskSearchQueryTerm();
		protected TaskSearchQueryTerm m_lastModifiedByPrincipals = new TaskSearchQueryTerm();
		protected TaskSearchQueryTerm m_collaborationProcessID = new TaskSearchQueryTerm();
		
		/** On-demand date ranges for searching **/
		protected DateRange m_lastAcceptedDateRange = new DateRange();
		/**
		 * Holds the range last passed to its setter, even when that range left the start and end
		 * terms cleared.
		 */
		protected DateRange m_createdDateRange = new DateRange();
		protected DateRange m_expirationDateRange = new DateRange();
		protected DateRange m_modifiedDateRange = new DateRange();
		
		/** Principal searching can be done based on on-demand principal lists */
		protected List<IPrincipalProvider> m_acceptedPrincipalList = null;
		/**
		 * Lists stay null until their setter is called; the getters return whatever list was last
		 * stored.
		 */
		protected List<IPrincipalProvider> m_assignedPrincipalList = null;
		protected List<IPrincipalProvider> m_createdByPrincipalList = null;
		protected List<IPrincipalProvider> m_lastAcceptedByPrincipalList = null;
		protected List<IPrincipalProvider> m_lastModifiedByPrincipalList = null;
		
		public InboxSearchQuery()
		{
			init();
			// Marks the query with invocation ID -1 after its terms are set up; this is not the 0
			// that refresh tests for.
			setInvocationID(-1L);
		}

		protected void init()
		{
			//All values start out null
			m_taskID.setFields(new String[] {"taskID"});
			m_taskID.setOperator("=");			//This is a single value, use =
			m_taskID.setValue(null);
			
			m_taskName.setFields(new String[] {"name"});
			m_taskName.setOperator("like");		//With the wildcard, this is like
			m_taskName.setValue(null);
			
			m_status.setFields(new String[] {"status"});
			m_status.setOperator("=");			//There is one status for a task
			m_status.setValue(null);
			
			m_priority.setFields(new String[] {"priority"});
			m_priority.setOperator("=");		//There is only one priority for a task
			m_priority.setValue(null);
			
			m_typeID.setFields(new String[] {"taskTypeID"});
			// "in" accepts a set of type IDs, though the one-argument provider constructor sets a
			// single string.
			m_typeID.setOperator("in");
			m_typeID.setValue(null);
			
			m_processID.setFields(new String[] {"processInstanceID"});
			m_processID.setOperator("like");	//It's always a wildcard search
			m_processID.setValue(null);
			
			m_customID.setFields(new String[] {"customTaskID"});
			m_customID.setOperator("like");		//It's always a wildcard search
			m_customID.setValue(null);
			
			m_acceptedByCurrent.setFields(new String[] {"currentUserAccepted"});
			m_acceptedByCurrent.setOperator("like");
			m_acceptedByCurrent.setValue(null);			
			
			m_last_accepted_start.setFields(new String[] {"lastAcceptedDate"});
			m_last_accepted_start.setOperator(">=");
			m_last_accepted_start.setValue(null);						
			
			m_last_accepted_end.setFields(new String[] {"lastAcceptedDate"});
			m_last_accepted_end.setOperator("<=");
			m_last_accepted_end.setValue(null);			
			
			m_created_start.setFields(new String[] {"createdDate"});
			m_created_start.setOperator(">=");
			m_created_start.setValue(null);						
			
			m_created_end.setFields(new String[] {"createdDate"});
			m_created_end.setOperator("<=");
			m_created_end.setValue(null);			
			
			m_expiration_start.setFields(new String[] {"expireDate"});
			m_expiration_start.setOperator(">=");
			m_expiration_start.setValue(null);						
			
			m_expiration_end.setFields(new String[] {"expireDate"});
			m_expiration_end.setOperator("<=");
			m_expiration_end.setValue(null);			
			
			m_modified_start.setFields(new String[] {"lastModifiedDate"});
			m_modified_start.setOperator(">=");
			m_modified_start.setValue(null);		
			
			m_modified_end.setFields(new String[] {"lastModifiedDate"});
			m_modified_end.setOperator("<=");
			m_modified_end.setValue(null);			
			
			m_acceptedPrincipals.setFields(new String[] {"acceptedByList"});
			m_acceptedPrincipals.setOperator("contains");
			m_acceptedPrincipals.setValue(null);
			// Paired with the lowercased IDs from getPrincipalUIDsFromModelList, so matching on
			// the accepted-by list ignores letter case.
			m_acceptedPrincipals.setCaseInsensitive(true);
			
			m_assignedPrincipals.setFields(new String[] {"assignedToList"});
			m_assignedPrincipals.setOperator("contains");
			m_assignedPrincipals.setValue(null);
			m_assignedPrincipals.setCaseInsensitive(true);
			
			m_createdByPrincipals.setFields(new String[] {"createdBy"});
			// Single-valued "=" comparison, which is why the created-by setter only fills this
			// term when exactly one principal is given.
			m_createdByPrincipals.setOperator("=");
			m_createdByPrincipals.setValue(null);
			
			m_lastAcceptedByPrincipals.setFields(new String[] {"lastAcceptedBy"});
			m_lastAcceptedByPrincipals.setOperator("=");
			m_lastAcceptedByPrincipals.setValue(null);
			
			m_lastModifiedByPrincipals.setFields(new String[] {"lastModifiedBy"});
			m_lastModifiedByPrincipals.setOperator("=");
			m_lastModifiedByPrincipals.setValue(null);
			
			m_collaborationProcessID.setFields(new String[] {"collaborationProcessID"});
			// This is a single value, use =; a caller only needs to supply a value through
			// getCollaborationProcessID.
			m_collaborationProcessID.setOperator("=");
			m_collaborationProcessID.setValue(null);
			
		}
		
		/** Methods for setting on demand date ranges on the query object */
		public void setLastAcceptedDateRange(DateRange dateRange)
		{
			// Unlike the other range setters, this one tests the range's fields directly: it
			// counts as set when it has a non-empty relative range or a fixed range other than 0L;
			// with neither, both terms are cleared.
			m_lastAcceptedDateRange = dateRange;
			if(dateRange != null &&
			   (StringTools.notEmpty(dateRange.getRelativeRange()) ||
			    dateRange.getFixedRange() != 0L))
			{
				// Start and end are computed now, when the range is set, so a relative range stays
				// fixed at these dates until the setter is called again.
				m_last_accepted_start.setValue(dateRange.calculateStart(ContextUtils.getFacesContext()));
				m_last_accepted_end.setValue(dateRange.calculateEnd(ContextUtils.getFacesContext()));
				return;
			}
			m_last_accepted_start.setValue(null);
			m_last_accepted_end.setValue(null);
		}
		
		public DateRange getLastAcceptedDateRange()
		{
			return m_lastAcceptedDateRange;
		}
		
		public void setCreatedDateRange(DateRange dateRange)
		{
			m_createdDateRange = dateRange;
			// A null or unset range clears both created-date terms, removing that date from the
			// criteria.
			if(dateRange != null && dateRange.isSet())
			{
				m_created_start.setValue(dateRange.calculateStart(ContextUtils.getFacesContext()));
				m_created_end.setValue(dateRange.calculateEnd(ContextUtils.getFacesContext()));
				return;
			}
			m_created_start.setValue(null);
			m_created_end.setValue(null);
		}
		
		public DateRange getCreatedDateRange()
		{
			return m_createdDateRange;
		}
		
		public void setExpirationDateRange(DateRange dateRange)
		{
			m_expirationDateRange = dateRange;
			if(dateRange != null && dateRange.isSet())
			{
				m_expiration_start.setValue(dateRange.calculateStart(ContextUtils.getFacesContext()));
				m_expiration_end.setValue(dateRange.calculateEnd(ContextUtils.getFacesContext()));
				return;
			}
			m_expiration_start.setValue(null);
			m_expiration_end.setValue(null);
		}
		
		public DateRange getExpirationDateRange()
		{
			return m_expirationDateRange;
		}
		
		public void setModifiedDateRange(DateRange dateRange)
		{
			m_modifiedDateRange = dateRange;
			if(dateRange != null && dateRange.isSet())
			{
				m_modified_start.setValue(dateRange.calculateStart(ContextUtils.getFacesContext()));
				m_modified_end.setValue(dateRange.calculateEnd(ContextUtils.getFacesContext()));
				return;
			}
			m_modified_start.setValue(null);
			m_modified_end.setValue(null);
		}
		
		public DateRange getModifiedDateRange()
		{
			return m_modifiedDateRange;
		}
		
		/** Methods for setting on demand principal lists on the query object */
		public void setAcceptedPrincipalList(List<IPrincipalProvider> principalList)
		{
			m_acceptedPrincipalList = principalList;
			// A null or empty list clears the term; one or more principals fill it with an array
			// of IDs.
			if(principalList != null && principalList.size() > 0)
			{
				// Example: principals with IDs "UserA" and "USERB" give the value {"usera",
				// "userb"}.
				String[] principalURIs = getPrincipalUIDsFromModelList(principalList);
				m_acceptedPrincipals.setValue(principalURIs);
				return;
			}
			m_acceptedPrincipals.setValue(null);
		}
		
		public List<IPrincipalProvider> getAcceptedPrincipalList()
		{
			return m_acceptedPrincipalList;
		}
		
		public void setAssignedPrincipalList(List<IPrincipalProvider> principalList)
		{
			m_assignedPrincipalList = principalList;
			if(principalList != null && principalList.size() > 0)
			{
				String[] principalURIs = getPrincipalUIDsFromModelList(principalList);
				m_assignedPrincipals.setValue(principalURIs);
				return;
			}
			m_assignedPrincipals.setValue(null);
		}
		
		public List<IPrincipalProvider> getAssignedPrincipalList()
		{
			return m_assignedPrincipalList;
		}
		
		public void setCreatedByPrincipalList(List<IPrincipalProvider> principalList)
		{
			m_createdByPrincipalList = principalList;
			// Only a list of exactly one principal sets the term; a list of two is still stored,
			// but the created-by criterion is cleared.
			if(principalList != null && principalList.size() == 1)
			{
				// The ID is used as returned, not lowercased, since this "=" term is not marked
				// case-insensitive.
				m_createdByPrincipals.setValue(principalList.get(0).getPrincipalID());
				return;
			}
			m_createdByPrincipals.setValue(null);
		}
		
		public List<IPrincipalProvider> getCreatedByPrincipalList()
		{
			return m_createdByPrincipalList;
		}
		
		public void setLastAcceptedByPrincipalList(List<IPrincipalProvider> principalList)
		{
			m_lastAcceptedByPrincipalList = principalList;
			if(principalList != null && principalList.size() == 1)
			{
				m_lastAcceptedByPrincipals.setValue(principalList.get(0).getPrincipalID());
				return;
			}
			m_lastAcceptedByPrincipals.setValue(null);
		}
		
		public List<IPrincipalProvider> getLastAcceptedByPrincipalList()
		{
			return m_lastAcceptedByPrincipalList;
		}
		
		public void setLastModifiedByPrincipalList(List<IPrincipalProvider> principalList)
		{
			m_lastModifiedByPrincipalList = principalList;
			if(principalList != null && principalList.size() == 1)
			{
				m_lastModifiedByPrincipals.setValue(principalList.get(0).getPrincipalID());
				return;
			}
			m_lastModifiedByPrincipals.setValue(null);
		}
		
		public List<IPrincipalProvider> getLastModifiedByPrincipalList()
		{
			return m_lastModifiedByPrincipalList;
		}

		//To search by collaboration process, call getCollaborationProcessID().setValue(xxx) with the collaboration process ID
		public TaskSearchQueryTerm getCollaborationProcessID()
		{
			return m_collaborationProcessID;
		}
		
		/**
		 * Getters return the live term objects, so setValue on them changes the query directly;
		 * for date and principal terms a later call to the matching setter overwrites such a
		 * value.
		 */
		public TaskSearchQueryTerm getTaskID()
		{
			return m_taskID;
		}

		public TaskSearchQueryTerm getStatus()
		{
			return m_status;
		}

		public TaskSearchQueryTerm getPriority()
		{
			return m_priority;
		}
		
		public TaskSearchQueryTerm getTaskTypeID()
		{
			return m_typeID;			
		}

		public TaskSearchQueryTerm getTaskName()
		{		
			return m_taskName;			
		}
		
		public TaskSearchQueryTerm getCustomID()
		{		
			return m_customID;			
		}

		public TaskSearchQueryTerm getProcessID()
		{		
			return m_processID;			
		}

		public TaskSearchQueryTerm getAcceptedByCurrent()
		{
			return m_acceptedByCurrent;
		}

		public TaskSearchQueryTerm getLastAcceptedStart()
		{
			return m_last_accepted_start;
		}

		public TaskSearchQueryTerm getLastAcceptedEnd()
		{
			return m_last_accepted_end;
		}

		public TaskSearchQueryTerm getCreatedStart()
		{
			return m_created_start;
		}

		public TaskSearchQueryTerm getCreatedEnd()
		{
			return m_created_end;
		}

		public TaskSearchQueryTerm getExpirationStart()
		{
			return m_expiration_start;
		}

		public TaskSearchQueryTerm getExpirationEnd()
		{
			return m_expiration_end;
		}

		public TaskSearchQueryTerm getModifiedStart()
		{
			return m_modified_start;
		}

		public TaskSearchQueryTerm getModifiedEnd()
		{
			return m_modified_end;
		}

		public TaskSearchQueryTerm getAcceptedPrincipals()
		{
			return m_acceptedPrincipals;
		}

		public TaskSearchQueryTerm getAssignedPrincipals()
		{
			return m_assignedPrincipals;
		}

		public TaskSearchQueryTerm getCreatedByPrincipals()
		{
			return m_createdByPrincipals;
		}

		public TaskSearchQueryTerm getLastAcceptedByPrincipals()
		{
			return m_lastAcceptedByPrincipals;
		}

		public TaskSearchQueryTerm getLastModifiedByPrincipals()
		{
			return m_lastModifiedByPrincipals;
		}
		
	}
	
	/**
	 * Returns null for a null or empty list, otherwise an array of the same length and order
	 * holding each principal's ID in lower case; a principal whose ID is null causes a
	 * NullPointerException.
	 */
	public String [] getPrincipalUIDsFromModelList(List<IPrincipalProvider> principalList)
	{
		String [] principalUIDs = null;
		if(principalList != null && principalList.size() > 0)
		{
			principalUIDs = new String[principalList.size()];
		    for(int ix=0; ix < principalList.size(); ix++)
		    {
			    IPrincipalProvider principal = principalList.get(ix);
			    String principalUID = principal.getPrincipalID().toLowerCase();
			    principalUIDs[ix] = principalUID;
			}   	
		}
		return principalUIDs;
	}
	
	//page number of currently visible page
	public int getCurrentPageIndex() {
		return m_currentPageIndex;
	}

	/**
	 * Takes any int without bounds checking; keeping it within the result pages is up to the
	 * caller.
	 */
	public void setCurrentPageIndex(int currentPageIndex) {
		m_currentPageIndex = currentPageIndex;
	}

}
