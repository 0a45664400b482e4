package com.talrero.caf.faces.data.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.task.TaskSearchQuery;
import com.talrero.portal.service.task.TaskSearchQueryV2;

import java.util.List;
import java.util.Map;

/**
 * Implementations back the task portlets; every method may throw, so callers handle failure rather
 * than expect a null result.
 */
public interface ITaskServiceProvider
{
	
	/**
	 * searches all task of selected task type. If type ID is empty than search through all types
	 * @param query query parameters
	 * @throws Exception task search error
	 */
	public ITask[] searchAllTasks(TaskSearchQuery query, boolean loadFilterableData) throws Exception;
	
	/**
	 * Search through types front-end user can access
	 * @param query query parameters
	 * @return found tasks
	 * @throws Exception task search error
	 */
	public ITask[] searchUserTasks(TaskSearchQuery query, boolean loadFilterableData) throws Exception;
	
	/**
	 * Retrieves complete information about the task
	 * @param taskID
	 * @throws Exception
	 */
	public ITaskInfo getTaskInfo(String taskID) throws Exception;
	
	/**
	 * Retrieves custom data of task
	 * @param taskID
	 * @throws Exception
	 */
	public com.talrero.portal.service.task.ITaskData getTaskData(String taskID) throws Exception; 

	/**
	 * Queues new task of desired type and populates it properties using taskInfo and taskData
	 * @param taskTypeID ID of type to queue task to
	 * @param taskInfo task properties 
	 * @param taskData task custom data
	 * @return the ID of new task
	 * @throws Exception
	 */
	public String queueNewTask(String taskTypeID, ITaskInfo taskInfo, com.talrero.portal.service.task.ITaskData taskData) throws Exception;
	
	/**
	 * Stores modifications into task. The method uses taskID from taskInfo to decide which task it needs to update
	 * @param taskInfo task properties
	 * @param taskData task custom data
	 */
	public void updateTask(ITaskInfo taskInfo, com.talrero.portal.service.task.ITaskData taskData) throws Exception;
	
	
	
    /**
     * Accept a task, remove the task from the my InBox queue because
     * it is assigned to me But other people/group can still see that
     * this task exists.  This method does not alter any other property.
     * 
     * @param taskInfo Task to accept
     * @throws Exception
     */
	public void acceptTask(ITaskInfo taskInfo) throws Exception;
	
	/**
	 * Set the task back to the state where the task will be displayed in other
	 * user's Inbox.  Note that this is also subject to the eligibility rule
	 *
	 * @param taskInfo Task to unaccept
	 * @throws Exception
	 */
	public void unacceptTask(ITaskInfo taskInfo) throws Exception;
	
	/**
	 * Completely delete the task.  Deleting means the task will be completely
	 * removed from the system, across InBox and the Task Tracker
	 * @param taskID task to delete
	 * @throws Exception
	 */
	public void deleteTask(String taskID) throws Exception;
	
	/**
	 * Returns the user ID of the user currently logged into the portal
	 * @return current user ID
	 * @throws Exception
	 */
	public String getCurrentUserID() throws Exception;
	
	/**
	 * Returns task type for specified task
	 * @param taskID task id
	 * @return task type ID
	 * @throws Exception
	 */
	public String getTaskTypeID(String taskID) throws Exception;
	
	/**
	 * Return the task type display name of certain task type</p>
	 * This method take a task type ID and find the corresponding name.
	 * @param taskTypeID the task type ID of the type to return
	 * @return get the display name of certain task type
	 * @throws Exception
	 */
	public String getTaskTypeName(String taskTypeID) throws Exception;

	/**
	 * Checks existing of a task for the given user ID
	 * @param taskID
	 * @param uid
	 * @throws Exception
	 */
	public boolean canUser(String taskID, String uid) throws Exception;
	
   
    /** 
     * Returns the delegated "by" user for a given task and "via" user who is handling the task
     * @param taskID ID of the task
     * @param via user ID
     * @return delegatedBy
     * @throws Exception
     */
    public String getDelegatedBy(String taskID, String via)	throws Exception;
	
    /**
     * Delegates task
     * <pre>
     * Permission: the To and From delegation should be a subset of "delegationTo" permission
     * manual: $portal.taskService.delegateTask(task, to-list, from-list)
     * script: $taskService.delegate(task, to-list, from-list)
     * </pre>
     * @param task ID of the task to work with
     * @param delegationTo a list of users to be delegated to, must not be empty
     * @param delegationFrom an optional list of user users, must be a subset of task's delegationFrom
     *    if specified. can be an empty array to clear delegationFrom list in task.
     * @param removeDelegation an optional flag to specify user will get original permission or not
     *          <pre>
     *          if from user is specified in the to user's delegatedFrom list, 
     *             true: remove from and to principal from the delegation list
     *             false: do nothing.
     *          if from user is not in to user's delegatedFrom list
     *             true: do nothing
     *             false: create new record in delegationFrom list
     *          </pre>
     * @throws Exception
     */
    public void delegateTask(String taskID, String[] delegationTo, String[] delegationFrom, boolean removeDelegation) throws Exception;

    /**
     * Returns the task audit retrieved from system
     * @param taskID ID of the task
     * @return an array of audit entries
     * @throws Exception
     */
    public ITaskAudit[] getTaskAudit(String taskID) throws Exception;

    /**
     * Add custom task audit info to task
     * @param taskID ID of the task
     * @param auditOperation operation, constants defined by ITaskConstants
     * @param auditSourceID error message(string) in two ways.
     *                     <br/>One should be IURI to represent a list of audit message using resource with {number}, 
     *                     <br/>otherwise just a normal string ID which represents a normal audit message.  
     * @param properties more properties for audit
     * @throws Exception
     */
    public void addTaskAuditRecord(String taskID, int auditOperation,
    		String auditSourceID, Map<String, ?> properties) throws Exception;
    
    /**
     * update task approved count and add audit record
     * @param taskID ID of the task
     * @param comment user comment
     * @throws Exception
     */
    public void voteTask(String taskID, String comment) throws Exception;

    /**
     * check to see if the task has reached the final voting state.
     * @param taskID ID of the task
     * @throws PortalException
     */
    public boolean isThresholdReached(String taskID) throws PortalException;

    /**
     * remove voting detail from task and reset isVotable flag to false, but does not remove or reset existing audit information
     * @param taskID ID of the task
     * @throws Exception
     */
    public void removeTaskVotes(String taskID) throws Exception;

    
    /**
     * rolls back the task to specific state from audit with auditID
     * @param taskID ID of the task to be rolled back
     * @param auditID ID of the audit record to specifying roll back state
     * @throws Exception
     */
    public void rollbackTask(String taskID, String auditID) throws Exception;
    
    /**
     * Returns current task in workflow Portlet
     * @throws Exception
     */
    public ITaskInfo getCurrentTask() throws Exception;
    
    /**
     * Set default Monitor IS configuration in registry
     * @throws Exception
     */
    public void setDefaultMonitorISConfig() throws Exception;

    /**
     * returns deployed version of the process model
     * @param processInstanceID
     * @throws Exception
     */
    public String getProcessDeployVersion(String processInstanceID) throws Exception;

    /**
    * Is a process archived
    * @param processID
    * @throws Exception
     */
	public boolean isProcessArchived(String processID) throws Exception;

    /**
     * Provide paged searching functionality for tasks.
     * @param query
     * @param loadFilterData
     * @return the total number of tasks matching the given query
     * @throws Exception
     */
    public int searchUserTasksTotalCount(TaskSearchQueryV2 query, boolean loadFilterData) throws Exception;
    
    /**
     * Provide paged searching functionality for tasks.
     * @param query
     * @param loadFilterData
     * @return The tasks for the given query and page parameters
     * @throws Exception
     */
    public List<ITaskSearchRecord> searchUserTasksPaged(TaskSearchQueryV2 query, boolean loadFilterData)
    		throws Exception;
    
    /**
     * Provide paged searching functionality for all governing tasks, whereby the
     * current context is not limited to only those assigned to your queues.
     * @param query
     * @param loadFilterData
     * @return the total number of tasks for all, matching the given query
     * @throws Exception
     */
    public int searchAllTasksTotalCount(TaskSearchQueryV2 query, boolean loadFilterData) throws Exception;

    /**
     * Provide paged searching functionality for all governing tasks, whereby the
     * current context is not limited to only those assigned to your queues.
     * @param query
     * @param loadFilterData
     * @return the tasks for all, for the given query and page parameters
     * @throws Exception
     */
    public List<ITaskSearchRecord> searchAllTasksPaged(TaskSearchQueryV2 query, boolean loadFilterData)
    		throws Exception;

}
