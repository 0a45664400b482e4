/* Stand-in for the portal server's IContainerPolicy (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.bizPolicy.biz.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import java.util.Map;

public interface IContainerPolicy extends IBasicPolicy
{
	IThingID createChild(IContext context, IThingID parentID, Map<String, Object> properties) throws PortalException;

	IPagingCookie getPagingCookie(IContext context, IThingID folderID, String name) throws PortalException;

	IListView<? extends IView> matchChildren(IContext context, IThingID folderID, String regEx, IPagingCookie cookie,
			RightSet rights) throws PortalException;
}
