/*
 * Declares extra operations a UIData can offer beyond the standard component: locating rows by id,
 * sort and filter info, a content provider, template rows, and pending row creates, moves, deletes
 * and updates held as id arrays. DataPager relies on setRowById and setFilter when the table it
 * pages implements this interface.
 */
package com.talrero.caf.faces.component.table;

import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.data.ITableContentProvider;

import java.io.Serializable;
import java.util.Collection;

/**
 * This interface provide additional information about UIData for extensibility.
 */
public interface IExtendedTable {
	public abstract ISortInfo getSortInfo(boolean forSubmittedValues);

	public abstract String getRowId();

	/**
	 * DataPager calls this and then reads getRowIndex, treating a negative index as no matching
	 * row, and restores the previous row index afterwards.
	 */
	public abstract void setRowById(String rowId);

	public abstract ITableContentProvider getContentProvider();

	public abstract boolean getCanTemplateRow();

	public abstract boolean isTemplateRow();

	public abstract void setTemplateRow();

	public abstract String[] getRowsToCreate();

	public abstract void setRowsToCreate(String[] rowsToCreate);

	public abstract RowMovement[] getRowsToMove();

	public abstract void setRowsToMove(RowMovement[] rowsToMove);

	public abstract String[] getRowsToDelete();

	public abstract void setRowsToDelete(String[] rowsToDelete);

	public String[] getRowsToUpdate();
	public void setRowsToUpdate(String[] rowsToUpdate);

	public Collection<String> convertOriginalToCreatedRowIds(final Collection<String> rowIds);

	public Collection<String> convertCreatedToOriginalRowIds(final Collection<String> rowIds);

	public abstract String getFilter();

	public abstract void setFilter(String filter);

	public void resetRowCaches();


	static public class RowMovement implements Serializable {
		private static final long serialVersionUID = 1L;

		public int index;
		public String id;
	}
}
