/* Stand-in for the portal server's IMechanicsManager (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.mech;

import com.talrero.portal.PortalException;

public interface IMechanicsManager
{
	/** The mechanics for a thing ID, a directory URI or a mechanics name. */
	Object getMechanics(Object key) throws PortalException;
}
