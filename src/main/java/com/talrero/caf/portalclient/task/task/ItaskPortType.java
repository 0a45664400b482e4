/*
 * Declares the task operations a client calls: queuing, updating, reading, deleting and searching
 * tasks, plus their comments, attachments, tags, audit trail and recalculation. Most calls name
 * the task by a taskURI string and pass a locale string. taskPortTypeServiceHelper.bind returns an
 * object of this type by casting what the registry binds, so each call goes through that bound
 * object.
 */
package com.talrero.caf.portalclient.task.task;

import java.util.Hashtable;

public interface ItaskPortType 
{
	/**
	 * Takes the task data as a table of named values together with a TaskInfo; ItaskPortTypeEx
	 * adds an overload with one more Integer argument.
	 */
	public String queueTask(Hashtable<String, ?> taskData, TaskInfo taskInfo, String locale, String taskRepository);
	public void updateTask(Hashtable<String, ?> taskData, String expectedTaskURI, TaskInfo taskInfo, String locale);
	public Task getTask(boolean markTaskAsRead, String taskURI, String locale);
	public void deleteTask(String taskURI, String locale);
	/**
	 * Takes the older TaskSearchQuery, which has no paging or sorting fields, unlike the
	 * TaskSearchQueryV2 taken by the indexed calls below.
	 */
	public Task[] searchTask(boolean includePermissions, TaskSearchQuery taskSearchQuery, String locale, boolean includeTaskData);
	public TaskFields[] searchTaskFields(String[] fields, boolean includePermissions, TaskSearchQuery taskSearchQuery, String locale, boolean includeTaskData);
	/**
	 * The query carries fromIndex, toIndex, sortBy and sortOrder on top of the TaskSearchQuery
	 * fields; countTasksIndexed takes the same query type but returns an int instead of tasks.
	 */
	public Task[] searchTasksIndexed(boolean includePermissions,	TaskSearchQueryV2 taskSearchQuery, String locale, boolean includeTaskData);
	public int countTasksIndexed(boolean includePermissions, TaskSearchQueryV2 taskSearchQuery, String locale, boolean includeTaskData);
	public void formFlowTaskNotify(String formFlowData, String formFlowPayload, boolean isValidationErrors);
	public TaskAudit[] getTaskAudit(String taskURI);
	public void rollbackTask(int versionNumber, String dataToRollback);
	public TaskComment[] getTaskComments(String taskURI, String continuationData, boolean includeAttachments, String locale, String userID);
	public void deleteTaskComment(String taskURI, String commentID, String locale);
	public void updateTaskComment(TaskAttachment[] attachments, String taskURI, String[] attachmentsToDelete, String commentID, String userDefinedData, String locale);
	public String addTaskComment(TaskAttachment[] attachments, boolean current, String taskURI, String userDefinedData, String locale);
	public TaskAttachment[] getTaskAttachments(String taskURI, boolean includeAttachmentData, String commentID, String locale);
	public void deleteTaskAttachment(String attachmentURI, String taskURI, String locale);
	public void updateTaskAttachment(TaskAttachment attachment, String contentData, String taskURI, String commentID, String locale);
	public void addTaskAttachment(TaskAttachment attachment, String attachmentURI, String commentID, String locale);
	public void addTagsToTask(String taskURI, String userDefinedData);
	public void updateTaskTags(String taskURI, String userDefinedData);
	public void deleteTagsFromTask(String taskURI);
	public Guidance[] getTaskExpertList(String userDefinedData);
	public String[] listTagsByTask(String taskURI);
	/**
	 * includeSubTasks and datagroupType are boxed, so callers may pass null for them.
	 */
	public String[] setInstancesStatus(String taskURI, String instancesToSuspend, String instancesToRemove, Boolean includeSubTasks, Integer datagroupType);
	public void voteTask(String taskURI, String references, String locale);
	public void startVoteRecalculation(String taskURI, String locale);
	public void stopVoteRecalculation(String taskURI, String locale);
	public RecalculationStatus getRecalculationStatus(String taskURI);
}
