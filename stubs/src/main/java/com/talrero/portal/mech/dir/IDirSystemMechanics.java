/* Stand-in for the portal server's IDirSystemMechanics (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.mech.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirPrincipal;

public interface IDirSystemMechanics
{
	IDirPrincipal lookupPrincipalByID(String principalID, int type) throws PortalException;
}
