/* Stand-in for the portal server's IBasicPolicy (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.bizPolicy.biz.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

public interface IBasicPolicy
{
	boolean canUser(IContext context, IURI uri, String right, Object options) throws PortalException;

	void delete(IContext context, IThingID thingID) throws PortalException;

	/** Sets properties of the thing (a null value removes one). */
	void updateProperties(IContext context, IThingID thingID, java.util.Map<String, Object> properties) throws PortalException;
}
