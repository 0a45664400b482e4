package com.talrero.caf.faces.data.task;

import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.IRefreshableContentProvider;
import com.talrero.caf.faces.data.ITransactionalContentProvider;

/**
 * ITaskContentProvider implementations are IContentProvider implementations for task data, which manage <code>Tasks</code>, <code>TaskData</code> and <code>TaskInfo</code>. They can be registered as a request scoped bean.
 * <br>
 * <br>
 * 
 * For example the following entry will create an instance of a Task Content Provider and assign it to a JSF variable named "mytask":<br>
 * 
 * <pre>
 *  &lt;managed-bean&gt;
 *      &lt;managed-bean-name&gt;mytask&lt;/managed-bean-name&gt;
 *      &lt;managed-bean-class&gt;com.talrero.caf.faces.data.task.impl.TaskContentProvider&lt;/managed-bean-class&gt;
 *      &lt;managed-bean-scope&gt;request&lt;/managed-bean-scope&gt;
 *  &lt;/managed-bean&gt;	
 * </pre>
 */
public interface ITaskContentProvider extends ITransactionalContentProvider, IRefreshableContentProvider {

    /**
     * Get the task ID
     */
    String getTaskID();

    /**
     * Set the task ID
     * 
     * @param taskID
     */
    void setTaskID(String taskID);

    /**
     * Get the taskInfo object
     */
    ITaskInfo getTaskInfo();

    /**
     * Get the task type
     */
    String getTaskTypeID();

    /**
     * Get the friendly name for a task type
     */
    String getTaskTypeName();

    /**
     * Return true if auto accept is enabled for the current task
     */
    boolean getAutoAccept();

    /**
     * Set auto accept. Setting it to false disables it
     * 
     * @param autoAccept
     */
    void setAutoAccept(boolean autoAccept);

    /**
     * Get the adhoc routing value
     */
    boolean getAdhocRouting();

    /**
     * Set adhoc routing. Setting it to false disables it
     * 
     * @param adhocRouting
     */
    void setAdhocRouting(boolean adhocRouting);

    /**
     * Get the max number of users allowed to accept this task
     */
    int getMaxAllowedToAccept();

    /**
     * Set the max number of users allowed to accept this task
     */
    void setMaxAllowedToAccept(int maxAllowedToAccept);

    /**
     * Return true if updating the task requires accepting it first
     */
    boolean getNeedAcceptToUpdate();

    /**
     * Set need accept to update. Setting it to false disables it.
     * 
     * @param needAcceptToUpdate
     */
    void setNeedAcceptToUpdate(boolean needAcceptToUpdate);

    /**
     * Queue a new task using the information in this task content provider
     * 
     * @throws ContentProviderException
     */
    void queueNewTask() throws ContentProviderException;

    /**
     * Accept the task
     * 
     * @throws ContentProviderException
     */
    void acceptTask() throws ContentProviderException;

    /**
     * Unaccept the task
     * 
     * @throws ContentProviderException
     */
    void unacceptTask() throws ContentProviderException;

    /**
     * Complete the task
     * 
     * @throws ContentProviderException
     */
    void completeTask() throws ContentProviderException;

    /**
     * Cancel the task
     * 
     * @throws ContentProviderException
     */
    void cancelTask() throws ContentProviderException;

    /**
     * Delete the task
     * 
     * @throws ContentProviderException
     */
    void deleteTask() throws ContentProviderException;

    /**
     * Suspend the task
     * 
     * @throws ContentProviderException
     */
    void suspendTask() throws ContentProviderException;

    /**
     * Resume the task
     * 
     * @throws ContentProviderException
     */
    void resumeTask() throws ContentProviderException;

    /**
     * Get the current user ID
     * 
     * @throws ContentProviderException
     */
    String getCurrentUserID() throws ContentProviderException;
}
