package com.talrero.caf.faces.data;

/**
 * Paging variant of a table provider; the page start index shifts which underlying rows the
 * current row index reaches.
 */
public interface IPageableTableContentProvider extends ITableContentProvider {

	/**
	 * Sets the row number that will be the first in the generated page. Calling
	 * this method invalidates the current row count.
	 * 
	 * @param pageRowIndex
	 *            the row number that will be the first in the generated page
	 */
	public void setPageRowIndex(int pageRowIndex);

	/**
	 * Returns the row number that will be the first in the generated page.
	 * 
	 * @return the row number that is first in the generated page
	 */
	public int getPageRowIndex();

}
