/*
 * Sets up an indexed task search for an inbox view and holds its filter criteria in a query
 * object. The provider's constructor turns on inbox search, auto-refresh and task data, sets pages
 * of 50 rows, and replaces the inherited query with an InboxSearchQuery. That inner query holds
 * one TaskSearchQueryTerm per filter. Each term is bound at construction to a single index field
 * and an operator, with a null value. Setters for date ranges and principal lists store what the
 * page supplies and turn it into term values. The plain getters expose the terms so their values
 * can be bound directly.
 */
package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.dir.IPrincipalProvider;
import com.talrero.caf.faces.data.object.DateRange;
import com.talrero.portal.service.task.TaskSearchQueryTerm;
import com.talrero.portal.service.task.TaskSearchQueryV2;

import java.util.List;

/**
 * Content Provider for indexed search of Task Inbox
 */
public class TaskInboxIndexedSearchContentProvider extends TaskIndexedSearchContentProvider {
  private static final long serialVersionUID = -1652524421061705265L;
  /**
   * Task Type
   */
  protected String taskTypeID;

  public TaskInboxIndexedSearchContentProvider() {
    super();
    // The inherited query object is replaced before any other setup, so that the setters below and
    // getSearchQuery work on an InboxSearchQuery. getSearchQuery casts m_searchQuery, so anything
    // assigned there later must still be an InboxSearchQuery or that cast throws
    // ClassCastException.
    m_searchQuery = new InboxSearchQuery();
    // These defaults apply to every instance, including ones built through the String constructor,
    // which calls this() first.
    setSearchInbox(true);
    setAutoRefresh(true);
    setPagingSize(50);
    setIncludeTaskData(true);
  }

  /**
   * Calls this() first so that all inbox defaults are in place before the type ID is stored.
   * taskTypeID is kept in the field and also copied into the query's taskTypeID term.
   */
  public TaskInboxIndexedSearchContentProvider(String taskTypeIDValue) {
    this();
    // The field is written only here, so later changes made directly to the query's task type term
    // are not reflected in taskTypeID.
    taskTypeID = taskTypeIDValue;
    getSearchQuery().getTaskTypeID().setValue(taskTypeIDValue);
  }

  /**
   * Plain alias for the inherited page row index; the value is passed through unchanged, with no
   * conversion between pages and rows.
   */
  public int getCurrentPageIndex() {
    return this.getPageRowIndex();
  }

  public void setCurrentPageIndex(int currentPageIndex) {
    this.setPageRowIndex(currentPageIndex);
  }

  public InboxSearchQuery getSearchQuery() {
    // The cast holds because the no-argument constructor installs an InboxSearchQuery, and every
    // constructor runs it.
    return (InboxSearchQuery) m_searchQuery;
  }

  /**
   * As a non-static inner class, each query keeps a reference to the provider that created it, so
   * serializing the query also serializes that provider.
   */
  public class InboxSearchQuery extends TaskSearchQueryV2 {

    private static final long serialVersionUID = -3375687601315809264L;
    /**
     * Each term below is given its field name and operator in init(); only the value changes
     * afterwards, through the setters or through the term objects that the getters return.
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
     * Date filters come in pairs on the same index field, a ">=" start term and a "<=" end term,
     * so one DateRange fills both ends of the window.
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
    protected TaskSearchQueryTerm m_isVotable = new TaskSearchQueryTerm();

    /**
     * These DateRange objects are the values the page edits; the start and end terms above are
     * worked out from them only when a range setter runs.
     */
    protected DateRange m_lastAcceptedDateRange = new DateRange();
    protected DateRange m_createdDateRange = new DateRange();
    protected DateRange m_expirationDateRange = new DateRange();
    protected DateRange m_modifiedDateRange = new DateRange();

    /**
     * These stay null until the matching setter is called; the principal terms are filled from
     * them at that moment.
     */
    protected List<IPrincipalProvider> m_acceptedPrincipalList = null;
    protected List<IPrincipalProvider> m_assignedPrincipalList = null;
    protected List<IPrincipalProvider> m_createdByPrincipalList = null;
    protected List<IPrincipalProvider> m_lastAcceptedByPrincipalList = null;
    protected List<IPrincipalProvider> m_lastModifiedByPrincipalList = null;

    public InboxSearchQuery() {
      super();
      // init() wires every term before the invocation ID is set, so a newly built query starts
      // with all term values null.
      init();
      setInvocationID(-1);
    }

    protected void init() {
      // Operators differ by term: "like" for name, processInstanceID, customTaskID,
      // currentUserAccepted and acceptedByList; "in" for taskTypeID; "=" for the rest, apart from
      // the date bounds. Changing an operator here changes how that filter matches for every inbox
      // query.
      m_taskID.setFields(new String[] { "taskID" });
      m_taskID.setOperator("=");
      m_taskID.setValue(null);

      m_taskName.setFields(new String[] { "name" });
      m_taskName.setOperator("like");
      m_taskName.setValue(null);

      m_status.setFields(new String[] { "status" });
      m_status.setOperator("=");
      m_status.setValue(null);

      m_priority.setFields(new String[] { "priority" });
      m_priority.setOperator("=");
      m_priority.setValue(null);

      m_typeID.setFields(new String[] { "taskTypeID" });
      m_typeID.setOperator("in");
      m_typeID.setValue(null);

      m_processID.setFields(new String[] { "processInstanceID" });
      m_processID.setOperator("like");
      m_processID.setValue(null);

      m_customID.setFields(new String[] { "customTaskID" });
      m_customID.setOperator("like");
      m_customID.setValue(null);

      m_acceptedByCurrent.setFields(new String[] { "currentUserAccepted" });
      m_acceptedByCurrent.setOperator("like");
      m_acceptedByCurrent.setValue(null);

      m_last_accepted_start.setFields(new String[] { "lastAcceptedDate" });
      m_last_accepted_start.setOperator(">=");
      m_last_accepted_start.setValue(null);

      m_last_accepted_end.setFields(new String[] { "lastAcceptedDate" });
      m_last_accepted_end.setOperator("<=");
      m_last_accepted_end.setValue(null);

      m_created_start.setFields(new String[] { "createdDate" });
      m_created_start.setOperator(">=");
      m_created_start.setValue(null);

      m_created_end.setFields(new String[] { "createdDate" });
      m_created_end.setOperator("<=");
      m_created_end.setValue(null);

      m_expiration_start.setFields(new String[] { "expireDate" });
      m_expiration_start.setOperator(">=");
      m_expiration_start.setValue(null);

      m_expiration_end.setFields(new String[] { "expireDate" });
      m_expiration_end.setOperator("<=");
      m_expiration_end.setValue(null);

      m_modified_start.setFields(new String[] { "lastModifiedDate" });
      m_modified_start.setOperator(">=");
      m_modified_start.setValue(null);

      m_modified_end.setFields(new String[] { "lastModifiedDate" });
      m_modified_end.setOperator("<=");
      m_modified_end.setValue(null);

      // The accepted and assigned terms receive an array of IDs from the list setters below, while
      // createdBy, lastAcceptedBy and lastModifiedBy receive a single ID string.
      m_acceptedPrincipals.setFields(new String[] { "acceptedByList" });
      m_acceptedPrincipals.setOperator("like");
      m_acceptedPrincipals.setValue(null);

      m_assignedPrincipals.setFields(new String[] { "assignedToList" });
      m_assignedPrincipals.setOperator("=");
      m_assignedPrincipals.setValue(null);

      m_createdByPrincipals.setFields(new String[] { "createdBy" });
      m_createdByPrincipals.setOperator("=");
      m_createdByPrincipals.setValue(null);

      m_lastAcceptedByPrincipals.setFields(new String[] { "lastAcceptedBy" });
      m_lastAcceptedByPrincipals.setOperator("=");
      m_lastAcceptedByPrincipals.setValue(null);

      m_lastModifiedByPrincipals.setFields(new String[] { "lastModifiedBy" });
      m_lastModifiedByPrincipals.setOperator("=");
      m_lastModifiedByPrincipals.setValue(null);

      m_collaborationProcessID.setFields(new String[] { "collaborationProcessID" });
      m_collaborationProcessID.setOperator("=");
      m_collaborationProcessID.setValue(null);

      m_isVotable.setFields(new String[] { "isVotable" });
      m_isVotable.setOperator("=");
      m_isVotable.setValue(null);
    }

    /**
     * The range object is stored even when it is not set, so the getter returns what the page
     * supplied while both bound terms are cleared. For example, a null range or one whose isSet()
     * is false gives null start and end values.
     */
    public void setLastAcceptedDateRange(DateRange dateRange) {
      m_lastAcceptedDateRange = dateRange;
      if (dateRange != null && dateRange.isSet()) {
        // Start and end are worked out once, here, from the context returned by
        // ContextUtils.getFacesContext(). If the stored DateRange is changed later, the terms keep
        // the old bounds until this setter is called again.
        m_last_accepted_start.setValue(dateRange.calculateStart(ContextUtils.getFacesContext()));
        m_last_accepted_end.setValue(dateRange.calculateEnd(ContextUtils.getFacesContext()));
      } else {
        m_last_accepted_start.setValue(null);
        m_last_accepted_end.setValue(null);
      }
    }

    public DateRange getLastAcceptedDateRange() {
      return m_lastAcceptedDateRange;
    }

    /**
     * Same pattern as the last-accepted range: the object is stored, and the two createdDate terms
     * are either both computed or both cleared.
     */
    public void setCreatedDateRange(DateRange dateRange) {
      m_createdDateRange = dateRange;
      if (dateRange != null && dateRange.isSet()) {
        m_created_start.setValue(dateRange.calculateStart(ContextUtils.getFacesContext()));
        m_created_end.setValue(dateRange.calculateEnd(ContextUtils.getFacesContext()));
      } else {
        m_created_start.setValue(null);
        m_created_end.setValue(null);
      }
    }

    public DateRange getCreatedDateRange() {
      return m_createdDateRange;
    }

    /**
     * Fills or clears the two expireDate bounds in the same way.
     */
    public void setExpirationDateRange(DateRange dateRange) {
      m_expirationDateRange = dateRange;
      if (dateRange != null && dateRange.isSet()) {
        m_expiration_start.setValue(dateRange.calculateStart(ContextUtils.getFacesContext()));
        m_expiration_end.setValue(dateRange.calculateEnd(ContextUtils.getFacesContext()));
      } else {
        m_expiration_start.setValue(null);
        m_expiration_end.setValue(null);
      }
    }

    public DateRange getExpirationDateRange() {
      return m_expirationDateRange;
    }

    /**
     * Fills or clears the two lastModifiedDate bounds in the same way.
     */
    public void setModifiedDateRange(DateRange dateRange) {
      m_modifiedDateRange = dateRange;
      if (dateRange != null && dateRange.isSet()) {
        m_modified_start.setValue(dateRange.calculateStart(ContextUtils.getFacesContext()));
        m_modified_end.setValue(dateRange.calculateEnd(ContextUtils.getFacesContext()));
      } else {
        m_modified_start.setValue(null);
        m_modified_end.setValue(null);
      }
    }

    public DateRange getModifiedDateRange() {
      return m_modifiedDateRange;
    }

    public TaskSearchQueryTerm getCollaborationProcessID() {
      return m_collaborationProcessID;
    }

    public TaskSearchQueryTerm getIsVotable() {
      return m_isVotable;
    }

    /**
     * These getters return the live term objects, so setting a value on a returned term changes
     * this query directly, without going through any setter.
     */
    public TaskSearchQueryTerm getTaskID() {
      return m_taskID;
    }

    public TaskSearchQueryTerm getStatus() {
      return m_status;
    }

    public TaskSearchQueryTerm getPriority() {
      return m_priority;
    }

    public TaskSearchQueryTerm getTaskTypeID() {
      return m_typeID;
    }

    public TaskSearchQueryTerm getTaskName() {
      return m_taskName;
    }

    public TaskSearchQueryTerm getCustomID() {
      return m_customID;
    }

    public TaskSearchQueryTerm getAcceptedByCurrent() {
      return m_acceptedByCurrent;
    }

    public TaskSearchQueryTerm getProcessID() {
      return m_processID;
    }

    public TaskSearchQueryTerm getLastAcceptedStart() {
      return m_last_accepted_start;
    }

    public TaskSearchQueryTerm getLastAcceptedEnd() {
      return m_last_accepted_end;
    }

    public TaskSearchQueryTerm getCreatedStart() {
      return m_created_start;
    }

    public TaskSearchQueryTerm getCreatedEnd() {
      return m_created_end;
    }

    public TaskSearchQueryTerm getExpirationStart() {
      return m_expiration_start;
    }

    public TaskSearchQueryTerm getExpirationEnd() {
      return m_expiration_end;
    }

    public TaskSearchQueryTerm getModifiedStart() {
      return m_modified_start;
    }

    public TaskSearchQueryTerm getModifiedEnd() {
      return m_modified_end;
    }

    public TaskSearchQueryTerm getAcceptedPrincipals() {
      return m_acceptedPrincipals;
    }

    public TaskSearchQueryTerm getAssignedPrincipals() {
      return m_assignedPrincipals;
    }

    public TaskSearchQueryTerm getCreatedByPrincipals() {
      return m_createdByPrincipals;
    }

    public TaskSearchQueryTerm getLastAcceptedByPrincipals() {
      return m_lastAcceptedByPrincipals;
    }

    public TaskSearchQueryTerm getLastModifiedByPrincipals() {
      return m_lastModifiedByPrincipals;
    }

    /**
     * A list with any number of principals above zero becomes an array of lowercased IDs. For
     * example, two principals give a String[2]. An empty or null list clears the term, but the
     * list itself is still kept for the getter.
     */
    public void setAcceptedPrincipalList(List<IPrincipalProvider> principalList) {
      m_acceptedPrincipalList = principalList;
      if (principalList != null && principalList.size() > 0) {
        String[] principalURIs = getPrincipalUIDsFromModelList(principalList);
        m_acceptedPrincipals.setValue(principalURIs);
      } else {
        m_acceptedPrincipals.setValue(null);
      }
    }

    public List<IPrincipalProvider> getAcceptedPrincipalList() {
      return m_acceptedPrincipalList;
    }

    /**
     * Works like setAcceptedPrincipalList, but feeds the assignedToList term, which uses "="
     * rather than "like".
     */
    public void setAssignedPrincipalList(List<IPrincipalProvider> principalList) {
      m_assignedPrincipalList = principalList;
      if (principalList != null && principalList.size() > 0) {
        String[] principalURIs = getPrincipalUIDsFromModelList(principalList);
        m_assignedPrincipals.setValue(principalURIs);
      } else {
        m_assignedPrincipals.setValue(null);
      }
    }

    public List<IPrincipalProvider> getAssignedPrincipalList() {
      return m_assignedPrincipalList;
    }

    /**
     * Only a list of exactly one principal sets the filter, and that ID is used as returned,
     * without the lowercasing applied to the array-based terms. A list of two principals clears
     * the createdBy term, so picking several creators removes the creator filter entirely.
     */
    public void setCreatedByPrincipalList(List<IPrincipalProvider> principalList) {
      m_createdByPrincipalList = principalList;
      if (principalList != null && principalList.size() == 1) {
        m_createdByPrincipals.setValue(principalList.get(0).getPrincipalID());
      } else {
        m_createdByPrincipals.setValue(null);
      }
    }

    public List<IPrincipalProvider> getCreatedByPrincipalList() {
      return m_createdByPrincipalList;
    }

    /**
     * Same single-principal rule as createdBy: one entry sets lastAcceptedBy, and zero or several
     * entries clear it.
     */
    public void setLastAcceptedByPrincipalList(List<IPrincipalProvider> principalList) {
      m_lastAcceptedByPrincipalList = principalList;
      if (principalList != null && principalList.size() == 1) {
        m_lastAcceptedByPrincipals.setValue(principalList.get(0).getPrincipalID());
      } else {
        m_lastAcceptedByPrincipals.setValue(null);
      }
    }

    public List<IPrincipalProvider> getLastAcceptedByPrincipalList() {
      return m_lastAcceptedByPrincipalList;
    }

    /**
     * Same single-principal rule, applied to the lastModifiedBy term.
     */
    public void setLastModifiedByPrincipalList(List<IPrincipalProvider> principalList) {
      m_lastModifiedByPrincipalList = principalList;
      if (principalList != null && principalList.size() == 1) {
        m_lastModifiedByPrincipals.setValue(principalList.get(0).getPrincipalID());
      } else {
        m_lastModifiedByPrincipals.setValue(null);
      }
    }

    public List<IPrincipalProvider> getLastModifiedByPrincipalList() {
      return m_lastModifiedByPrincipalList;
    }

    /**
     * Returns null, not an empty array, for a null or empty list; the accepted and assigned
     * setters check for that case before calling.
     */
    public String[] getPrincipalUIDsFromModelList(List<IPrincipalProvider> principalList) {
      String[] principalUIDs = null;
      if (principalList != null && principalList.size() > 0) {
        principalUIDs = new String[principalList.size()];
        for (int ix = 0; ix < principalList.size(); ix++) {
          IPrincipalProvider principal = principalList.get(ix);
          // Each ID is lowercased with the default locale, and output order matches list order. A
          // principal whose getPrincipalID() returns null makes this line throw
          // NullPointerException.
          String principalUID = principal.getPrincipalID().toLowerCase();
          principalUIDs[ix] = principalUID;
        }
      }
      return principalUIDs;
    }
  }
}
