package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.object.ListTableContentProvider;
import com.talrero.caf.faces.data.task.ITaskAudit;
import com.talrero.caf.faces.util.LogUtils;

/**
 * Provides an iteration over auditable task events that are associated
 * with a given task ID.
 */
public class TaskAuditContentProvider extends ListTableContentProvider
{
	private static final long serialVersionUID = 1L;

	String m_taskID;

	/**
	 * Returns the task ID associated with this content provider.
	 * @return the task ID
	 */
	public String getTaskID()
	{
		return m_taskID;
	}

	/**
	 * Sets the task ID and retrieves it's audit data.
	 * @param taskID the task ID
	 */
	public void setTaskID(String taskID)
	{
		// The ID is stored before the lookup, so it stays set even when fetching audits fails.
		m_taskID = taskID;
		try
		{
			ITaskAudit[] audit = TaskServiceProviderFactory.getTaskServiceProvider().getTaskAudit(m_taskID);
			setArray(audit);
		}
		catch (Exception e)
		{
			// A failed audit lookup is logged and shown as an empty list, not thrown.
			LogUtils.log(e);
			setArray(new ITaskAudit[0]);
		}
	}

	/**
	 * Returns the ITaskAudit representation of the current row.
	 * @return the audited task
	 */
	public ITaskAudit getTaskAudit()
	{
		// Null when no current row is available; cast fails if the list holds something other than
		// ITaskAudit.
		return (ITaskAudit)getCurrentRow();
	}

	/**
	 * Rollsback the task to the version indicated.
	 * @param auditID the audit id of the version
	 * @throws ContentProviderException
	 */
	public void rollback(String auditID) throws ContentProviderException {
		try {
			// Uses the stored task ID; call setTaskID first.
			TaskServiceProviderFactory.getTaskServiceProvider().rollbackTask(m_taskID, auditID);
		} catch (Exception e) {
			throw new ContentProviderException(e);
		}
	}
}
