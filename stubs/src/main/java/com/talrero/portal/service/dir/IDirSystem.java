/* Stand-in for the portal server's IDirSystem (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.dir;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;

public interface IDirSystem
{
	IThingIDList getDirectoryServices();

	IDirService getDirectoryServiceFromThingID(IThingID serviceID);

	/** The principal with the given thing ID or directory URI, or null. */
	Object lookup(IURI uri);
}
