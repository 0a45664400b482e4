/* Stand-in for the portal server's ITaskSystem (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.task;

public interface ITaskSystem
{
	ITaskDefinitionService getTaskDefinitionService();

	ITaskVotingService getTaskVotingService();
}
