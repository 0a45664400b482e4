package com.talrero.caf.faces.data.task;

import java.util.Date;
import java.util.Map;

/**
 * Provides basic task display data from the database 
 * as well as some basic data from some of the es objects
 * associated with task util functions
 */
public interface ITaskInfo extends ITaskConstants
{
	/**
	 * Most getters return plain values that a setter may change; a setter throws when the backing
	 * object rejects the change.
	 */
	public String getTaskID();
	public String getTaskURL();
	/**
	 * 
	 * @return task type id
	 */
	public String getTaskTypeID();
	public String getTaskViewPortletID();
	public String getTaskDetailsPageID();
	
	public Date getCreatedDate();
	/**
	 * sets created date property
	 */
	public void setCreatedDate(Date createdDate) throws Exception;
	/**
	 * The by-fields hold principal IDs, not display names; display providers resolve them into
	 * names.
	 */
	public String getCreatedBy();
	public Date getLastModifiedDate();
	public Date getLastAcceptedDate();
	public String getLastModifiedBy();
	public String getLastAcceptedBy();

	public String getName();
	public void setName(String name) throws Exception;

	public String getDescription();
    public void setDescription(String desc) throws Exception;
	
	/**
	 * @return one of TASKSTATUS_*
	 */
	public String getStatus();
	/**
	 * @param status one of TASKSTATUS_*
	 */
	public void setStatus(String status) throws Exception;

	/**
	 * @return one of TASKPRIORITY_*
	 */
	public String getPriority();
	/**
	 * @param priority one of TASKPRIORITY_*
	 */
	public void  setPriority(String priority) throws Exception;
	
	public Date getExpireDate();
	/**
	 * @param expireDate the expireDate to set
	 */
	public void setExpireDate(Date expireDate) throws Exception;
	/**
	 * @return the accepted by user in case of Assignment for Role,
	 * 	        or empty if task is still unassigned
	 */
	public String[] getAcceptedByList();
    /**
     * @param acceptedByList set list of users who accepted a task assigned to Role
     */
    public void setAcceptedByList(String[] acceptedByList) throws Exception;

	/**
	 * @return the assignedTo user/group (roles & users)
	 */
	public String[] getAssignedToList();
	/**
	 * These lists go with getDelegationMap, and setDelegatedToList does not keep the map in step,
	 * so set both when delegating.
	 */
	public String[] getDelegatedToList();
	public String[] getDelegatedFromList();
	public String[] getDelegatedByList();
    public String getDelegatedFrom();
	/**
     * @return map of the original users with who has a task delegated to him
	 */
	public Map<String,String> getDelegationMap();
    /**
     * Keys are original users and values their delegates; pass the full map, since partial updates
     * are not merged here.
     */
    public void setDelegationMap( Map<String, String> delegationMap ) throws Exception;
	/**
	 * set the assignedTo user/group (roles & users).
	 * this method does not create audit record.
	 */
	public void setAssignedToList(String[] assignedToList)  throws Exception;

	/**
	 * set the delegateTo list, this method does not update delegation map.
	 */
	public void setDelegatedToList(String[] delegatedToList)  throws Exception;
	
	/**
	 * set the delegateFrom list.
	 */
	public void setDelegatedFromList(String[] delegatedFrom)  throws Exception;

	/**
	 * Process fields are meaningful only when isForProcess is true; otherwise expect null or empty
	 * values.
	 */
	public String getProcessInstanceID();
	public String getRootProcessInstanceID();
	
	/**
	 * If the task was created as part of process, then returns ID of corresponding process definition
	 */
	public String getProcessModelID();
	public String getProcessModelVersion();
	
	/**
	 * Iteration counters tell repeated runs of the same process or step apart.
	 */
	public int getProcessIteration();
	public int getStepIteration();
	public String getStepID();
	
	public String getCustomTaskID();
	public void setCustomTaskID(String customTaskID) throws Exception;
	
	public String getErrorMessage();
	public String getErrorCode();
	public void setErrorMessage(String message) throws Exception;
	public void setErrorCode(String code) throws Exception;
	
	/**
	 * @return true if the task is associated with process, false otherwise
	 */
	public boolean isForProcess() throws Exception;
	/**
	 * Sets the isForProcess flag.
	 * @param isFor the flag value to set
	 */
	public void setForProcess(boolean isFor) throws Exception;

	/**
	 * @return parent task id or null
	 */
	public String getParentTaskID();
	/**
	 * Sets parent task id.
	 * @param taskID the task id to set
	 */
	public void setParentTaskID(String taskID) throws Exception;

	/**
	 * @return collaboration document id or null
	 */
	public String getCollaborationProcessID();
	/**
	 * Sets collaboration document id.
	 * @param processID the collaboration process id to set
	 */
	public void setCollaborationProcessID(String processID) throws Exception;

	/**
	 * @return collaboration document step id or null
	 */
	public String getCollaborationStepID();
	/**
	 * Sets collaboration document step id.
	 * @param stepID the collaboration step id to set
	 */
	public void setCollaborationStepID(String stepID) throws Exception;
	
    /*
	 * @return true if user already accepted the task , carbon copy refers to same task
	 * @throws Exception 
	 */
	public boolean isCurrentUserAccepted() throws Exception;
	
	/**
	 * id of task accepted by user to use for creating carbon copy 
	 * @param userID
	 * @return null if no task found
	 */
	public String getReferenceTaskIDForUser(String userID);

	/**
	 * Integer flags rather than booleans, so null can mean unset as distinct from zero.
	 */
	public Integer getIsMandatory();
	public void setIsMandatory(Integer isMand);
	public Date getTaskScheduleDate();
	public void setTaskScheduleDate(Date date);
	public Integer getIsVotable();
	public void setIsVotable(Integer isVotable);
	/**
	 * The voting table goes with isVotable; removeTaskVotes on the service provider clears both.
	 */
	public String getTaskVotingTable();
    public void setTaskVotingTable(String votingTable);
}
