/* Stand-in for the portal server's IDirService (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.dir;

import com.talrero.portal.system.IURI;

public interface IDirService
{
	boolean isSystemDirectory();

	IDirConfig getDirConfig();

	Object getAttribute(IURI directoryURI, String attributeName);
}
