/*
 * Reports whether rows can be reordered and moves one to a new index.
 */
package com.talrero.caf.faces.data;

public interface IReorderableTableContentProvider {

	public boolean isReorderable();
	
	public void moveTo(int newIndex) throws ContentProviderException;

}
