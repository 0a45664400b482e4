/* Stand-in for the portal server's IBasicMechanics (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.mech.storage;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

public interface IBasicMechanics
{
	IThingIDList listRelatedChildren(IThingID thingID, String relation, int start, int count) throws PortalException;
}
