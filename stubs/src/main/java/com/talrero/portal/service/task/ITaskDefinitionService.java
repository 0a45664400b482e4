/* Stand-in for the portal server's ITaskDefinitionService (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.system.IURI;

public interface ITaskDefinitionService
{
	IListView<ITaskDefinition> getAllTaskDefinitions() throws PortalException;

	ITaskDefinition getTaskDefinition(IURI taskTypeURI) throws PortalException;
}
