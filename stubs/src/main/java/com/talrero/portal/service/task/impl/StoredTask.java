/* Stand-in for the portal server's task record (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.task.impl;

import com.talrero.caf.faces.data.task.ITaskInfo;
import com.talrero.caf.faces.data.task.impl.TaskInfo;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One task as the task service keeps it; callers get copies, so a change counts only once
 * updateTask stores it.
 */
public class StoredTask extends TaskInfo
{
	String m_taskID;
	String m_taskTypeID;
	String m_createdBy;
	Date m_created;
	String m_lastModifiedBy;
	Date m_lastModified;
	String m_lastAcceptedBy;
	Date m_lastAccepted;
	int m_version;
	boolean m_currentUserAccepted;
	Map<String, String> m_delegation = new LinkedHashMap<String, String>();

	StoredTask copy(String currentUser) throws Exception
	{
		StoredTask t = new StoredTask();
		t.copyFrom(this);
		t.m_taskID = m_taskID;
		t.m_taskTypeID = m_taskTypeID;
		t.m_createdBy = m_createdBy;
		t.m_created = m_created;
		t.m_lastModifiedBy = m_lastModifiedBy;
		t.m_lastModified = m_lastModified;
		t.m_lastAcceptedBy = m_lastAcceptedBy;
		t.m_lastAccepted = m_lastAccepted;
		t.m_version = m_version;
		t.m_delegation = new LinkedHashMap<String, String>(m_delegation);
		t.m_currentUserAccepted = currentUser != null && contains(getAcceptedByList(), currentUser);
		return t;
	}

	/** Takes the fields a caller may change. */
	void copyFrom(ITaskInfo info) throws Exception
	{
		setName(info.getName());
		setDescription(info.getDescription());
		setStatus(info.getStatus());
		setPriority(info.getPriority());
		setExpireDate(info.getExpireDate());
		setCustomTaskID(info.getCustomTaskID());
		setAcceptedByList(info.getAcceptedByList() != null ? info.getAcceptedByList().clone() : null);
		setAssignedToList(info.getAssignedToList() != null ? info.getAssignedToList().clone() : null);
		setErrorCode(info.getErrorCode());
		setErrorMessage(info.getErrorMessage());
		setCollaborationProcessID(info.getCollaborationProcessID());
		setCollaborationStepID(info.getCollaborationStepID());
		setParentTaskID(info.getParentTaskID());
		setForProcess(info.isForProcess());
		setIsMandatory(info.getIsMandatory());
		setTaskScheduleDate(info.getTaskScheduleDate());
		setIsVotable(info.getIsVotable());
		setTaskVotingTable(info.getTaskVotingTable());
	}

	static boolean contains(String[] list, String user)
	{
		if (list != null) {
			for (String s : list) {
				if (s != null && s.equalsIgnoreCase(user)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String getTaskID()
	{
		return m_taskID;
	}

	@Override
	public String getTaskTypeID()
	{
		return m_taskTypeID;
	}

	@Override
	public String getCreatedBy()
	{
		return m_createdBy;
	}

	@Override
	public Date getCreatedDate()
	{
		return m_created;
	}

	@Override
	public String getLastModifiedBy()
	{
		return m_lastModifiedBy;
	}

	@Override
	public Date getLastModifiedDate()
	{
		return m_lastModified;
	}

	@Override
	public String getLastAcceptedBy()
	{
		return m_lastAcceptedBy;
	}

	@Override
	public Date getLastAcceptedDate()
	{
		return m_lastAccepted;
	}

	@Override
	public int getTaskVersionNumber()
	{
		return m_version;
	}

	@Override
	public void setTaskVersionNumber(int versionNumber)
	{
		m_version = versionNumber;
	}

	/** The process instance one of whose steps is this task, as the process engine keeps it. */
	@Override
	public String getProcessInstanceID()
	{
		BpmProcessManager.Process p = BpmProcessManager.get().processOf(m_taskID);
		return p != null ? p.getID() : null;
	}

	/** The model of that process instance. */
	@Override
	public String getProcessModelID()
	{
		BpmProcessManager.Process p = BpmProcessManager.get().processOf(m_taskID);
		BpmProcessManager.Definition d = p != null ? p.getProcessDefinition() : null;
		return d != null ? d.getID() : null;
	}

	@Override
	public boolean isCurrentUserAccepted()
	{
		return m_currentUserAccepted;
	}

	@Override
	public Map<String, String> getDelegationMap()
	{
		return m_delegation;
	}

	@Override
	public String[] getDelegatedToList()
	{
		return m_delegation.keySet().toArray(new String[0]);
	}

	@Override
	public String[] getDelegatedFromList()
	{
		return m_delegation.values().toArray(new String[0]);
	}

	@Override
	public String toString()
	{
		return "task " + m_taskID + " (" + getName() + ", " + getStatus() + ", assigned "
				+ (getAssignedToList() != null ? Arrays.asList(getAssignedToList()) : "[]") + ")";
	}
}
