/* Stand-in for the portal server's IMetaManager (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.meta2;

public interface IMetaManager
{
	IMetaContext getDefaultContext();
}
