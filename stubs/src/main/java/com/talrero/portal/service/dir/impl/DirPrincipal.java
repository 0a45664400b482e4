/* Stand-in for the portal server's DirPrincipal (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.dir.impl;

import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.Thing;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.impl.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DirPrincipal implements IDirPrincipal
{
	private final String m_uid;
	private final String m_dn;
	private final String m_name;
	private final String m_email;
	private final int m_type;
	private final Thing m_thing;
	private final IThingID m_serviceID;
	private final Map<String, Object> m_attributes = new LinkedHashMap<String, Object>();
	private final List<IDirPrincipal> m_members = new ArrayList<IDirPrincipal>();

	DirPrincipal(String uid, String dn, String name, String email, int type, Thing thing, IThingID serviceID)
	{
		m_uid = uid;
		m_dn = dn;
		m_name = name;
		m_email = email;
		m_type = type;
		m_thing = thing;
		m_serviceID = serviceID;
		thing.setDirectoryURI(new URI(dn));
	}

	@Override
	public String getDN()
	{
		return m_dn;
	}

	@Override
	public String getUID()
	{
		return m_uid;
	}

	@Override
	public String getName()
	{
		return m_name;
	}

	@Override
	public String getEmail()
	{
		return m_email;
	}

	@Override
	public int getType()
	{
		return m_type;
	}

	@Override
	public IURI getDirectoryURI()
	{
		return m_thing.getDirectoryURI();
	}

	@Override
	public IThingID getThingID()
	{
		return m_thing.getID();
	}

	@Override
	public IThingID getDirectoryServiceThingID()
	{
		return m_serviceID;
	}

	@Override
	public Map<String, Object> getAttributes()
	{
		return m_attributes;
	}

	@Override
	public List<IDirPrincipal> getMembers()
	{
		return m_members;
	}

	@Override
	public String toString()
	{
		return m_dn;
	}
}
