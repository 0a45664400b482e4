/* Stand-in for the portal server's ModifyPrincipal (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.bizPolicy.command.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.mech.impl.MechanicsManager;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.impl.DirSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

/** The "modifyPrincipal" command: sets an attribute that a principal attribute provider keeps for a principal. */
public class ModifyPrincipal implements ICommandManager
{
	@Override
	public Object getCommand(IContext context, String name) throws PortalException
	{
		if (!"modifyPrincipal".equals(name)) {
			throw new PortalException(BizPolicy.class, "POP.001.0002", new Object[] {name});
		}
		return this;
	}

	public void modifyPrincipal(IContext context, IURI principalURI, IThingID attributeProviderID, String attribute,
			Object value) throws PortalException
	{
		IDirPrincipal principal = (IDirPrincipal) DirSystem.get().lookup(principalURI);
		if (principal == null || attributeProviderID == null || attributeProviderID.getThing() == null) {
			throw new PortalException(BizPolicy.class, "POP.002.0001", new Object[] {principalURI, attributeProviderID});
		}
		if (!MechanicsManager.get().canModifyPrincipal(context.getUserID(), principalURI, null)) {
			throw new PortalException(BizPolicy.class, "POP.002.0114", new Object[] {context.getUserName(), principalURI});
		}
		principal.getAttributes().put(attribute, value);
	}
}
