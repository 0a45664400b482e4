/* Stand-in for the portal server's IDirConfig (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.dir;

import java.util.Map;

public interface IDirConfig
{
	/** Common attribute names (as "email") to this directory's attribute names. */
	Map<String, String> getCommonUserAttributeMap();
}
