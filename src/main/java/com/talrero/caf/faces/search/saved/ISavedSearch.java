/*
 * Contract for one saved search: an ID, a display name, a description and the query's state
 * string, plus flags for deletion, update and public visibility. It is also usable as a select
 * item.
 */
package com.talrero.caf.faces.search.saved;

import com.talrero.caf.faces.data.ISelectItemProvider;

public interface ISavedSearch extends ISelectItemProvider
{
	public String getID();

	public void setID(String id);

	public String getDisplayName();
	
	public void setDisplayName(String displayName);

	@Override
	public String getDescription();

	public void setDescription(String description);
	
	public String getQueryStateString();

	public void setQueryStateString(String queryStateString);
	
	public ISavedSearch cloneSavedSearch();
	
	public boolean isDeletable();
	
	public boolean isUpdateable();
	
	public void setPublic(boolean isPublic);
	
	public boolean isPublic();
}
