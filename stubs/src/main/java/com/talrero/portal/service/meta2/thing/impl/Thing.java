/* Stand-in for the portal server's Thing (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.meta2.thing.impl;

import com.talrero.portal.service.meta2.directory.IUser;
import com.talrero.portal.system.IURI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A thing kept in the portal's memory: a folder, a rule, a task type, a saved search, a principal...
 * Its children and related things (by relation name) are lists of IDs.
 */
public class Thing implements IUser
{
	final int m_id;
	String m_name;
	String m_description;
	String m_xtype;
	Integer m_ownerID;
	Thing m_parent;
	IURI m_directoryURI;
	final List<ThingID> m_children = new ArrayList<ThingID>();
	final Map<String, List<ThingID>> m_related = new HashMap<String, List<ThingID>>();
	final Map<String, Object> m_properties = new LinkedHashMap<String, Object>();

	Thing(int id, String name, String xtype)
	{
		m_id = id;
		m_name = name;
		m_xtype = xtype;
	}

	public ThingID getID()
	{
		return new ThingID(m_id);
	}

	@Override
	public String getName()
	{
		return m_name;
	}

	@Override
	public String getDescription()
	{
		return m_description;
	}

	public void setDescription(String description)
	{
		m_description = description;
	}

	public String getXType()
	{
		return m_xtype;
	}

	@Override
	public Integer getOwnerID()
	{
		return m_ownerID;
	}

	public void setOwnerID(Integer ownerID)
	{
		m_ownerID = ownerID;
	}

	public List<ThingID> getChildren()
	{
		return m_children;
	}

	/** The things related to this one under the relation name, created empty on first use. */
	public List<ThingID> getRelated(String relation)
	{
		List<ThingID> list = m_related.get(relation);
		if (list == null) {
			list = new ArrayList<ThingID>();
			m_related.put(relation, list);
		}
		return list;
	}

	public Map<String, Object> getProperties()
	{
		return m_properties;
	}

	@Override
	public Object getProperty(String name)
	{
		return m_properties.get(name);
	}

	/** Whether the thing's "acl.RIGHT" property (a collection of user IDs) is absent or names the user. */
	public boolean grants(String right, String userID)
	{
		Object acl = m_properties.get("acl." + right);
		return acl == null || ((Collection<?>) acl).stream().anyMatch(u -> userID.equalsIgnoreCase(String.valueOf(u)));
	}

	/** The query state of a saved search thing. */
	public String getSearchTerms()
	{
		return (String) m_properties.get("searchTerms");
	}

	/** Nothing here reads modification times. */
	@Override
	public void setModified()
	{
	}

	@Override
	public IURI getDirectoryURI()
	{
		return m_directoryURI;
	}

	public void setDirectoryURI(IURI directoryURI)
	{
		m_directoryURI = directoryURI;
	}
}
