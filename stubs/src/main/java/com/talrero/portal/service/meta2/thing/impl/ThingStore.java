/* Stand-in for the portal server's ThingStore (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.meta2.thing.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingIDService;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The portal's meta data store: every thing by number and by alias.
 */
public class ThingStore implements IMetaManager, IMetaContext, IThingIDService
{
	private static final ThingStore INSTANCE = new ThingStore();
	private final Map<Integer, Thing> m_things = new LinkedHashMap<Integer, Thing>();
	private final Map<String, Integer> m_aliases = new HashMap<String, Integer>();
	private int m_nextID = 1;

	public static ThingStore get()
	{
		return INSTANCE;
	}

	public synchronized Thing create(ThingID parentID, String name, String xtype, String alias)
	{
		Thing thing = new Thing(m_nextID++, name, xtype);
		m_things.put(thing.m_id, thing);
		if (alias != null) {
			m_aliases.put(alias, thing.m_id);
		}
		if (parentID != null) {
			thing.m_parent = getThing(parentID.getIntID());
			thing.m_parent.m_children.add(thing.getID());
		}
		return thing;
	}

	public synchronized Thing getThing(int id)
	{
		return m_things.get(id);
	}

	/** The thing with the ID; null if there is none or the ID is no ThingID. */
	public synchronized Thing getThing(Object id)
	{
		return id instanceof ThingID ? m_things.get(((ThingID) id).getIntID()) : null;
	}

	/** The thing named by an alias or by the string form of its ID, or null. */
	public synchronized ThingID lookup(String uri)
	{
		if (uri == null) {
			return null;
		}
		Integer id = m_aliases.get(uri);
		if (id == null && uri.startsWith(ThingID.PREFIX)) {
			try {
				id = Integer.valueOf(uri.substring(ThingID.PREFIX.length()));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return id != null && m_things.containsKey(id) ? new ThingID(id) : null;
	}

	/** Gives the thing the alias; an alias in use is kept unless overwrite is set. */
	public synchronized void alias(String alias, ThingID id, boolean overwrite)
	{
		if (overwrite || !m_aliases.containsKey(alias)) {
			m_aliases.put(alias, id.getIntID());
		}
	}

	public synchronized void removeAlias(String alias)
	{
		m_aliases.remove(alias);
	}

	/** The aliases of the thing. */
	public synchronized String[] aliases(ThingID id)
	{
		java.util.List<String> aliases = new java.util.ArrayList<String>();
		for (Map.Entry<String, Integer> e : m_aliases.entrySet()) {
			if (e.getValue() == id.getIntID()) {
				aliases.add(e.getKey());
			}
		}
		return aliases.toArray(new String[aliases.size()]);
	}

	public synchronized void delete(ThingID id)
	{
		Thing thing = m_things.remove(id.getIntID());
		if (thing != null && thing.m_parent != null) {
			thing.m_parent.m_children.remove(id);
		}
		m_aliases.values().remove(id.getIntID());
		for (Thing other : m_things.values()) {
			for (java.util.List<ThingID> related : other.m_related.values()) {
				related.remove(id);
			}
		}
	}

	@Override
	public IMetaContext getDefaultContext()
	{
		return this;
	}

	@Override
	public IThingIDService getThingIDService()
	{
		return this;
	}

	@Override
	public IThingIDList createThingIDList(int initialSize)
	{
		return new ThingIDList();
	}

	@Override
	public synchronized IURI convertToCurrentFormat(int id)
	{
		return m_things.containsKey(id) ? new ThingID(id) : null;
	}
}
