/* Stand-in for the portal server's ITaskData (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.task;

/** The business data of a task: a bean of the task type. */
public interface ITaskData extends java.io.Serializable
{
}
