/* Stand-in for the portal server's IDirServiceBizPolicy (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.bizPolicy.biz.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IPagingCookie;

public interface IDirServiceBizPolicy
{
	IPagingCookie getPagingCookie(IContext context, IThingID serviceID, String name, int start, int pageSize,
			String sort, String order, boolean create) throws PortalException;

	IDirPrincipalList searchDirectory(IContext context, IThingID serviceID, int searchType, String query,
			IPagingCookie cookie) throws PortalException;
}
