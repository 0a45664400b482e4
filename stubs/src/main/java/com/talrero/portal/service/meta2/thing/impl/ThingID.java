/* Stand-in for the portal server's ThingID (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.meta2.thing.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

/** The ID of a thing in the store; its string form is "thing." plus the number. */
public class ThingID implements IThingID, java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	public static final String PREFIX = "thing.";
	private final int m_id;

	public ThingID(int id)
	{
		m_id = id;
	}

	public int getIntID()
	{
		return m_id;
	}

	@Override
	public IThing getThing()
	{
		return ThingStore.get().getThing(m_id);
	}

	@Override
	public IMetaContext getMetaContext()
	{
		return ThingStore.get();
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof ThingID && ((ThingID) o).m_id == m_id;
	}

	@Override
	public int hashCode()
	{
		return m_id;
	}

	@Override
	public String toString()
	{
		return PREFIX + m_id;
	}
}
