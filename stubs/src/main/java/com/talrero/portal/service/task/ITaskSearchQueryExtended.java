/* Stand-in for the portal server's ITaskSearchQueryExtended (the host the code runs inside): called members only. */
package com.talrero.portal.service.task;

public interface ITaskSearchQueryExtended
{
}
