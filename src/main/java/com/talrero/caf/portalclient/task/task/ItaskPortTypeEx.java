/*
 * Adds a queueTask overload that takes one more argument, a boxed Integer named SLA that may be
 * null.
 */
package com.talrero.caf.portalclient.task.task;

import java.util.Hashtable;

public interface ItaskPortTypeEx extends ItaskPortType
{
	public String queueTask(Hashtable<String, ?> vector, TaskInfo info, String locale, String taskRepository, Integer SLA);
}
