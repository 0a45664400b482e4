package com.talrero.caf.faces.data;

/**
 * ITableContentProvider
 * 
 */
public interface ITableContentProvider extends IContentProvider {

	/**
	 * Gets a value indicating whether there is row data available at the
	 * currently required row index. Returns false if rowIndex is either less
	 * than the first available row, or greater than the last available row, or
	 * is actually Integer.MIN_VALUE or Integer.MAX_VALUE.
	 * 
	 * @return boolean
	 */
	public boolean isRowAvailable();

	/**
	 * Gets the number of rows of data in the underlying model, if that number
	 * can be calculated, or -1 if the number of rows cannot be calculated.
	 * 
	 * @return The number of rows in the underlying data, or -1 if it cannot be
	 *         calculated
	 */
	public int getRowCount();

	/**
	 * Returns the row number of the current row, or -1 if there is no current
	 * row.
	 * 
	 * @return int
	 */
	public int getRowIndex();

	/**
	 * Sets the row number of the current row, initially -1 if not set or if set
	 * to be a negative number.
	 * 
	 * @param rowIndex
	 *            the row number of the current row
	 */
	public void setRowIndex(int rowIndex);

	/**
	 * Returns the variable name to use when placing the object for the row onto
	 * the requestMap for processing by components.
	 * 
	 * @return String
	 */
	public String getRowVariable();

	/**
	 * Sets the variable name under which the value of each element of your data
	 * model will be exposed when rendering this table.
	 * 
	 * @param rowVariable
	 *            String
	 */
	public void setRowVariable(String rowVariable);

	/**
	 * Returns the object that is located at the current row number of this data
	 * model.
	 * 
	 * @return Object
	 */
	public Object getCurrentRow();
}
