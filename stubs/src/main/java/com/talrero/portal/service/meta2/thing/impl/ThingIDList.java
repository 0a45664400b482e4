/* Stand-in for the portal server's ThingIDList (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.meta2.thing.impl;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import java.util.ArrayList;
import java.util.Collection;

public class ThingIDList extends ArrayList<IThingID> implements IThingIDList
{
	private static final long serialVersionUID = 1L;

	public ThingIDList()
	{
	}

	public ThingIDList(Collection<? extends IThingID> ids)
	{
		super(ids);
	}

	/** The IDs (as the portal client reads them). */
	public java.util.List<IThingID> getList()
	{
		return this;
	}

	@Override
	public IThingID getThingID(int index)
	{
		return get(index);
	}
}
