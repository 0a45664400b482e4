package com.talrero.caf.faces.data;

/**
 * Contract for content that caches data and can be told to reload it.
 */
public interface IRefreshable {

	/**
	 * This method allows the content provider to update content that is cached. The method will be
	 * called in cases such as when a new view is being displayed.
	 */
	public void refresh() throws ContentProviderException;	
	
	/**
	 * Returns true if this content can be automatically refreshed.
	 */
	public boolean supportsAutoRefresh();
	
	public void setAutoRefresh(boolean autoRefresh) throws ContentProviderException;
	
	/**
	 * Reports whether auto refresh was turned on through setAutoRefresh.
	 */
	public boolean isAutoRefresh();

	/**
	 * getNeedRefresh returns true if the content provider feels that the data they are holding may
	 * be stale and should be refreshed.
	 */
	public boolean getNeedRefresh();

	/**
	 * setNeedRefresh marks the content as needing a refresh or not. This is done when the content
	 * is known to have been changed since its last recache.
	 */
	public void setNeedRefresh(boolean needRefresh);
	
}
