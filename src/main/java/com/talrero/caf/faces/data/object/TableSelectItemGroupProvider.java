/*
 * Builds a cached list of select item providers by walking the rows of a table content provider
 * and reading named fields of each row into label, value, description, disabled, style and icon.
 * Lists and arrays are wrapped in a ListTableContentProvider, so they go through the same row
 * walk. The list is built on the first call to getSelectItemContentProviders and dropped only when
 * setTable receives a different table object; changing a field name afterwards does not rebuild
 * it. iterator() hands out the cached providers that are SelectItem instances, while the group's
 * own label, value and flags return fixed defaults.
 */
package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.bean.PageFlowScopeAdapter;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ISelectItemGroupProvider;
import com.talrero.caf.faces.data.ISelectItemProvider;
import com.talrero.caf.faces.data.ITableContentProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.faces.model.SelectItem;

/**
 * Select items from table content provider
 */
@SuppressWarnings("serial")
public class TableSelectItemGroupProvider extends PageFlowScopeAdapter implements Serializable, ISelectItemGroupProvider,Iterable<SelectItem>
{

	private static final long serialVersionUID = 2628598659699306738L;
	/**
	 * List of items, retrieved internally from ITableContentProvider
	 */
	protected List<ISelectItemProvider>  m_group;
	/**
	 * Table content provider
	 */
	protected ITableContentProvider m_table = null;
	/**
	 * List provider
	 */
	protected List<?> m_list = null;
	/**
	 * Array provider
	 */
	protected Object[] m_array = null;
	/**
	 * Label field name
	 */
	protected String m_labelFieldName = null;
	/**
	 * Value field name
	 */
	protected String m_valueFieldName = null;
	/**
	 * Description field name
	 */
	protected String m_descriptionFieldName = null;
	/**
	 * Disabled field name
	 */
	protected String m_disabledFieldName = null;
	/**
	 * Style field name
	 */
	protected String m_styleFieldName = null;
	/**
	 * Icon field name
	 */
	protected String m_iconFieldName = null;


    public TableSelectItemGroupProvider( ITableContentProvider  table, String labelFieldName, String valueFieldName,
			String descriptionFieldName, String disabledFieldName, String styleFieldName, String iconFieldName) 
    {
        m_table = table;
        m_labelFieldName = labelFieldName;
    	m_valueFieldName = valueFieldName;
    	m_descriptionFieldName = descriptionFieldName;
    	m_disabledFieldName = disabledFieldName;
    	m_styleFieldName = styleFieldName;
    	m_iconFieldName = iconFieldName;
	}
    
    /**
     * Leaves the table null, so getSelectItemContentProviders returns an empty list until
     * setTable, setList or setArray is called.
     */
    public TableSelectItemGroupProvider()
	{
	}
  
	public TableSelectItemGroupProvider( ITableContentProvider  table, String labelFieldName) 
	{
	    // A null value field name makes each item's value fall back to its label text.
	    this( table, labelFieldName, null);
	}

	public TableSelectItemGroupProvider( ITableContentProvider  table, String labelFieldName, String valueFieldName) 
	{
        this( table, labelFieldName, valueFieldName, null, null, null, null);
	}

	public TableSelectItemGroupProvider( List<?>  list, String labelFieldName) 
	{
	    this( list, labelFieldName, null);
	}

	public TableSelectItemGroupProvider( List<?>  list, String labelFieldName, String valueFieldName) 
	{
        // The table starts as null and setList then wraps the list, so both m_list and m_table end
        // up set.
        this( (ITableContentProvider)null, labelFieldName, valueFieldName, null, null, null, null);
        setList( list);
	}
	
	public TableSelectItemGroupProvider( Object[]  array, String labelFieldName) 
	{
	    this( array, labelFieldName, null);
	}

	public TableSelectItemGroupProvider( Object[]  array, String labelFieldName, String valueFieldName) 
	{
        // Same pattern as the list constructor: setArray stores the array and wraps it as the
        // table.
        this( (ITableContentProvider)null, labelFieldName, valueFieldName, null, null, null, null);
        setArray( array);
	}
	
	/**
	 * Returns the select item providers built from the rows of the table content provider.
	 * 
	 * The list is created on first access and cached until a different table is set.
	 * Without a table an empty list is returned.
	 * 
	 * @see com.talrero.caf.faces.data.ISelectItemGroupProvider#getSelectItemContentProviders()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Collection<ISelectItemProvider> getSelectItemContentProviders() 
	{
        // A non-null m_group is returned as is, even if the table's rows or the field names
        // changed since it was built.
        if( m_group == null) 
        {
            // The shared empty list is not cached, so a table set later is still read on the next
            // call.
            if( m_table == null)
            	return Collections.emptyList();
       	
            int rowCount = m_table.getRowCount();
            // A negative row count is taken as unknown. The loop is then bounded only by
            // isRowAvailable, and the list starts at capacity 100, e.g. -1 becomes
            // Integer.MAX_VALUE, which gives capacity 100.
            if( rowCount < 0)
            	rowCount = Integer.MAX_VALUE;            	
            // The current row is saved so it can be put back in the finally block.
            int rowIndex = m_table.getRowIndex();
            m_group = new ArrayList<ISelectItemProvider>(rowCount < Integer.MAX_VALUE ? rowCount : 100);

            try 
            {
                for( int i = 0; i < rowCount; i++) 
                {
                    m_table.setRowIndex( i);
                    // Stops at the first unavailable row, which is how an unknown row count ends.
                    if( !m_table.isRowAvailable()) 
                        break;
                    
                	DefaultSelectItemProvider item = new DefaultSelectItemProvider();                    
                    // The item joins the cached list before its fields are read. If getValue
                    // throws, m_group stays set with the rows read so far.
                    m_group.add( item);                    
                    // Without a label field, each item gets fixed placeholder text as its label.
                    if( m_labelFieldName != null)
                    	item.setLabel( ConvertUtils.toString( m_table.getValue( m_labelFieldName)));
                    else
                    	item.setLabel(  "label field is not defined!");
                    	
                    // Without a value field, the value is the label string already set above, not
                    // the raw field value.
                    if( m_valueFieldName != null)
                    	item.setValue( m_table.getValue( m_valueFieldName));
                    else
                    	item.setValue( item.getLabel());
                    
                    // The optional attributes are set only when their field name is given;
                    // otherwise the item keeps its own defaults.
                    if( m_descriptionFieldName != null)
                    	item.setDescription( ConvertUtils.toString( m_table.getValue( m_descriptionFieldName)));                    
                    if( m_disabledFieldName != null)
                    	item.setDisabled( ConvertUtils.isTrue( m_table.getValue( m_disabledFieldName)));                    
                    if( m_styleFieldName != null)
                    	item.setStyle( ConvertUtils.toString( m_table.getValue( m_styleFieldName)));                    
                    if( m_iconFieldName != null)
                    	item.setIcon( ConvertUtils.toString( m_table.getValue( m_iconFieldName)));
                }
            }
            finally 
            {
            	// Restores the table's row index even when a read fails, so callers sharing the
            	// table keep their current row.
            	m_table.setRowIndex( rowIndex);
            }
        }
        return m_group;
    }

	/**
	 * The group-level attributes are constants: null texts and value, not disabled, and escaping
	 * on.
	 */
	@Override
	public String getDescription() 
	{
		return null;
	}

	@Override
	public String getIcon() 
	{
		return null;
	}

	@Override
	public String getLabel()
	{
	    return null;
	}

	@Override
	public String getStyle() 
	{
		return null;
	}

	@Override
	public Object getValue() 
	{
		return null;
	}

	@Override
	public boolean isDisabled() 
	{
		return false;
	}

	@Override
	public boolean isEscape() 
	{
		return true;
	}

	public String getDescriptionFieldName()
	{
		return m_descriptionFieldName;
	}

	/**
	 * None of the field-name setters clear m_group, so they only take effect before the first
	 * build or after the table changes.
	 */
	public void setDescriptionFieldName(String descriptionFieldName) 
	{
		this.m_descriptionFieldName = descriptionFieldName;
	}

	public String getDisabledFieldName() {
		return m_disabledFieldName;
	}

	public void setDisabledFieldName(String disabledFieldName) {
		this.m_disabledFieldName = disabledFieldName;
	}

	public String getIconFieldName() {
		return m_iconFieldName;
	}

	public void setIconFieldName(String iconFieldName) {
		this.m_iconFieldName = iconFieldName;
	}

	public String getLabelFieldName() {
		return m_labelFieldName;
	}

	public void setLabelFieldName(String labelFieldName) {
		this.m_labelFieldName = labelFieldName;
	}

	public String getStyleFieldName() {
		return m_styleFieldName;
	}

	public void setStyleFieldName(String styleFieldName) {
		this.m_styleFieldName = styleFieldName;
	}

	public String getValueFieldName() {
		return m_valueFieldName;
	}

	public void setValueFieldName(String valueFieldName) {
		this.m_valueFieldName = valueFieldName;
	}
	
	public ITableContentProvider getTable()
	{
		return m_table;
	}
	
	public void setTable( ITableContentProvider table)
	{
	    // Compares by identity: setting the same table instance keeps the cached list, even if its
	    // rows changed.
	    if( m_table != table)
	        m_group = null;
	    
		m_table = table;
	}

    public void setList( List<?> list)
    {
        m_list = list;
        // Each call creates a new wrapper, so the identity check in setTable always drops the
        // cached group.
        setTable( new ListTableContentProvider( list));
    }

    public List  getList()
    {
        return m_list;
    }
    

    public void setArray( Object[] array)
    {
        m_array = array;
        // Wraps the array in a new provider, which also clears the cached group.
        setTable( new ListTableContentProvider( array));
    }

    public Object[] getArray() 
    {
        return m_array;
    }

    @Override
    public Iterator<SelectItem> iterator() 
    {
    	// Builds a new list on each call, holding only the cached providers that are also
    	// SelectItem instances; others are skipped.
    	Collection<ISelectItemProvider> selectItemContentProviders=getSelectItemContentProviders();
    	if(selectItemContentProviders!=null)
    	{
    		Collection<SelectItem> selectItems=new ArrayList<SelectItem>(selectItemContentProviders.size());
    		for(ISelectItemProvider provider:selectItemContentProviders)
    		{
    			if(provider instanceof SelectItem)
    				selectItems.add((SelectItem)provider);
    		}
    		return (selectItems).iterator();
    	}
    	return null;
    }
    
}
