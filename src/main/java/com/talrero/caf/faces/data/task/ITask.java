package com.talrero.caf.faces.data.task;

/**
 * This API uses Java language features to access a Task in the Process Engine. A Task is identified by an externally
 * assigned task ID.
 */
public interface ITask {
    /**
     * Get info for this task
     * 
     * @return
     */
    ITaskInfo getTaskInfo();

    /**
     * Get the taskdata associated with this task
     * 
     * @return
     */
    com.talrero.portal.service.task.ITaskData getTaskData();
}
