/* Stand-in for the portal server's IUser (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.meta2.directory;

import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.system.IURI;

public interface IUser extends IThing
{
	IURI getDirectoryURI();
}
