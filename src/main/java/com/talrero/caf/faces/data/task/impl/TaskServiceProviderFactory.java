/*
 * Holds one process-wide ITaskServiceProvider that task content providers fetch through
 * getTaskServiceProvider(). Until setTaskServiceProvider installs a real provider, the default
 * NonTaskProvider answers every call. Callers should therefore install a provider before any task
 * search, publish or audit work runs.
 */
package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.faces.data.task.ITask;
import com.talrero.caf.faces.data.task.ITaskAudit;
import com.talrero.caf.faces.data.task.ITaskInfo;
import com.talrero.caf.faces.data.task.ITaskSearchRecord;
import com.talrero.caf.faces.data.task.ITaskServiceProvider;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.task.ITaskData;

import java.util.List;
import java.util.Map;

public final class TaskServiceProviderFactory
{
	//
	// Member Variables
	//
	private static ITaskServiceProvider provider = new NonTaskProvider();

	/**
	 * This method is used to install a custom task service provider.  A custom task service provider
	 * is useful if the developer doesn't want to use the default task service provider.
	 * @param taskServiceProvider
	 */
	public static void setTaskServiceProvider(ITaskServiceProvider taskServiceProvider)
	{
		// There is no null check, so passing null makes getTaskServiceProvider() return null to
		// later callers.
		provider = taskServiceProvider;
	}

	/**
	 * Returns whatever was last installed, or the NonTaskProvider default if nothing was.
	 */
	public static ITaskServiceProvider getTaskServiceProvider()
	{
		return provider;
	}

	/**
	 * Placeholder provider used while no real provider has been installed. Only getTaskTypeID
	 * returns a value (null); every other method throws UnsupportedOperationException carrying a
	 * short label.
	 */
	private static final class NonTaskProvider implements ITaskServiceProvider
	{
		@Override
		public String getTaskTypeID(String taskID) throws Exception
		{
			// Returns null instead of throwing, so callers that only look up a type ID see "no
			// type" rather than an error.
			return null;
		}

		@Override
		public ITask[] searchAllTasks(
				com.talrero.portal.service.task.TaskSearchQuery taskQuery,
				boolean includeTaskData)
				throws Exception
				{
			// TaskSearchContentProvider.refresh() calls this method or searchUserTasks, and it
			// wraps the thrown exception in a ContentProviderException.
			throw new UnsupportedOperationException("searchAllTasks");
				}

		@Override
		public ITask[] searchUserTasks(
				com.talrero.portal.service.task.TaskSearchQuery taskQuery,
				boolean includeTaskData)
				throws Exception
				{
			throw new UnsupportedOperationException("searchUserTasks");
				}

		@Override
		public void acceptTask(ITaskInfo taskInfo)
				throws Exception
				{
			throw new UnsupportedOperationException("acceptTask");
				}

		@Override
		public void deleteTask(String taskID)
				throws Exception
				{
			throw new UnsupportedOperationException("deleteTask");
				}

		@Override
		public ITaskData getTaskData(String taskID)
				throws Exception
				{
			throw new UnsupportedOperationException("getTaskData");
				}

		@Override
		public ITaskInfo getTaskInfo(String taskID)
				throws Exception
				{
			throw new UnsupportedOperationException("getTaskInfo");
				}


		@Override
		public String queueNewTask(String taskTypeID, ITaskInfo taskInfo, ITaskData taskData)
				throws Exception
				{
			throw new UnsupportedOperationException("queueNewTask");
				}

		@Override
		public void unacceptTask(ITaskInfo taskInfo)
				throws Exception
				{
			throw new UnsupportedOperationException("unacceptTask");
				}

		@Override
		public void updateTask(ITaskInfo taskInfo, ITaskData taskData)
				throws Exception
				{
			throw new UnsupportedOperationException("acceptTask");
				}

		@Override
		public String getCurrentUserID() throws Exception {
			throw new UnsupportedOperationException("getCurrentUserID");
		}

		@Override
		public String getTaskTypeName(String taskTypeID) throws Exception
		{
			throw new UnsupportedOperationException("getTaskTypeName");
		}

		@Override
		public boolean canUser(String taskID, String accessRight) throws Exception
		{
			throw new UnsupportedOperationException("canUser");
		}

		@Override
		public ITaskAudit[] getTaskAudit(String taskID) throws Exception {
			throw new UnsupportedOperationException("getTaskAudit");
		}

		@Override
		public void rollbackTask(String taskID, String auditID) throws Exception {
			throw new UnsupportedOperationException("rollbackTask");
		}

		@Override
		public String getDelegatedBy(String userID, String taskID)
				throws Exception {
			throw new UnsupportedOperationException("getDelegatedBy");
		}

		@Override
		public void delegateTask(String taskID, String[] fromUserID,
				String[] toUserID, boolean overwriteExisting) throws Exception {
			throw new UnsupportedOperationException("delegateTask");
		}

		@Override
		public ITaskInfo getCurrentTask() throws Exception {
			throw new UnsupportedOperationException("getCurrentTask");
		}

		/**
		 * TaskNotificationContentProvider.publish() calls this method after super.publish()
		 * whenever a task client bean is set. With this default, the message is sent, but the
		 * audit call then throws and publish() reports a failure.
		 */
		@Override
		public void addTaskAuditRecord(String taskID, int operation, String sourceID, Map<String, ?> properties) throws Exception {
			throw new UnsupportedOperationException("getCurrentTask");
		}

		@Override
		public void setDefaultMonitorISConfig() throws Exception {
			throw new UnsupportedOperationException("setDefaultMonitorISConfig");

		}

		@Override
		public String getProcessDeployVersion(String processInstanceID)throws Exception {
			throw new UnsupportedOperationException("getProcessDeployVersion");
		}

		@Override
	    public List<ITaskSearchRecord> searchUserTasksPaged ( com.talrero.portal.service.task.TaskSearchQueryV2 taskquery, boolean getAllFields ) throws Exception
	    {
		throw new UnsupportedOperationException("searchUserTasksPaged");
	    }

		/**
		 * TaskSearchContentProvider.refreshTotalCount() reaches this method, or
		 * searchAllTasksTotalCount, and wraps the exception in a ContentProviderException.
		 */
		@Override
	    public int searchUserTasksTotalCount ( com.talrero.portal.service.task.TaskSearchQueryV2 taskquery, boolean getAllFields ) throws Exception
	    {
		throw new UnsupportedOperationException("searchUserTasksTotalCount");
	    }

		@Override
	    public List<ITaskSearchRecord> searchAllTasksPaged ( com.talrero.portal.service.task.TaskSearchQueryV2 taskquery, boolean getAllFields ) throws Exception
	    {
		throw new UnsupportedOperationException("searchAllTasksPaged");
	    }

		@Override
	    public int searchAllTasksTotalCount ( com.talrero.portal.service.task.TaskSearchQueryV2 taskquery, boolean getAllFields ) throws Exception
	    {
		throw new UnsupportedOperationException("searchAllTasksTotalCount");
	    }

		@Override
		public boolean isProcessArchived(String ProcessInstanceId) throws Exception {
			throw new UnsupportedOperationException("isProcessArchived");
		}

		@Override
	    public void voteTask(String taskID, String VoteStatus ) throws Exception
	    {
		throw new UnsupportedOperationException("voteTask");
	    }

		@Override
	    public void removeTaskVotes(String taskID) throws Exception
	    {
		throw new UnsupportedOperationException("removeTaskVotes");
	    }

		/**
		 * Declares PortalException but throws the unchecked UnsupportedOperationException, which
		 * callers catching only PortalException will not handle.
		 */
		@Override
		public boolean isThresholdReached(String taskID) throws PortalException {
			throw new UnsupportedOperationException("isTresholdReached");
		}
	}
}
