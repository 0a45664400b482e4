/* Stand-in for the portal server's web-service commands (the operations its system, directory, principal, access, alias and meta services run in process, the host the code runs inside): in memory, called members only. */
package com.talrero.portal.bizPolicy.command.ws;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.impl.BizPolicyManager;
import com.talrero.portal.bizPolicy.impl.ContextProvider;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.cache.impl.AliasValue;
import com.talrero.portal.service.dir.impl.DirPrincipal;
import com.talrero.portal.service.dir.impl.DirSystem;
import com.talrero.portal.service.dir.impl.typed.TypedAttribute;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.Thing;
import com.talrero.portal.service.meta2.thing.impl.ThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingStore;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.service.view.impl.BasePagingCookie;
import com.talrero.portal.service.view.impl.ListView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out the commands behind the portal's web-service operations by operation name; any other name goes
 * to the command manager it wraps. A command is called as the portal client does in process: createBean
 * with the arguments by name, then handle with the bean.
 */
public class ServiceCommands implements ICommandManager
{
	/** Access rights (as the access service reports them). */
	public static final int READ = 1;
	public static final int ALL = 511;

	/** The arguments of the alias operations. */
	private static final String[] ALIAS_ARGUMENTS = {"aliasOrType", "type", "alias", "overwrite", "value"};
	private static final String VMID = java.util.UUID.randomUUID().toString();

	private final ICommandManager m_next;
	private final Map<String, Command> m_commands = new HashMap<String, Command>();

	public ServiceCommands(ICommandManager next)
	{
		m_next = next;
		add(new Command("lookupprincipalbyid", "id", "type") {
			Object run(IContext context, ICommandBean bean)
			{
				return principalView(DirSystem.get().lookupByID((String) bean.getProperty("id"), (Integer) bean.getProperty("type")));
			}
		});
		add(new Command("getaccess", "node", "user") {
			/** All rights for the owner, else read as the thing's read list allows (see BizPolicyManager). */
			Object run(IContext context, ICommandBean bean) throws PortalException
			{
				Thing thing = ThingStore.get().getThing(bean.getProperty("node"));
				Object user = bean.getProperty("user");
				if (thing == null || user == null || DirSystem.get().lookupByID(user.toString(), IDirPrincipal.TYPE_USER) == null) {
					return 0;
				}
				if (user instanceof ThingID && Integer.valueOf(((ThingID) user).getIntID()).equals(thing.getOwnerID())) {
					return ALL;
				}
				IContext asUser = ContextProvider.get().acquireContext(user.toString());
				return new BizPolicyManager().canUser(asUser, thing.getID(), "read", null) ? READ : 0;
			}
		});
		add(new Command("lookupalias", ALIAS_ARGUMENTS) {
			Object run(IContext context, ICommandBean bean)
			{
				String key = (String) bean.getProperty("aliasOrType");
				ThingID id = key == null ? null : ThingStore.get().lookup(key);
				if (id == null) {
					return null;
				}
				AliasValue alias = new AliasValue();
				alias.setValue(key);
				alias.setTargetID(id.toString());
				alias.setUri(id.toString());
				return alias;
			}
		});
		add(new Command("listchildren", "in", "type", "recur", "deep", "predicate", "uri", "skip", "imageType", "dir", "first", "safe") {
			Object run(IContext context, ICommandBean bean)
			{
				Thing folder = ThingStore.get().getThing(bean.getProperty("uri"));
				ChildrenView children = new ChildrenView();
				if (folder != null) {
					for (ThingID childID : folder.getChildren()) {
						children.add(thingView(childID));
					}
				}
				return children;
			}
		});
		add("getvmid", (context, bean) -> VMID);
		add("view", (context, bean) -> {
			IDirPrincipal principal = (IDirPrincipal) DirSystem.get().lookup(uri(bean, "uri"));
			return principal != null ? principalView(principal) : thingView(bean.getProperty("uri"));
		}, "uri");
		add("authenticateuser", (context, bean) -> principalView(DirSystem.get().authenticate((String) bean.getProperty("user"),
				(String) bean.getProperty("password"))), "password", "user");
		add("lookupprincipalbydn", (context, bean) -> {
			String dn = (String) bean.getProperty("dn");
			DirPrincipal principal = DirSystem.get().lookupByID(dn, (Integer) bean.getProperty("type"));
			return principal != null && principal.getDN().equalsIgnoreCase(dn) ? principalView(principal) : null;
		}, "dn", "type");
		add("searchdirectory", (context, bean) -> {
			ChildrenView found = new ChildrenView();
			if (bean.getProperty("uri") instanceof IThingID) {
				for (IDirPrincipal principal : DirSystem.get().search((IThingID) bean.getProperty("uri"), 0, (String) bean.getProperty("query"))) {
					if (bean.getProperty("type").equals(principal.getType())) {
						found.add(principalView(principal));
					}
				}
			}
			return found;
		}, "uri", "query", "type");
		add("listroles", (context, bean) -> new ThingIDList(ThingStore.get().getThing(ThingStore.get().lookup("role.provider.roles")).getChildren()));
		add("listdirectoryservices", (context, bean) -> DirSystem.get().getDirectoryServices());
		add("getallattributes", (context, bean) -> attributes(bean), "principal");
		add("getattributes", (context, bean) -> attributes(bean), "provider", "principal");
		add("getattribute", (context, bean) -> attributes(bean).get(bean.getProperty("name")), "name", "provider", "principal");
		add("gettypedattributes", (context, bean) -> {
			Map<String, Object> typed = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> attribute : attributes(bean).entrySet()) {
				typed.put(attribute.getKey(), typed(attribute.getKey(), attribute.getValue()));
			}
			return typed;
		}, "provider", "principal");
		add("gettypedattribute", (context, bean) -> typed((String) bean.getProperty("name"), attributes(bean).get(bean.getProperty("name"))),
				"name", "provider", "principal");
		add("getmembers", (context, bean) -> views(principal(bean).getMembers(), -1), "principal");
		add("getgroupmembership", (context, bean) -> views(DirSystem.get().getMemberships(principal(bean)), IDirPrincipal.TYPE_GROUP), "principal");
		add("getrolemembership", (context, bean) -> views(DirSystem.get().getMemberships(principal(bean)), IDirPrincipal.TYPE_ROLE), "principal");
		add("createalias", (context, bean) -> {
			IURI target = PortalSystem.getPortalSystem().acquireURI(String.valueOf(bean.getProperty("value")));
			if (!(target instanceof ThingID)) {
				throw new PortalException(BizPolicy.class, "POP.002.0001", new Object[] {bean.getProperty("value")});
			}
			ThingStore.get().alias((String) bean.getProperty("alias"), (ThingID) target, (Boolean) bean.getProperty("overwrite"));
			return null;
		}, ALIAS_ARGUMENTS);
		add("removealias", (context, bean) -> {
			ThingStore.get().removeAlias((String) bean.getProperty("aliasOrType"));
			return null;
		}, ALIAS_ARGUMENTS);
		add("listaliases2", (context, bean) -> ThingStore.get().aliases((ThingID) bean.getProperty("uri")), "uri");
		add("delete", (context, bean) -> {
			new BizPolicyManager().delete(context, (IThingID) bean.getProperty("uri"));
			return null;
		}, "uri");
	}

	/** The view of a principal: its attributes with its user ID ("name"), DN, display name and email; null for none. */
	static View principalView(IDirPrincipal principal)
	{
		if (principal == null) {
			return null;
		}
		Map<String, Object> properties = new LinkedHashMap<String, Object>(principal.getAttributes());
		properties.put("name", principal.getUID());
		properties.put("dn", principal.getDN());
		properties.put("displayName", principal.getName());
		if (principal.getEmail() != null) {
			properties.put("email", principal.getEmail());
		}
		return new View(principal.getThingID(), properties);
	}

	/** The view of a thing: its properties with its name and type; null for none. */
	static View thingView(Object id)
	{
		Thing thing = ThingStore.get().getThing(id);
		if (thing == null) {
			return null;
		}
		Map<String, Object> properties = new LinkedHashMap<String, Object>(thing.getProperties());
		properties.put("name", thing.getName());
		properties.put("xtype", thing.getXType());
		return new View(thing.getID(), properties);
	}

	/** The views of the principals of the type (-1: all). */
	static ChildrenView views(List<IDirPrincipal> principals, int type)
	{
		ChildrenView views = new ChildrenView();
		for (IDirPrincipal principal : principals) {
			if (type < 0 || principal.getType() == type) {
				views.add(principalView(principal));
			}
		}
		return views;
	}

	/** The URI argument; null if it names nothing (InProcHelper then hands on the client's own URI). */
	static IURI uri(ICommandBean bean, String name)
	{
		return bean.getProperty(name) instanceof IURI ? (IURI) bean.getProperty(name) : null;
	}

	/** The principal of the "principal" argument. */
	static IDirPrincipal principal(ICommandBean bean) throws PortalException
	{
		IDirPrincipal principal = (IDirPrincipal) DirSystem.get().lookup(uri(bean, "principal"));
		if (principal == null) {
			throw new PortalException(BizPolicy.class, "POP.002.0001", new Object[] {bean.getProperty("principal")});
		}
		return principal;
	}

	/** The attributes of the principal (all its attribute providers keep theirs with the principal). */
	static Map<String, Object> attributes(ICommandBean bean) throws PortalException
	{
		return principalView(principal(bean)).getProperties();
	}

	static TypedAttribute typed(String name, Object value)
	{
		if (value == null) {
			return null;
		}
		TypedAttribute attribute = new TypedAttribute();
		attribute.setName(name);
		attribute.setDisplayName(name);
		attribute.setDataType(value.getClass().getSimpleName());
		attribute.setValue(value);
		return attribute;
	}

	private void add(Command command)
	{
		m_commands.put(command.m_name.toLowerCase(), command);
	}

	private void add(String name, Body body, String... arguments)
	{
		add(new Command(name, arguments) {
			Object run(IContext context, ICommandBean bean) throws PortalException
			{
				return body.run(context, bean);
			}
		});
	}

	/** What a command does. */
	interface Body
	{
		Object run(IContext context, ICommandBean bean) throws PortalException;
	}

	@Override
	public Object getCommand(IContext context, String name) throws PortalException
	{
		Command command = name == null ? null : m_commands.get(name.toLowerCase());
		return command != null ? command : m_next.getCommand(context, name);
	}

	/** A command: its argument names, in order, and what it does. */
	public abstract static class Command
	{
		final String m_name;
		final String[] m_arguments;

		Command(String name, String... arguments)
		{
			m_name = name;
			m_arguments = arguments;
		}

		public ICommandBean createBean(IContext context, Map<String, Object> arguments)
		{
			return new CommandBean(m_arguments, arguments);
		}

		public Object handle(IContext context, ICommandBean bean) throws PortalException
		{
			return run(context, bean);
		}

		abstract Object run(IContext context, ICommandBean bean) throws PortalException;
	}

	/** The arguments of one call. */
	public static class CommandBean implements ICommandBean
	{
		private final String[] m_names;
		private final Map<String, Object> m_values;

		CommandBean(String[] names, Map<String, Object> values)
		{
			m_names = names;
			m_values = new HashMap<String, Object>(values);
		}

		public PropertyDescriptor[] getPropertyDescriptors()
		{
			PropertyDescriptor[] descriptors = new PropertyDescriptor[m_names.length];
			try {
				for (int i = 0; i < m_names.length; i++) {
					descriptors[i] = new PropertyDescriptor(m_names[i], null, null);
				}
			}
			catch (IntrospectionException e) {
				throw new IllegalStateException(e);
			}
			return descriptors;
		}

		public Object getProperty(String name)
		{
			return m_values.get(name);
		}
	}

	/** A principal or thing as a view: its thing ID and its properties. */
	public static class View extends ListView.View
	{
		private final Map<String, Object> m_properties;

		View(IURI uri, Map<String, Object> properties)
		{
			super(uri);
			m_properties = properties;
		}

		public Map<String, Object> getProperties()
		{
			return m_properties;
		}
	}

	/** The views of a folder's children with the paging cookie they were listed with. */
	public static class ChildrenView extends ArrayList<IView> implements IListView<IView>
	{
		private static final long serialVersionUID = 1L;

		private final BasePagingCookie m_cookie = new BasePagingCookie();

		public BasePagingCookie getCookie()
		{
			return m_cookie;
		}
	}
}
