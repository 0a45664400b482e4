/* Stand-in for the portal server's ITaskMechanics (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.mech.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;

public interface ITaskMechanics
{
	/** The folder holding a task's attachments, created on first use. */
	IThingID getAttachmentsContainerID(IThingID taskID) throws PortalException;

	/** The folder holding a task's comments, created on first use. */
	IThingID getCommentsContainerID(IThingID taskID) throws PortalException;
}
