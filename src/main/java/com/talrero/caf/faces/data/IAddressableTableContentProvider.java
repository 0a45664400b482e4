package com.talrero.caf.faces.data;

/**
 * interface implemented and supported by content providers that can be
 * addressed by an ID.
 */
public interface IAddressableTableContentProvider extends ITableContentProvider {
	/**
	 * returns whether the rows of this provider can be addressed by an ID.
	 */
	public boolean isAddressable();

	/**
	 * returns the identifier of the current row of the table content provider.
	 */
	public String getRowId();

	/**
	 * sets the current row based on the row identifier retrieved from the client.
     *
     * @param rowId the row identifier sent back from the client
	 */
	public void setRowById(String rowId);

}
