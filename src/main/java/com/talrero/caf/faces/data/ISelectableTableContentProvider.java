package com.talrero.caf.faces.data;

import java.util.Collection;

/**
 * ISelectableTableContentProvider
 *
 * 
 */
public interface ISelectableTableContentProvider extends IAddressableTableContentProvider {

	/**
	 * Returns true if the current row is selected.
	 * 
	 * @return boolean
	 */
	public boolean isRowSelected();

	/**
	 * Sets the current row selected or not.
	 * 
	 * @param selected
	 *            boolean
	 */
	public void setRowSelected(final boolean selected);

	/**
	 * Returns the current number of selected ids.
	 */
	public int getRowSelectedCount();

	/**
	 * Gets the ids of the rows that have been selected
	 * 
	 * @return The ids of the rows that have been selected
	 * @see #setRowSelectedIds(Collection)
	 */
	public abstract Collection getRowSelectedIds();

	/**
	 * Sets the ids of the rows that have been selected
	 * 
	 * @param rowSelectedIds
	 *            The ids of the rows that have been selected
	 * @see #getRowSelectedIds()
	 */
	public abstract void setRowSelectedIds(final Collection rowSelectedIds);

	/**
	 * @see com.talrero.caf.faces.component.UIDataTable#getUseUnselectedModel()
	 */
	public boolean getUseUnselectedModel();

	/**
	 * Gets the ids of the rows that have been unselected
	 * 
	 * @return The ids of the rows that have been unselected
	 * @see #setRowUnselectedIds(Collection)
	 */
	public Collection getRowUnselectedIds();

	/**
	 * Sets the ids of the rows that have been unselected
	 * 
	 * @param rowUnselectedIds
	 *            The ids of the rows that have been unselected
	 * @see #getRowUnselectedIds()
	 */
	public void setRowUnselectedIds(Collection rowUnselectedIds);

}
