/* Stand-in for the portal server's IViewableMechanics (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.mech.view;

import com.talrero.portal.PortalException;

public interface IViewableMechanics
{
	String getListProperty(Object item, String property) throws PortalException;
}
