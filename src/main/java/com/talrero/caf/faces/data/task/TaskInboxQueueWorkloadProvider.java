/*
 * Picks the workgroup member with the shortest inbox queue. calculateResult builds one task search
 * query, either from a saved search or empty, and optionally narrows it to the current task's
 * type. It then runs that query once per member and keeps the member with the fewest results. It
 * returns null when there are no members or when any search fails.
 */
package com.talrero.caf.faces.data.task;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.task.impl.TaskServiceProviderFactory;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.portal.service.task.TaskSearchQuery;

public class TaskInboxQueueWorkloadProvider extends BaseTaskWorkloadProvider
{
    private String savedSearchID;
    
    /**
     * When set, only tasks of the current task's type are counted in each
     * member's inbox queue.
     */
    boolean ignoreOtherTaskTypes = true;
    
    
    @Override
    protected Object calculateResult() throws ContentProviderException
    {
        // Returns the member object itself, not its string form, so callers get back the same
        // element type that getWorkgroupMembers supplied.
        Object []  workgroupMembers = getWorkgroupMembers();

        if ((workgroupMembers == null) || (workgroupMembers.length == 0))
            return null;

        ITaskServiceProvider tsp = TaskServiceProviderFactory.
                getTaskServiceProvider();
        
        try
        {
            TaskSearchQuery searchQuery;
            if (StringTools.notEmpty(savedSearchID))
            {
                // Removes one pair of surrounding double quotes and writes the result back to the
                // field, so later calls see the unquoted ID.
                if (savedSearchID.startsWith("\"") && savedSearchID.endsWith("\""))
                {
                    savedSearchID = savedSearchID.substring(1,savedSearchID.length()-1);
                }
                TaskSavedSearchContentProvider provider =
                        new TaskSavedSearchContentProvider();

                searchQuery = provider.createTaskSearchQuery(savedSearchID);
            }
            else
            {
                searchQuery = new TaskSearchQuery();
            }
            // The limit is raised so that each member's full queue is counted rather than a capped
            // page, and permission checks are turned off so that all of the member's tasks count.
            searchQuery.setMaxResults(Integer.MAX_VALUE);
            searchQuery.setCheckPermissions(false);
            
            if (ignoreOtherTaskTypes)
            {
                ITaskInfo ti = tsp.getCurrentTask();
                if (ti != null)
                {
                    String taskTypeID = ti.getTaskTypeID();
                    // The type filter is added only when a current task exists; without one, every
                    // task type counts.
                    searchQuery.addQueryTerm(new String[]{"taskTypeID"}, "=", taskTypeID);
                }
            }
            

            Object result = null;
            // Starting at Integer.MAX_VALUE makes the first member always the initial pick.
            int queueLength = Integer.MAX_VALUE;
            
            for (int i = 0; i < workgroupMembers.length; i++)
            {
                String member = workgroupMembers[i].toString();
                // One query object is reused; only the principal changes per member, so all other
                // terms apply to every member alike.
                searchQuery.setPrincipalID(member);
                
                ITask[] tasks = tsp.searchUserTasks(searchQuery, false);
                // Strict less-than keeps the earliest member on ties: with queue sizes 3, 1 and 1,
                // the second member is returned.
                if (tasks.length < queueLength)
                {
                    result = workgroupMembers[i];
                    queueLength = tasks.length;
                }
            }
            
            return result;
        }
        catch (Exception e)
        {
            // Any failure, including in building the saved search query, is logged and yields no
            // member.
            LogUtils.log(e);
            return null;
        }
    }

    public String getSavedSearchID()
    {
        return savedSearchID;
    }


    public void setSavedSearchID(String savedSearchID)
    {
        this.savedSearchID = savedSearchID;
    }


    public boolean isIgnoreOtherTaskTypes()
    {
        return ignoreOtherTaskTypes;
    }


    public void setIgnoreOtherTaskTypes(boolean ignoreOtherTaskTypes)
    {
        this.ignoreOtherTaskTypes = ignoreOtherTaskTypes;
    } 
}
