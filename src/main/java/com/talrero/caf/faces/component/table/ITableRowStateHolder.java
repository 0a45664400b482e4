package com.talrero.caf.faces.component.table;

import java.io.Serializable;

/**
 * This interface is put on UIComponents which will be used as table row
 * children and have state which is associated with the row.  This is important
 * when doing updates in a table since the components are reused and there is
 * state associated with the row that must be restored each time when updating
 * the model.
 */
public interface ITableRowStateHolder extends Serializable {
	/** returns the state associated with the current row.  Pair with calls to setTableRowState */
	public Object getTableRowState();
	/** restores the state associated with the current row.  Pair with calls to getTableRowState */
	public void setTableRowState(Object state);
}
