package com.talrero.caf.faces.data;

/**
 * ISortableTableContentProvider
 *
 * 
 */
public interface ISortableTableContentProvider extends ITableContentProvider {

	/**
	 * Returns an object that provides information about the sorting on this table.
	 * Returns null if the table is not sortable.
	 */
	public ISortInfo getSort();

	/**
	 * Sets the sort on this table using the sort object passed in.
	 * A null parameter clears the sort (setting the table unsorted).
	 */
	public void setSort(ISortInfo sort);

}
