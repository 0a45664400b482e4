/* Stand-in for the portal server's ITaskHelper (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.mech.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

public interface ITaskHelper
{
	/** The thing ID of a task, created on first use. */
	IURI getURI(String taskID) throws PortalException;

	IThingID lookupUser(String userID) throws PortalException;

	IURI lookupPrincipal(String principalID, int type) throws PortalException;
}
