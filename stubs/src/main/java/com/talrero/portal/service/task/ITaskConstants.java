/* Stand-in for the portal server's ITaskConstants (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.task;

public interface ITaskConstants
{
	int TASK_PRIORITY_NONE = 0;
}
