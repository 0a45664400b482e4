/* Stand-in for the portal server's ITaskVotingService (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.task;

public interface ITaskVotingService
{
}
