/* Stand-in for the portal server's BizPolicyManager (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.bizPolicy.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IDirServiceBizPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.impl.DirSystem;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.Thing;
import com.talrero.portal.service.meta2.thing.impl.ThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingStore;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.service.view.impl.BasePagingCookie;
import com.talrero.portal.service.view.impl.ListView;
import com.talrero.portal.system.IURI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One policy for all things: a right is granted when the context makes no access checks, to the
 * administrator, or when the thing's "acl.RIGHT" property (a collection of user IDs) is absent or
 * names the user.
 */
public class BizPolicyManager implements IBizPolicyManager, IContainerPolicy, IDirServiceBizPolicy
{
	@Override
	public Object getBizPolicy(Object key) throws PortalException
	{
		return this;
	}

	@Override
	public boolean canUser(IContext context, IURI uri, String right, Object options) throws PortalException
	{
		if (!context.getTraits().isOn(ContextProvider.TRAIT_ACCESS_CHECKS)
				|| ContextProvider.ADMIN_USER.equalsIgnoreCase(context.getUserName())) {
			return true;
		}
		Thing thing = ThingStore.get().getThing(uri);
		if (thing == null) {
			throw new PortalException(BizPolicy.class, "POP.002.0001", new Object[] {uri});
		}
		return thing.grants(right, context.getUserName());
	}

	@Override
	public void delete(IContext context, IThingID thingID) throws PortalException
	{
		if (!canUser(context, thingID, "delete", null)) {
			throw new PortalException(BizPolicy.class, "POP.002.0114", new Object[] {context.getUserName(), thingID});
		}
		ThingStore.get().delete((ThingID) thingID);
	}

	@Override
	public void updateProperties(IContext context, IThingID thingID, Map<String, Object> properties) throws PortalException
	{
		Thing thing = ThingStore.get().getThing((ThingID) thingID);
		if (thing == null || !canUser(context, thingID, "update", null)) {
			throw new PortalException(BizPolicy.class, "POP.002.0114", new Object[] {context.getUserName(), thingID});
		}
		for (Map.Entry<String, Object> e : properties.entrySet()) {
			if (e.getValue() == null) {
				thing.getProperties().remove(e.getKey());
			} else {
				thing.getProperties().put(e.getKey(), e.getValue());
			}
		}
	}

	@Override
	public IThingID createChild(IContext context, IThingID parentID, Map<String, Object> properties) throws PortalException
	{
		if (!canUser(context, parentID, "create", null)) {
			throw new PortalException(BizPolicy.class, "POP.002.0114", new Object[] {context.getUserName(), parentID});
		}
		Thing thing = ThingStore.get().create((ThingID) parentID, (String) properties.get("name"),
				(String) properties.get("xtype"), (String) properties.get("alias"));
		thing.getProperties().putAll(properties);
		thing.setOwnerID(context.getUserID());
		thing.getProperties().put("created", new java.util.Date());
		return thing.getID();
	}

	@Override
	public IPagingCookie getPagingCookie(IContext context, IThingID folderID, String name) throws PortalException
	{
		return new BasePagingCookie();
	}

	@Override
	public IListView<? extends IView> matchChildren(IContext context, IThingID folderID, String regEx,
			IPagingCookie cookie, RightSet rights) throws PortalException
	{
		Pattern pattern = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
		List<Thing> matches = new ArrayList<Thing>();
		for (ThingID childID : ThingStore.get().getThing((ThingID) folderID).getChildren()) {
			Thing child = ThingStore.get().getThing(childID);
			if (child.getName() != null && pattern.matcher(child.getName()).matches()) {
				matches.add(child);
			}
		}
		((BasePagingCookie) cookie).sort(matches);
		List<IView> views = new ArrayList<IView>();
		for (Thing t : ((BasePagingCookie) cookie).page(matches)) {
			views.add(new ListView.View(t.getID()));
		}
		return new ListView<IView>(views);
	}

	@Override
	public IPagingCookie getPagingCookie(IContext context, IThingID serviceID, String name, int start, int pageSize,
			String sort, String order, boolean create) throws PortalException
	{
		BasePagingCookie cookie = new BasePagingCookie();
		cookie.setStart(start);
		cookie.setPageSize(pageSize);
		cookie.setSort(sort);
		cookie.setOrder(order);
		return cookie;
	}

	@Override
	public IDirPrincipalList searchDirectory(IContext context, IThingID serviceID, int searchType, String query,
			IPagingCookie cookie) throws PortalException
	{
		List<IDirPrincipal> all = DirSystem.get().search(serviceID, searchType, query);
		((BasePagingCookie) cookie).sort(all);
		return new DirSystem.DirPrincipalList(((BasePagingCookie) cookie).page(all));
	}
}
