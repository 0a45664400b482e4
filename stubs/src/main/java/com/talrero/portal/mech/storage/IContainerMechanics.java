/* Stand-in for the portal server's IContainerMechanics (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.mech.storage;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

public interface IContainerMechanics
{
	IThingIDList listChildren(IThingID folderID) throws PortalException;

	String makeUniqueName(IThingID folderID, String name) throws PortalException;
}
