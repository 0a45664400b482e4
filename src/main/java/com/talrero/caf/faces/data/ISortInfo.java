package com.talrero.caf.faces.data;

/**
 * Describes a multi key sort: keys are held in order, each with its own direction.
 */
public interface ISortInfo {

	/**
	 * Returns the number of keys that are sorted on.
	 */
	public int size();

	/**
	 * Returns the index'th key that is sorted on.
	 */
	public Object getKey(int i);

	/**
	 * Returns true if the index'th key is sorted on ascending, false if its
	 * descending.
	 */
	public boolean isAscending(int i);

	/**
	 * Returns true if the key is sorted on ascending, false if its not
	 * sorted/descending.
	 */
	public boolean isAscending(Object key);

	/**
	 * Returns the ordinal position of the key if its being sorted on. Returns
	 * -1 if the key is not being sorted on.
	 */
	public int getOrdinal(Object key);

	/**
	 * Returns the ordinals for each of the values.
	 */
	public IContentProvider getOrdinals();

	/**
	 * Returns the ascendings (as Booleans) for each of the values.
	 */
	public IContentProvider getAscendings();

}
