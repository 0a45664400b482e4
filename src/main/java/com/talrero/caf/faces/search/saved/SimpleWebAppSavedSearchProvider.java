/*
 * Stores saved searches in web-application storage, one node per user. The node's key is built
 * from the remote user name, and the node is fetched on the first read or write. It is held in a
 * transient field, so it is looked up again after deserialization. Reads return the string kept
 * under "saved.searches", and writes store the whole current map rendered by
 * ListTools.mapToString. Any exception is logged: a read then yields an empty string and a write
 * is skipped.
 */
package com.talrero.caf.faces.search.saved;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.faces.persist.WebApplicationStorage;
import com.talrero.caf.faces.search.query.ISearchQueryFactory;
import com.talrero.caf.faces.util.LogUtils;

import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;

/**
 * Simple Web Application Saved Search Provider for storing and retrieving
 * saved searches.
 *
 */
public class SimpleWebAppSavedSearchProvider extends BaseSavedSearchProvider
{
	private static final long	serialVersionUID	= -5195452179518792335L;
	
	private static final String SAVED_SEARCHES_STRING = "saved.searches";
	
	private transient WebApplicationStorage storage = null;
			
	public SimpleWebAppSavedSearchProvider(ISearchQueryFactory searchQueryFactory)
	{
		super(searchQueryFactory);
	}

	protected String getSavedSearchesString()
	{
		try
		{
			if (storage == null)
			{
				initStorage();
			}
			return storage.get(SAVED_SEARCHES_STRING);
		}
		catch (Exception e)
		{
			LogUtils.log(e);
			// An empty result makes the base class start with an empty map.
			return "";
		}
	}

	protected void persistSavedSearchesString()
	{
		// Rendered before storage is touched. Calling getSavedSearchesMap here loads the map first
		// if it was never loaded.
		final String savedSearchesString = ListTools.mapToString(getSavedSearchesMap());
		try
		{
			if (storage == null)
			{
				initStorage();
			}
			storage.put(SAVED_SEARCHES_STRING, savedSearchesString);
		}
		catch (Exception e)
		{
			LogUtils.log(e);
		}
	}

	private void initStorage() throws Exception
	{
		final String key = getStorageKey();
		final WebApplicationStorage root = WebApplicationStorage.getRoot(getServletContext());
		this.storage = root.getStorage(key);
	}
	
	protected static String getStorageKey()
	{
		// For example, remote user "admin" gives "admin.saved-searches". Without a FacesContext or
		// a logged-in user, every caller shares ".saved-searches".
		String key = ".saved-searches";
		final FacesContext facesContext = FacesContext.getCurrentInstance();
		if (facesContext != null)
		{
			final String remoteUser = facesContext.getExternalContext().getRemoteUser();
			if (remoteUser != null)
			{
				key = facesContext.getExternalContext().getRemoteUser() + key;
			}
		}
		return key;
	}
	
	protected static ServletContext getServletContext()
	{
		FacesContext facesContext = FacesContext.getCurrentInstance();
		// Returns null when the external context is not a ServletContext.
		Object context = facesContext.getExternalContext().getContext();
		if (context instanceof ServletContext)
			return (ServletContext)context;
		else
			return null;
	}
}
