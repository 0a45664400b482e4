/*
 * Adds applying or cancelling of pending changes to an updateable content provider.
 */
package com.talrero.caf.faces.data;

public interface ITransactionalContentProvider extends IUpdateableContentProvider {

	public void applyChanges() throws ContentProviderException;

	public void cancelChanges() throws ContentProviderException;
	
}
