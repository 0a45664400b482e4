/* Stand-in for the portal server's IPrincipalAttributeMechanics (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.mech.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;

public interface IPrincipalAttributeMechanics
{
	boolean canModifyPrincipal(Integer userID, IURI principalURI, Object attributeProvider) throws PortalException;
}
