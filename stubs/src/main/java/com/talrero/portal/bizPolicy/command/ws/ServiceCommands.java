/* Stand-in for the portal server's web-service commands (the operations its directory, access, alias and folder services run in process, the host the code runs inside): in memory, called members only. */
package com.talrero.portal.bizPolicy.command.ws;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.impl.BizPolicyManager;
import com.talrero.portal.bizPolicy.impl.ContextProvider;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.cache.impl.AliasValue;
import com.talrero.portal.service.dir.impl.DirPrincipal;
import com.talrero.portal.service.dir.impl.DirSystem;
import com.talrero.portal.service.meta2.thing.impl.Thing;
import com.talrero.portal.service.meta2.thing.impl.ThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingStore;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.service.view.impl.BasePagingCookie;
import com.talrero.portal.system.IURI;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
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

	private final ICommandManager m_next;
	private final Map<String, Command> m_commands = new HashMap<String, Command>();

	public ServiceCommands(ICommandManager next)
	{
		m_next = next;
		add(new Command("lookupprincipalbyid", "id", "type") {
			Object run(IContext context, ICommandBean bean)
			{
				DirPrincipal principal = DirSystem.get().lookupByID((String) bean.getProperty("id"), (Integer) bean.getProperty("type"));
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
		add(new Command("lookupalias", "aliasOrType", "type", "alias", "overwrite", "value") {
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
						Thing child = ThingStore.get().getThing(childID);
						Map<String, Object> properties = new LinkedHashMap<String, Object>(child.getProperties());
						properties.put("name", child.getName());
						properties.put("xtype", child.getXType());
						children.add(new View(childID, properties));
					}
				}
				return children;
			}
		});
	}

	private void add(Command command)
	{
		m_commands.put(command.m_name.toLowerCase(), command);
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
	public static class View implements IView
	{
		private final IURI m_uri;
		private final Map<String, Object> m_properties;

		View(IURI uri, Map<String, Object> properties)
		{
			m_uri = uri;
			m_properties = properties;
		}

		public IURI getURI()
		{
			return m_uri;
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
