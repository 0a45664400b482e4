package com.talrero.caf.faces.data;

/**
 * Table provider that allows editing, adding and deleting rows by address.
 */
public interface IUpdateableTableContentProvider extends IAddressableTableContentProvider, IUpdateableContentProvider{

	/**
	 * Gets whether this content provider can accept a request to add a new row
	 */
	public boolean getCanTemplateRow();

	/**
	 * Sets whether this content provider can accept a request to add a new row
	 */
	public void setCanTemplateRow(boolean canTemplateRow);

	/**
	 * Gets whether this current row is the template row, meaning a row
	 * containing traits of a row added to the model.
	 */
	public boolean isTemplateRow();

	/**
	 * Adds a new row to this model, using a template row. Calling this method
	 * marks the model as having a new row. The rowIndex is changed to indicate
	 * the new row. The <code>setValue()</code> method can then be used to edit
	 * properties of the row.
	 */
	public void setTemplateRow();

	/**
	 * This is the named object under which the value of the current row is
	 * exposed when rendering data.
	 * 
	 * @param currentRow
	 *            Object
	 */
	public void setCurrentRow(Object currentRow);

	/**
	 * Creates a new row instance, and sets it to be the current row. The actual
	 * commitment of the new row to the underlying database will occur when
	 * {@link IUpdateableContentProvider#setValue(Object, Object)} is invoked to
	 * override default row values.
	 * 
	 * @throws ContentProviderException
	 */
	public void createRow() throws ContentProviderException;

	/**
	 * Deletes the current existing row in the underlying data model. The actual
	 * delete does not occur until the
	 * {@link ITransactionalContentProvider#applyChanges()} method
	 * is invoked.
	 * 
	 * @throws ContentProviderException
	 */
	public void deleteRow() throws ContentProviderException;
}
