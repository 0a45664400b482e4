package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.data.ITableContentProvider;

/**
 * Scalar table data provider -
 * - adapts a scalar object to ITableContentProvider as a single-row table
 */
public class ScalarTableContentProvider extends ELPropertyContentProvider implements ITableContentProvider {
    
	private static final long serialVersionUID = -1241214277270186609L;
	
	/**
	 * -1 means no row is selected. Only index 0 is an available row.
	 */
	protected int m_index = -1;
    protected String m_var = null;

    /**
     * Creates a scalar table data provider
     * @param scalar object
     */
    public ScalarTableContentProvider(Object scalar) {
        super(scalar);
    }

    /**
     * The count is always 1, even when the wrapped object is null.
     */
    public int getRowCount() {
        return 1;
    }

    public int getRowIndex() {
        return m_index;
    }

    public void setRowIndex(int rowIndex) {
        m_index = rowIndex;
    }

    public boolean isRowAvailable() {
        return m_index == 0;
    }

    public String getRowVariable() {
        return m_var;
    }

    public void setRowVariable(String var) {
        m_var = var;
    }

    public Object getCurrentRow() {
        return getObject();
    }

}
