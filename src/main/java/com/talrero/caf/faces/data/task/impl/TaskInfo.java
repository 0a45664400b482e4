package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.task.ITaskExtendedInfo;
import com.talrero.caf.faces.data.task.ITaskInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * ITaskInfo implementation.
 */
public class TaskInfo implements ITaskInfo, ITaskExtendedInfo {
 	/**
 	 * Fields are package-private, so classes in this package may set them directly.
 	 */
 	String m_name;
 	String m_description;
	String m_status;
 	String m_priority;
 	Date m_expireDate;
 	/**
 	 * Defaults to TRUE. setRunning always stores a non-null value, so the unboxing in getRunning
 	 * cannot meet null through the setters.
 	 */
 	Boolean m_running = Boolean.TRUE;
 	String m_customTaskID;
 	String m_acceptedByList[];
	String m_assignedToList[];
	String m_errorCode;
	String m_errorMessage;
    /**
     * Defaults to FALSE, and setForProcess autoboxes a primitive, so isForProcess can unbox it
     * without a null check.
     */
    Boolean m_forProcess = Boolean.FALSE;
    String m_collaborationProcessID;
    String m_parentTaskID;
    String m_collaborationStepID;
    Integer m_isMandatory;
    Date m_taskScheduleDate;
    Date m_createdDate;
    private Integer m_isVotable;
    private String m_taskVotingTable;

	/**
	@return Date
	 */
	public Date getTaskScheduleDate() {
		return m_taskScheduleDate;
	}
	
    /**  @param taskScheduleDate */
	public void setTaskScheduleDate(Date taskScheduleDate) {
		m_taskScheduleDate = taskScheduleDate;
	}

	public Integer getIsMandatory() {
		return m_isMandatory;
	}

	public void setIsMandatory(Integer isMandatory) {
		this.m_isMandatory = isMandatory;
	}

	/**
	@return String
	 */
	public String getTaskID() {
		// TODO Return Task ID
		return null;
	}
	
	/**
	@return String
	 */
	public String getTaskURL() {
		// TODO Get value
		return null;
	}
	/**
	@return String
	 */
	public String getTaskViewPortletID() {
		// TODO Get value
		return null;
	}
	
	/**
	@return String
	 */
	public String getTaskTypeID() {
		// TODO Get value
		return null;
	}
    
    /**
    @return String[]
     */
    public String[] getAcceptedByList() {
		return m_acceptedByList;
	}

	/**
	@return String[]
	 */
	public String[] getAssignedToList() {
		return m_assignedToList;
	}

	/**
	@return String
	 */
	public String getCreatedBy() {
		// TODO Add value
		return null;
	}

	/**
	@return Date
	 */
	public Date getCreatedDate() {
		return m_createdDate;
	}

	/**
	@return String
	 */
	public String getDescription() {
		return m_description;
	}

	/**
	@return String
	 */
	public String getLastAcceptedBy() {
		// TODO Add value
		return null;
	}

	/**
	@return String
	 */
	public String getLastModifiedBy() {
		// TODO Add value
		return null;
	}

	/**
	@return Date
	 */
	public Date getLastModifiedDate() {
		// TODO Add value
		return null;
	}

	/**
	@return Date
	 */
	public Date getLastAcceptedDate() {
		// TODO Add value
		return null;
	}

	/**
	@return String
	 */
	public String getName() {
		return m_name;
	}

	/**
	@return String
	 */
	public String getPriority() {
		return m_priority;
	}

	/**
	@return boolean
	 */
	public boolean getRunning() {
		// Unboxes m_running; relies on it staying non-null.
		return m_running;
	}

	/**
	 * 
	 * @see com.talrero.caf.faces.data.task.ITaskInfo#getStatus()
	 * @return String
	 */
	public String getStatus() {
		return m_status;
	}

	/**
	@param description
	 */
	public void setDescription(String description) {
		m_description = description;
	}

	/**
	@param name
	 */
	public void setName(String name) {
		m_name = name;
	}

	/**
	@param priority
	 */
	public void setPriority(String priority) {
		m_priority = priority;
	}

	/**
	@param running
	 */
	public void setRunning(boolean running) {
		// Boxed so getChangedProperties can report it like the other object fields.
		m_running = new Boolean(running);
	}

	/**
	@param status
	 */
	public void setStatus(String status) {
		m_status = status;
	}

	/**
	@return Date
	 */
	public Date getExpireDate() {
		return m_expireDate;
	}

	/**
	@param expireDate
	 */
	public void setExpireDate(Date expireDate) throws Exception {
		m_expireDate = expireDate;
	}
	
	
	/**
	@param createdDate
	 */
	public void setCreatedDate(Date createdDate) throws Exception {
		m_createdDate = createdDate;
	}

	/**
	@return String
	 */
	public String getCustomTaskID() {
		return m_customTaskID;
	}

	/**
	@param customTaskID
	 */
	public void setCustomTaskID(String customTaskID) {
		m_customTaskID = customTaskID;
	}

	/**
	@return String
	 */
	public String getProcessInstanceID() {
		// TODO Get value
		return null;
	}


	/**
	@return String
	 */
	public String getStepID() {
		// TODO Get value
		return null;
	}

	/**
	@return int
	 */
	public int getProcessIteration() {
		// TODO Get value
		return 0;
	}

	/**
	@return String
	 */
	public String getProcessModelID() {
		// TODO Get value
		return null;
	}

	/**
	@return String
	 */
	public String getProcessModelVersion() {
		// TODO Get value
		return null;
	}

	/**
	@return int
	 */
	public int getStepIteration() {
		// TODO Get value
		return 0;
	}
	
	/**
	 * @param acceptedBy The acceptedByList to set.
	 */
	public void setAcceptedByList(String[] acceptedBy) throws Exception {
		m_acceptedByList = acceptedBy;
	}
	/**
	 * @param assignedTo The assignedToList to set.
	 */
	public void setAssignedToList(String[] assignedTo) throws Exception {
		m_assignedToList = assignedTo;
	}

	
	/**
	 * @exclude
     * @return String[] the delegated list.
	 */
	public String[] getDelegatedToList() {
		// The delegation getters return a fresh empty array on each call, never null. The matching
		// setters discard their argument.
		return new String[]{};
	}
	/**
	 * @exclude
     * @param assignedTo the list of delegated to user names.
	 */
	public void setDelegatedToList(String[] assignedTo) throws Exception {
	}
	
	/**
	 * @exclude
     * @return String[] list of users who delegated.
	 */
	public String[] getDelegatedByList() {
		return new String[]{};
	}
	
	/**
	 * @exclude
     * @return String[] list of users who delegated to a new owner/assignee.
	 */
	public String[] getDelegatedFromList() {
		return new String[]{};
	}

	/**
	 * @exclude
     * @return String the owner who delegated from.
     * @throws com.talrero.caf.faces.data.ContentProviderException
	 */
	public String getDelegatedFrom() throws ContentProviderException {
		// Always null; no delegation source is stored.
		return null;
	}

    /**
     * @exclude
     * @param delegatedFrom list of task delegated from
     * @throws java.lang.Exception
     */
	public void setDelegatedFromList(String[] delegatedFrom) throws Exception {
	}

    /**
     * @exclude
     * @return Map delegtion map.
     */
    public Map<String, String> getDelegationMap() {
        // Always null, unlike the list getters, which return empty arrays.
        return null;
    }

    /**
     * @exclude
     * @param delegationMap delgation map.
     * @throws java.lang.Exception
     */
    public void setDelegationMap(Map<String, String> delegationMap) throws Exception {
	}

    /**
     * @exclude
     * @return Map the changed properties.
     */
	public Map<String, Object> getChangedProperties() {
		// Builds a new map on each call. Only non-null fields appear, so an absent key means the
		// value is null.
		HashMap<String, Object> result = new HashMap<String, Object>();
		addProperty(result, "name", m_name);
		addProperty(result, "description", m_description);
		addProperty(result, "priority", m_priority);
		addProperty(result, "status", m_status);
		addProperty(result, "running", m_running);
		addProperty(result, "expireDate", m_expireDate);
		addProperty(result, "customTaskID", m_customTaskID);
		addProperty(result, "errorCode", m_errorCode);
		addProperty(result, "errorMessage", m_errorMessage);
		addProperty(result, "assignedToList", m_assignedToList);
		addProperty(result, "acceptedByList", m_acceptedByList);
        addProperty(result, "collaborationProcessID", m_collaborationProcessID);
        addProperty(result, "collaborationStepID", m_collaborationStepID);
        addProperty(result, "parentTaskID", m_parentTaskID);
		addProperty(result, "isMandatory", m_isMandatory);
		addProperty(result, "taskScheduleDate", m_taskScheduleDate);
		addProperty(result, "isVotable", m_isVotable);
		addProperty(result, "taskVotingTable", m_taskVotingTable);
		return result;
	}
	/**
	 * A null value removes the name, so a map passed in again never keeps an old entry for a field
	 * that is now null.
	 */
	private void addProperty(Map<String,Object> map, String name, Object value) {
		if (value != null) {
			map.put(name, value);
		} else {
			map.remove(name);
		}
	}

	/**
     * @exclude
	 * @return int
	 */
	public int getTaskVersionNumber() throws Exception {
		// -1 stands for no version held. setTaskVersionNumber does not store its argument.
		return -1;
	}
	/**
     * @exclude
     * @param versionNumber
	 */
	public void setTaskVersionNumber(int versionNumber) throws Exception {
	}
	/**
	 * @return Returns the errorCode.
	 */
	public String getErrorCode() {
		return m_errorCode;
	}
	/**
	 * @return Returns the errorMessage.
	 */
	public String getErrorMessage() {
		return m_errorMessage;
	}
	/**
	 * @param errorCode The errorCode to set.
	 */
	public void setErrorCode(String errorCode) throws Exception {
		m_errorCode = errorCode;
	}
	/**
	 * @param errorMessage The errorMessage to set.
	 */
	public void setErrorMessage(String errorMessage) throws Exception {
		m_errorMessage = errorMessage;
	}

	/**
	 * @exclude
     * @return boolean does the session's current us er have accepted the task
     * @throws java.lang.Exception exception.
	 */
	public boolean isCurrentUserAccepted() throws Exception {
		// Always false; acceptance by the current user is not tracked here.
		return false;
	}
    
    /** @return the delegatedby */
	public String getDelegatedBy() throws Exception {
		return null;
	}

    /** @return the taskDetailPageID */
	public String getTaskDetailsPageID() {
		return null;
	}
	/** {@inheritDoc} */
	public String getCollaborationProcessID() {
		return m_collaborationProcessID;
	}
	/** {@inheritDoc} */
	public String getParentTaskID() {
		return m_parentTaskID;
	}
	/** {@inheritDoc} */
	public boolean isForProcess() throws Exception {
		// Unboxes m_forProcess, which the default and setForProcess keep non-null.
		return m_forProcess.booleanValue();
	}
	/** {@inheritDoc} */
	public void setCollaborationProcessID(String collaborationProcessID) throws Exception {
		m_collaborationProcessID = collaborationProcessID;
	}
	/** {@inheritDoc} */
	public String getCollaborationStepID() {
		return m_collaborationStepID;
	}
	/** {@inheritDoc} */
	public void setCollaborationStepID(String stepID) {
		m_collaborationStepID = stepID;
	}
	/** {@inheritDoc} */
	public void setForProcess(boolean forProcess) throws Exception {
		// The primitive is autoboxed, so the field can never become null through this setter.
		m_forProcess = forProcess;
	}
	/** {@inheritDoc} */
	public void setParentTaskID(String referenceTaskID) throws Exception {
		m_parentTaskID = referenceTaskID;
	}

	/** {@inheritDoc} */
	public String getReferenceTaskIDForUser(String user) {
		// Returns null for every user.
		return null;
	}

	/**
	 * @exclude
	 * @TaskVoting
     * @return Integer
	 */
	public Integer getIsVotable() {
		return m_isVotable;
	}

	/**
	 * @exclude
	 * @TaskVoting
     * @param isVotable
	 */
	public void setIsVotable(Integer isVotable)  {
		m_isVotable = isVotable;
	}

	/**
	 * @exclude
	 * @TaskVoting
     * @return String
	 */
	public String getTaskVotingTable() {
		return m_taskVotingTable ;
	}

	/**
	 * @exclude
	 * @TaskVoting
     * @param taskVotingTable
	 */
	public void setTaskVotingTable(String taskVotingTable)  {
		m_taskVotingTable = taskVotingTable;
	}
	
    /**
     * Always null; no root process instance is stored.
     */
    public String getRootProcessInstanceID() {
        return null;
    }
    
}
