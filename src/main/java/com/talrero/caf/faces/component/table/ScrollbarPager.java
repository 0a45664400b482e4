package com.talrero.caf.faces.component.table;

/**
 * A scrollbar column whose header is a {@link DataPager DataPager} and whose default width is 16px.
 */
public class ScrollbarPager extends BaseExtendedColumn
{

	private static final long serialVersionUID = 8193969243823714171L;
	public static final String TYPE = "com.talrero.caf.faces.table.ScrollbarPager";
 
	/**
	 * Constructs a new instance of this component.
	 */
	public ScrollbarPager()
	{
		// The renderer type is the same string as the component type.
		setRendererType( TYPE );

		// Assign a data pager to our header facet.
		setHeader( new DataPager() );
	}

	/**
	 * @see com.talrero.caf.faces.component.table.BaseExtendedColumn#isExportable()
	 */
	@Override
    public boolean isExportable()
	{
		// Unlike other columns, a scrollbar column is not exported unless exportable is set
		// explicitly.
		return (Boolean) getStateHelper().eval(BaseExtendedColumn.PropertyKeys.exportable, Boolean.FALSE);
	}
	
	/**
	 * @see com.talrero.caf.faces.component.table.BaseExtendedColumn#getWidth()
	 */
    @Override
	public String getWidth()
    {
        // A 16px default matches a scrollbar's width; a set or bound width still takes precedence.
        return (String) getStateHelper().eval(BaseExtendedColumn.PropertyKeys.width, "16px");
	}
	
	/**
	 * @return returns the data pager
	 */
	public DataPager getDataPager()
	{
		// Throws ClassCastException if the header facet has been replaced with something other
		// than a DataPager.
		return (DataPager)getHeader();
	}
}
