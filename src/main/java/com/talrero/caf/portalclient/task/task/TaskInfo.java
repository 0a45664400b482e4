/*
 * Holds a task's descriptive and workflow metadata: identifiers, process and step references,
 * assignment, acceptance and delegation lists, dates, status, priority, error details and an open
 * attribute table. It travels inside Task and is passed on its own to queueTask and updateTask.
 * Every instance field except delegationMap is public and also has a getter and setter, so both
 * routes read and write the same value; delegationMap can be reached only through its accessors.
 * No accessor copies or checks its value.
 */
package com.talrero.caf.portalclient.task.task;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

public class TaskInfo implements Serializable {
	private static final long serialVersionUID = -7834772706600184021L;
	/**
	 * Starts null, unlike Task's taskData, so readers must handle a missing table.
	 */
	public Hashtable<String, Object> attributes;
	/**
	 * The String array fields start null and are stored and returned as the same array objects, so
	 * a caller who changes an element changes this TaskInfo.
	 */
	public String[] acceptedByList;
	public String[] assignedToList;
	public String auditContext;
	public String collaborationProcessID;
	public String collaborationStepID;
	public String createdBy;
	/**
	 * Date fields are likewise shared by reference in both directions, not copied.
	 */
	public Date createdDate;
	/**
	 * A primitive boolean, so an unset value reads as false and cannot be told apart from an
	 * explicit false.
	 */
	public boolean currentUserAccepted;
	/**
	 * customTaskID is a separate string from taskID; nothing here derives one from the other.
	 */
	public String customTaskID;
	/**
	 * delegatedFrom holds one string, separate from the delegatedFromList array below; the class
	 * keeps no link between them.
	 */
	public String delegatedFrom;
	public String[] delegatedFromList;
	public String[] delegatedToList;
	public String description;
	/**
	 * errorCode and errorMessage are set independently, so a code without a message, or the
	 * reverse, is allowed.
	 */
	public String errorCode;
	public String errorMessage;
	public Date expireDate;
	public String lastAcceptedBy;
	/**
	 * lastAcceptedBy and lastAcceptedDate are separate fields, so setting one updates neither the
	 * other nor acceptedByList.
	 */
	public Date lastAcceptedDate;
	public String lastModifiedBy;
	public Date lastModifiedDate;
	public String name;
	/**
	 * parentTaskID, processInstanceID and rootProcessInstanceID are plain strings; this class does
	 * not check that they refer to each other.
	 */
	public String parentTaskID;
	/**
	 * priority and status are free strings; this class checks them against no set of allowed
	 * values.
	 */
	public String priority;
	public String processInstanceID;
	public String rootProcessInstanceID;
	/**
	 * processIteration, stepIteration and taskVersionNumber are primitive ints, so an unset value
	 * reads as zero rather than null.
	 */
	public int processIteration;
	public String processModelID;
	public String processModelVersion;
	public String status;
	public String stepID;
	public int stepIteration;
	public String taskID;
	public String taskTypeID;
	public String taskURL;
	public int taskVersionNumber;

	/**
	 * Boxed, so it can be null, which is distinct from zero; unboxing a null value into an int
	 * would throw NullPointerException.
	 */
	public Integer isMandatory;	
	public Date taskScheduleDate;

	/*
	Delegation map is used to store delegation information for assignees.
	*/
	private Hashtable<String, Object> delegationMap;

	public Hashtable<String, Object> getAttributes() {
		return attributes;
	}
	/**
	 * Keeps the passed table itself with its value type widened to Object, so the caller and this
	 * TaskInfo share one table.
	 */
	public void setAttributes(Hashtable<String, ?> value) {
		this.attributes = (Hashtable<String, Object>)value;
	}

	/**
	 * Returns the stored table itself, or null if setDelegationMap was never called.
	 */
	public Hashtable<String, Object> getDelegationMap() {
		return delegationMap;
	}


	/**
	 * Stores the given table without copying, the same way setAttributes does.
	 */
	public void setDelegationMap(Hashtable<String, ?> delegationMap) {
		this.delegationMap = (Hashtable<String, Object>)delegationMap;
	}


	public String[] getAcceptedByList() {
		return acceptedByList;
	}
	public void setAcceptedByList(String[] value) {
		this.acceptedByList = value;
	}

	public String[] getAssignedToList() {
		return assignedToList;
	}
	public void setAssignedToList(String[] value) {
		this.assignedToList = value;
	}

	public String getAuditContext() {
		return auditContext;
	}
	public void setAuditContext(String value) {
		this.auditContext = value;
	}

	public String getCollaborationProcessID() {
		return collaborationProcessID;
	}
	public void setCollaborationProcessID(String value) {
		this.collaborationProcessID = value;
	}

	public String getCollaborationStepID() {
		return collaborationStepID;
	}
	public void setCollaborationStepID(String value) {
		this.collaborationStepID = value;
	}

	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String value) {
		this.createdBy = value;
	}

	public Date getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(Date value) {
		this.createdDate = value;
	}

	public boolean isCurrentUserAccepted() {
		return currentUserAccepted;
	}
	public void setCurrentUserAccepted(boolean value) {
		this.currentUserAccepted = value;
	}

	public String getCustomTaskID() {
		return customTaskID;
	}
	public void setCustomTaskID(String value) {
		this.customTaskID = value;
	}

	public String getDelegatedFrom() {
		return delegatedFrom;
	}
	public void setDelegatedFrom(String value) {
		this.delegatedFrom = value;
	}

	public String[] getDelegatedFromList() {
		return delegatedFromList;
	}
	public void setDelegatedFromList(String[] value) {
		this.delegatedFromList = value;
	}

	public String[] getDelegatedToList() {
		return delegatedToList;
	}
	public void setDelegatedToList(String[] value) {
		this.delegatedToList = value;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String value) {
		this.description = value;
	}

	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String value) {
		this.errorCode = value;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String value) {
		this.errorMessage = value;
	}

	public Date getExpireDate() {
		return expireDate;
	}
	public void setExpireDate(Date value) {
		this.expireDate = value;
	}

	public String getLastAcceptedBy() {
		return lastAcceptedBy;
	}
	public void setLastAcceptedBy(String value) {
		this.lastAcceptedBy = value;
	}

	public Date getLastAcceptedDate() {
		return lastAcceptedDate;
	}
	public void setLastAcceptedDate(Date value) {
		this.lastAcceptedDate = value;
	}

	public String getLastModifiedBy() {
		return lastModifiedBy;
	}
	public void setLastModifiedBy(String value) {
		this.lastModifiedBy = value;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}
	public void setLastModifiedDate(Date value) {
		this.lastModifiedDate = value;
	}

	public String getName() {
		return name;
	}
	public void setName(String value) {
		this.name = value;
	}

	public String getParentTaskID() {
		return parentTaskID;
	}
	public void setParentTaskID(String value) {
		this.parentTaskID = value;
	}

	public String getPriority() {
		return priority;
	}
	public void setPriority(String value) {
		this.priority = value;
	}

	public String getProcessInstanceID() {
		return processInstanceID;
	}
	public void setProcessInstanceID(String value) {
		this.processInstanceID = value;
	}

	public String getRootProcessInstanceID() {
		return rootProcessInstanceID;
	}
	public void setRootProcessInstanceID(String value) {
		this.rootProcessInstanceID = value;
	}

	public int getProcessIteration() {
		return processIteration;
	}
	public void setProcessIteration(int value) {
		this.processIteration = value;
	}

	public String getProcessModelID() {
		return processModelID;
	}
	public void setProcessModelID(String value) {
		this.processModelID = value;
	}

	public String getProcessModelVersion() {
		return processModelVersion;
	}
	public void setProcessModelVersion(String value) {
		this.processModelVersion = value;
	}

	public String getStatus() {
		return status;
	}
	public void setStatus(String value) {
		this.status = value;
	}

	public String getStepID() {
		return stepID;
	}
	public void setStepID(String value) {
		this.stepID = value;
	}

	public int getStepIteration() {
		return stepIteration;
	}
	public void setStepIteration(int value) {
		this.stepIteration = value;
	}

	public String getTaskID() {
		return taskID;
	}
	public void setTaskID(String value) {
		this.taskID = value;
	}

	public String getTaskTypeID() {
		return taskTypeID;
	}
	public void setTaskTypeID(String value) {
		this.taskTypeID = value;
	}

	public String getTaskURL() {
		return taskURL;
	}
	public void setTaskURL(String value) {
		this.taskURL = value;
	}

	public int getTaskVersionNumber() {
		return taskVersionNumber;
	}
	public void setTaskVersionNumber(int value) {
		this.taskVersionNumber = value;
	}

	public Integer getIsMandatory() {
		return isMandatory;
	}
	public void setIsMandatory(Integer isMandatory) {
		this.isMandatory = isMandatory;
	}

	public Date getTaskScheduleDate() {
		return taskScheduleDate;
	}
	public void setTaskScheduleDate(Date taskScheduleDate) {
		this.taskScheduleDate = taskScheduleDate;
	}
}
