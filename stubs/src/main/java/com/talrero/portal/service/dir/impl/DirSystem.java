/* Stand-in for the portal server's DirSystem (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.dir.impl;

import com.talrero.portal.service.dir.IDirConfig;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.Thing;
import com.talrero.portal.service.meta2.thing.impl.ThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingStore;
import com.talrero.portal.system.IURI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The directory system: its directory services and their principals, found by thing ID,
 * directory URI (DN) or user ID, and the users' passwords.
 */
public class DirSystem implements IDirSystem
{
	private static final DirSystem INSTANCE = new DirSystem();
	private final Map<IThingID, DirService> m_services = new LinkedHashMap<IThingID, DirService>();
	private final List<DirPrincipal> m_principals = new ArrayList<DirPrincipal>();
	private final Map<DirPrincipal, String> m_passwords = new HashMap<DirPrincipal, String>();

	public static DirSystem get()
	{
		return INSTANCE;
	}

	public synchronized IThingID addDirectoryService(ThingID folder, String name, boolean system)
	{
		Thing thing = ThingStore.get().create(folder, name, "directoryservice", system ? "system.directory.service" : null);
		m_services.put(thing.getID(), new DirService(system));
		return thing.getID();
	}

	/** Adds a principal to a directory service; a role is kept as a child of the roles folder instead. */
	public synchronized DirPrincipal addPrincipal(IThingID serviceID, ThingID folder, String uid, String name, String email, int type)
	{
		String dn = (type == IDirPrincipal.TYPE_USER ? "uid=" : "cn=") + uid + ","
				+ (type == IDirPrincipal.TYPE_USER ? "ou=people" : type == IDirPrincipal.TYPE_GROUP ? "ou=groups" : "ou=roles")
				+ ",o=" + (serviceID != null ? serviceID.getThing().getName() : "roles");
		Thing thing = ThingStore.get().create(folder, name, type == IDirPrincipal.TYPE_USER ? "user" : type == IDirPrincipal.TYPE_GROUP ? "group" : "role", null);
		DirPrincipal principal = new DirPrincipal(uid, dn, name, email, type, thing, serviceID);
		m_principals.add(principal);
		return principal;
	}

	public synchronized void setPassword(DirPrincipal user, String password)
	{
		m_passwords.put(user, password);
	}

	/** The user with the ID and password, null if the password is wrong. */
	public synchronized DirPrincipal authenticate(String uid, String password)
	{
		DirPrincipal user = lookupByID(uid, IDirPrincipal.TYPE_USER);
		return user != null && password != null && password.equals(m_passwords.get(user)) ? user : null;
	}

	@Override
	public synchronized IThingIDList getDirectoryServices()
	{
		return new ThingIDList(m_services.keySet());
	}

	@Override
	public synchronized IDirService getDirectoryServiceFromThingID(IThingID serviceID)
	{
		return m_services.get(serviceID);
	}

	@Override
	public synchronized Object lookup(IURI uri)
	{
		if (uri == null) {
			return null;
		}
		for (DirPrincipal p : m_principals) {
			if (uri.equals(p.getThingID()) || p.getDN().equalsIgnoreCase(uri.toString())) {
				return p;
			}
		}
		return null;
	}

	/** The principal with the user ID, DN or thing ID string; the type -1 takes any type. */
	public synchronized DirPrincipal lookupByID(String id, int type)
	{
		for (DirPrincipal p : m_principals) {
			if ((type < 0 || p.getType() == type) && (p.getUID().equalsIgnoreCase(id) || p.getDN().equalsIgnoreCase(id)
					|| p.getThingID().toString().equals(id))) {
				return p;
			}
		}
		return null;
	}

	/**
	 * The principals of one directory service of the search type (0 all, 1 users, 2 groups) whose ID,
	 * name or email matches the query ('*' is a wildcard; without one the query is a substring).
	 */
	public synchronized List<IDirPrincipal> search(IThingID serviceID, int searchType, String query)
	{
		String q = query == null ? "*" : query.trim().toLowerCase();
		if (q.isEmpty()) {
			q = "*";
		}
		if (q.indexOf('*') < 0) {
			q = "*" + q + "*";
		}
		Pattern pattern = Pattern.compile(("\\Q" + q + "\\E").replace("*", "\\E.*\\Q"));
		List<IDirPrincipal> result = new ArrayList<IDirPrincipal>();
		for (DirPrincipal p : m_principals) {
			if (!serviceID.equals(p.getDirectoryServiceThingID())) {
				continue;
			}
			if ((searchType == 1 && p.getType() != IDirPrincipal.TYPE_USER)
					|| (searchType == 2 && p.getType() != IDirPrincipal.TYPE_GROUP)) {
				continue;
			}
			if (pattern.matcher(p.getUID().toLowerCase()).matches() || pattern.matcher(p.getName().toLowerCase()).matches()
					|| (p.getEmail() != null && pattern.matcher(p.getEmail().toLowerCase()).matches())) {
				result.add(p);
			}
		}
		return result;
	}

	/** The groups and roles the principal is a member of. */
	public synchronized List<IDirPrincipal> getMemberships(IDirPrincipal principal)
	{
		List<IDirPrincipal> result = new ArrayList<IDirPrincipal>();
		for (DirPrincipal p : m_principals) {
			if (p.getMembers().contains(principal)) {
				result.add(p);
			}
		}
		return result;
	}

	static class DirService implements IDirService, IDirConfig
	{
		private final boolean m_system;
		private final Map<String, String> m_attributeMap = new HashMap<String, String>();

		DirService(boolean system)
		{
			m_system = system;
			m_attributeMap.put("email", "mail");
			m_attributeMap.put("name", "displayName");
		}

		@Override
		public boolean isSystemDirectory()
		{
			return m_system;
		}

		@Override
		public IDirConfig getDirConfig()
		{
			return this;
		}

		@Override
		public Map<String, String> getCommonUserAttributeMap()
		{
			return m_attributeMap;
		}

		@Override
		public Object getAttribute(IURI directoryURI, String attributeName)
		{
			IDirPrincipal p = (IDirPrincipal) INSTANCE.lookup(directoryURI);
			if (p == null) {
				return null;
			}
			if ("mail".equals(attributeName)) {
				return p.getEmail();
			}
			if ("displayName".equals(attributeName)) {
				return p.getName();
			}
			return p.getAttributes().get(attributeName);
		}
	}

	/** A page of a directory search. */
	public static class DirPrincipalList extends ArrayList<IDirPrincipal> implements IDirPrincipalList
	{
		private static final long serialVersionUID = 1L;

		public DirPrincipalList(List<IDirPrincipal> principals)
		{
			super(principals);
		}
	}
}
