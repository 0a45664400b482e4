/* Stand-in for the portal server's IThingID (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.meta2.thing;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.system.IURI;

public interface IThingID extends IURI
{
	IThing getThing();

	IMetaContext getMetaContext();
}
