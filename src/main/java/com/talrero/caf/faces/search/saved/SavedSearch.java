/*
 * Holds one saved search and doubles as a JSF SelectItem whose value is the ID and whose label is
 * the display name. populateFromStateMap reads the same four keys that toString writes. The
 * provider parses each stored entry with ListTools.stringToMap and passes the result here. A
 * search without an ID reports itself as neither deletable nor updateable.
 */
package com.talrero.caf.faces.search.saved;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

/**
 * Holder for a saved search.  Contains the search name, description, and
 * query state string, as well as methods to populate itself from a state
 * map and to render itself as a String.
 */
public class SavedSearch extends SelectItem implements ISavedSearch, Cloneable, Serializable
{
	private static final long	serialVersionUID	= -3122469547729574907L;

	/**
	 * Set to the display name by the provider when the search is saved.
	 */
	protected String			fID						= null;
	protected String			fDisplayName					= null;
	protected String			fDescription			= null;
	protected String			fQueryStateString		= null;
	/**
	 * Defaults to true, but isDeletable still returns false while the ID is empty.
	 */
	protected boolean			fDeletable				= true;
	protected boolean			fUpdateable				= true;
	protected boolean			fPublic					= false;

	public SavedSearch()
	{
	}

	public SavedSearch(final Map<String, String> stateMap)
	{
		populateFromStateMap(stateMap);
	}

	public void populateFromStateMap(final Map<String, String> stateMap)
	{
		fID = stateMap.get("ID");
		// The displayName entry must be present, or the trim call throws a NullPointerException.
		fDisplayName = stateMap.get("displayName").trim();
		fDescription = stateMap.get("description");
		fQueryStateString = stateMap.get("queryState");
	}

	public String getID()
	{
		return fID;
	}

	public void setID(final String id)
	{
		fID = id;
	}

	public String getDisplayName()
	{
		return this.fDisplayName;
	}

	public void setDisplayName(final String displayName)
	{
		StringTools.checkValueForControlCharacters(null, displayName);
		// Trimmed, so " Q3 " is stored as "Q3", and that value later becomes the ID on save.
		this.fDisplayName = displayName.trim();
	}
	
	public String getDescription()
	{
		return this.fDescription;
	}

	public void setDescription(final String description)
	{
		this.fDescription = description;
	}
	
	public String getQueryStateString()
	{
		return this.fQueryStateString;
	}

	public void setQueryStateString(final String queryStateString)
	{
		this.fQueryStateString = queryStateString;
	}
	
	public boolean isDeletable()
	{
		// A freshly created search has a null ID, so it stays non-deletable until saveSearch
		// assigns one.
		if (StringTools.isEmpty(getID()))
		{
			return false;
		}
		return fDeletable;
	}
	
	public void setDeletable(final boolean deletable)
	{
		this.fDeletable = deletable;
	}
	
	public boolean isUpdateable()
	{
		if (StringTools.isEmpty(getID()))
		{
			return false;
		}
		return fUpdateable;
	}
	
	public boolean isPublic()
	{
		return fPublic;
	}
	
	public void setPublic(final boolean _public)
	{
		this.fPublic = _public;
	}
	
	public void setUpdateable(final boolean updateable)
	{
		this.fUpdateable = updateable;
	}
	
	@Override
    public String toString()
	{
		// The deletable, updateable and public flags are not written. A search reloaded from this
		// string therefore gets their default values.
		final Map<String, String> stateMap = new HashMap<String, String>();
		stateMap.put("ID", getID());
		stateMap.put("displayName", getDisplayName());
		stateMap.put("description", getDescription());
		stateMap.put("queryState", getQueryStateString());
		return ListTools.mapToString(stateMap);
	}
	
	public ISavedSearch cloneSavedSearch()
	{
		try {
			// Object.clone makes a shallow copy. The fields declared here are Strings and
			// booleans, so the copy and the original can be changed independently.
			return (ISavedSearch) clone();
		}
		catch (final CloneNotSupportedException e)
		{
			// Requires a current FacesContext to log.
			FacesContext.getCurrentInstance().getExternalContext().log(
					"Failed to Clone Saved Search", e);
			return null;
		}
	}

	/**
	 * The SelectItem getters are overridden so JSF reads the live ID and name rather than
	 * SelectItem's own stored values.
	 */
	public Object getValue()
	{
		return getID();
	}

	public String getLabel()
	{
		return getDisplayName();
	}

	public boolean isDisabled()
	{
		return false;
	}

	public String getStyle()
	{
		return null;
	}

	public String getIcon()
	{
		return null;
	}

	public boolean isEscape()
	{
		return true;
	}
}
