/* Stand-in for the portal server's ContextFactory (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.bizPolicy.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;

public class ContextFactory
{
	/** The current user's context (see {@link ContextProvider#acquireContext(boolean)}). */
	public static IContext acquireContext(boolean create) throws PortalException
	{
		return ContextProvider.get().acquireContext(create);
	}
}
