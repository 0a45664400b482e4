package com.talrero.caf.faces.search.saved;

import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * View of a saved search stored in the portal: its name and description.
 */
public class SavedSearchView
{
	private final IThingID m_thingID;

	public SavedSearchView(IThingID thingID)
	{
		m_thingID = thingID;
	}

	protected IThing getThing()
	{
		// No IThing is held here; each getter asks the ID for it again.
		return m_thingID.getThing();
	}

	public String getName()
	{
		return getThing().getName();
	}

	public String getDescription()
	{
		return getThing().getDescription();
	}
}
