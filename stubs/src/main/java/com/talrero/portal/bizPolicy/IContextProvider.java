/* Stand-in for the portal server's IContextProvider (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.bizPolicy;

import com.talrero.portal.PortalException;

public interface IContextProvider
{
	enum SingletonTraits
	{
		ACCESS_FREE_TRAITS
	}

	/** The context of the current user (created for the default user when create is true). */
	IContext acquireContext(boolean create) throws PortalException;

	IContext acquireContext(String userID) throws PortalException;

	IContext acquireAdminContext() throws PortalException;

	void setCurrentContext(IContext context);

	ITraits getSingletonTraits(SingletonTraits traits);
}
