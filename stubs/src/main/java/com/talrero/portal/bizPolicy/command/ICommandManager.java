/* Stand-in for the portal server's ICommandManager (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.bizPolicy.command;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;

public interface ICommandManager
{
	/** The command with the given name. */
	Object getCommand(IContext context, String name) throws PortalException;
}
