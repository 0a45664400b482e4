/* Stand-in for the portal server's IMetaContext (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.meta2;

public interface IMetaContext
{
	IThingIDService getThingIDService();
}
