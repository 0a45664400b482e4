package com.talrero.caf.faces.data.object;

import com.sun.faces.application.ValueExpressionValueBindingAdapter;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.CollectionUtils;
import com.talrero.caf.faces.data.IFilterableTableContentProvider;

import java.util.ArrayList;
import java.util.List;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.application.Application;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * A filterable {@link SelectableListTableContentProvider} that references a list,
 * and has the ability to filter the list based upon a string filter that is evaluated against
 * values calculated using expressions on the objects in the list. Row indexes are renumbered
 * after filtering and the current row is restored by its id.
 */
public class FilterableSelectableListTableContentProvider extends 
        SelectableListTableContentProvider implements IFilterableTableContentProvider
{
    private static final long serialVersionUID = 811488937221817351L;

    /**
     * The list of data objects in their unfiltered sorted form if a sort operation has been 
     * performed on this content provider, or null if a sort operation has not been performed.
     */
    protected List<Object> m_unfilteredlist;

    
    /**
     * Flag indicating if the content provider is filterable.
     */
    protected boolean m_filterable = true;

    /**
     * The filter string to use to filter the data contained within the table if value bindings 
     * have been set for {@link #getRowFilterValueExpression}.
     */
    protected String m_filter;

    /**
     * The binding to use to calculate values from filters to associate with filter expressions.
     */
    protected ValueExpression m_filterValue;
    
    /**
     * Default Constructor.
     */
    public FilterableSelectableListTableContentProvider()
    {
        super();
    }

    /**
     * Constructor to initialize the table contents with the given list of data.
     * @param list The List of elements to reference.
     */
    public FilterableSelectableListTableContentProvider(List<?> list)
    {
        super(list);
    }

    /**
     * Constructor to initialize the table contents with the given list of data and bindings.
     * @param list The List of elements to reference.
     * @param rowIdBinding The expression to use to reference the row data for row selection
     *                     operations.
     * @param filterValueBinding The value binding to use to calculate values from
     *                           filters to associate with filter expressions.
     */
    public FilterableSelectableListTableContentProvider(List<?> list, 
            String rowIdBinding, String filterValueBinding, String rowVariable)
    {
        super(list, rowIdBinding, rowVariable);
        setRowFilterValueBindingAsString(filterValueBinding);
    }

    /**
     * Constructor to initialize the table contents with the given array of data.
     * @param list The array of elements to reference.
     */
    public FilterableSelectableListTableContentProvider(Object list[])
    {
        super(list);
    }
    
    /**
     * Constructor to initialize the table contents with the given array of data and bindings.
     * @param list The array of elements to reference.
     * @param rowIdBinding The expression to use to reference the row data for row selection
     *                     operations.
     * @param filterValueBinding The value binding to use to calculate values from
     *                           filters to associate with filter expressions.
     */
    public FilterableSelectableListTableContentProvider(Object list[], 
            String rowIdBinding, String filterValueBinding, String rowVariable)
    {
        super(list, rowIdBinding, rowVariable);
        setRowFilterValueBindingAsString(filterValueBinding);
    }

    /**
     * @see com.talrero.caf.faces.data.IFilterableTableContentProvider#isFilterable()
     */
    public boolean isFilterable()
    {
        return m_filterable;
    }

    /**
     * @see com.talrero.caf.faces.data.IFilterableTableContentProvider#getFilter()
     */
    public String getFilter()
    {
        return m_filter;
    }

    /**
     * @see com.talrero.caf.faces.data.IFilterableTableContentProvider#setFilter(String)
     */
    public void setFilter(String filter)
    {
        String oldFilter = m_filter;
        m_filter = filter;
        // Refilters when the filter switches between empty and non-empty or a non-null old filter
        // changes. For example, "" to null does not trigger it, and "x" to "" does.
        if ((ConvertUtils.isEmpty(oldFilter) != ConvertUtils.isEmpty(filter)) || 
                (((oldFilter != null) && (!oldFilter.equals(filter)))))
        {
            filter();
        }
    }
    
    /**
     * @see com.talrero.caf.faces.data.object.ListTableContentProvider#sort()
     */
    protected void sort()
    {
        // The sort is applied to the full list rather than the filtered view, so hidden rows keep
        // their order too.
        if (m_unfilteredlist != null)
        {
            m_list = m_unfilteredlist;
        }
        super.sort();
        m_unfilteredlist = m_list;
        filter();
    }

    /**
     * Set the list of data elements to reference and display within the table.
     * @param list The list of data elements to reference and display within the table.
     */
    public void setList(List<?> list)
    {
        // Dropping the previous base keeps a later sort from restoring the old data.
        m_unfilteredlist = null;
        super.setList(list);
    }

    /**
     * Set this content provider as a filterable content provider.
     * @param filterable True if this {@link IFilterableTableContentProvider}
     *                   supports filtering its data, false otherwise.
     */
    public void setFilterable(boolean filterable)
    {
        m_filterable = filterable;
    }
    
    /**
     * Get the value binding to use to calculate values from data rows to associate
     * with filter expressions.
     * @return Value binding to use to calculate values from data rows to associate
     *         with filter expressions, or null if one has not been set.
     */
    @Deprecated
    public ValueBinding getRowFilterValueBinding()
    {
      return ComponentUtils.wrapExpression(getRowFilterValueExpression());
    }

    /**
     * Set the value binding to use to calculate values from data rows to associate
     * with filter expressions.
     * @param binding Value binding to use to calculate values from data rows to associate
     *                with filter expressions.
     */
    @Deprecated
    public void setRowFilterValueBinding(ValueBinding binding)
    {
        setRowFilterValueExpression(new ValueExpressionValueBindingAdapter(binding));
    }

    /**
     * Get the value binding to use to calculate values from data rows to associate
     * with filter expressions.
     * @return Value binding to use to calculate values from data rows to associate
     *         with filter expressions, or null if one has not been set.
     */
    public ValueExpression getRowFilterValueExpression()
    {
      return m_filterValue;
    }

    /**
     * Set the value binding to use to calculate values from data rows to associate
     * with filter expressions.
     * @param binding Value binding to use to calculate values from data rows to associate
     *                with filter expressions.
     */
    public void setRowFilterValueExpression(ValueExpression binding)
    {
      m_filterValue = binding;
      // A null expression disables filtering even though the flag starts out true.
      setFilterable(m_filterValue != null);
    }

    /**
     * Get the simple String representation of the value binding set on the filter.
     * 
     * @return The value binding expression
     *         that can be used to set up a new identical binding.
     */
    public String getRowFilterValueBindingAsString()
    {
        String valueBindingAsString = null;

        // Don't do anything if this field is not set up yet.
        if (m_filterValue != null)
        {
            valueBindingAsString = m_filterValue.getExpressionString();
        }
        
        return valueBindingAsString;
    }

    /**
     * Set a converted String representation of a value binding.
     * using the currently installed {@link ExpressionFactory}.
     * @param bindingAsStr String representation of the binding to create. 
     */
    public void setRowFilterValueBindingAsString(String bindingAsStr)
    {
        // Requires a current FacesContext; an invalid expression string fails here when the
        // expression is created.
        FacesContext ctx = FacesContext.getCurrentInstance();
        ELContext elContext = ctx.getELContext();
        Application app = ctx.getApplication();
        ExpressionFactory exprFactory = app.getExpressionFactory();
        ValueExpression valueExpr = 
            exprFactory.createValueExpression(elContext, bindingAsStr, Object.class);
        
        setRowFilterValueExpression(valueExpr);
    }
    
    /**
     * Filter the list using the current row filter expression.
     */
    protected void filter()
    {
        // While the base list is null it is built by sorting the current list, which filters it.
        if (m_unfilteredlist == null)
        {
            if (m_list != null)
            {
                sort();
            }
            return;
        }
        // Copying keeps the base list intact; entries here are Row wrappers around the data
        // objects.
        m_list = new ArrayList<Object>(m_unfilteredlist);
        for (int i = 0; i < m_list.size(); i++)
        {
            ((Row) m_list.get(i)).index = i;
        }
        if ((m_var != null) && isFilterable() && (!ConvertUtils.isEmpty(getFilter())))
        {
            String id = ((getRowIdExpression() != null) ? getRowId() : null);
            CollectionUtils.filter(m_list, getFilter(), 
                    new RowFilterableValueDecorator(getRowFilterValueExpression(), 
                            getRowVariable()));
            // Each surviving Row's index is renumbered to match its new position. For example,
            // rows 0, 3 and 7 that survive the filter become 0, 1 and 2.
            for (int i = 0; i < m_list.size(); i++)
            {
                ((Row) m_list.get(i)).index = i;
            }
            // The current row is restored by id after renumbering, because its old index no longer
            // points to the same data.
            setRowById(id);
        }
    }
    
    /**
     * Bridge filter implementation.
     */
    protected static class RowFilterableValueDecorator extends 
            CollectionUtils.RowValueExpressionFilterableValueDecorator
    {
        public RowFilterableValueDecorator(ValueExpression valueBinding, String rowVariable)
        {
            super(valueBinding, rowVariable);
        }

        /**
         * Calculate the value associated with the given object.
         * 
         * @param o Object to operate upon.
         * 
         * @return Value associated with the given object.
         */
        public String calculateValue(Object o)
        {
            // Null entries and entries that are not Row objects are rejected with an exception, so
            // the list may only hold Row objects.
            if (o == null)
            {
                throw new NullPointerException();
            }
            if (!(o instanceof Row))
            {
                throw new ClassCastException(o.getClass().getName());
            }
            return super.calculateValue(((Row) o).data);
        }
    }
}
