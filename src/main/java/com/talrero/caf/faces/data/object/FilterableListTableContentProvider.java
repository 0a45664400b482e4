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
 * A filterable {@link ListTableContentProvider} that references a list,
 * and has the ability to filter the list based upon a string filter that is evaluated against
 * values calculated using expressions on the objects in the list.
 */
public class FilterableListTableContentProvider extends ListTableContentProvider implements 
        IFilterableTableContentProvider
{
    /**
     * m_list holds the filtered view and m_unfilteredlist the sorted full list once a sort has
     * run.
     */
    private static final long serialVersionUID = 4805604304171773542L;

    /**
     * The list of data objects in their unfiltered sorted form if a sort operation has been 
     * performed on this content provider, or null if a sort operation has not been performed.
     */
    protected List<Object> m_unfilteredlist;

    /**
     * Flag indicating if the content provider is filterable.
     */
    protected boolean m_filterable;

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
    public FilterableListTableContentProvider()
    {
        super();
    }

    /**
     * Constructor to initialize the table contents with the given list of data.
     * 
     * @param list The List of elements to reference.
     */
    public FilterableListTableContentProvider(List<?> list)
    {
        super(list);
    }

    /**
     * Constructor to initialize the table contents with the given array of data.
     * 
     * @param list The array of elements to reference.
     */
    public FilterableListTableContentProvider(Object list[])
    {
        super(list);
    }

    /**
     * Constructor to initialize the table contents with the given list of data and bindings.
     * 
     * @param list The List of elements to reference.
     * 
     * @param filterValueBinding The value binding to use to calculate values from
     *                           filters to associate with filter expressions.
     */
    public FilterableListTableContentProvider(List<?> list, String filterValueBinding,
            String rowVariable)
    {
        super(list);
        setRowFilterValueBindingAsString(filterValueBinding);
        setRowVariable(rowVariable);
    }

    /**
     * Constructor to initialize the table contents with the given array of data and bindings.
     * 
     * @param list The array of elements to reference.
     * 
     * @param filterValueBinding The value binding to use to calculate values from
     *                           filters to associate with filter expressions.
     */
    public FilterableListTableContentProvider(Object list[], String filterValueBinding,
            String rowVariable)
    {
        super(list);
        setRowFilterValueBindingAsString(filterValueBinding);
        setRowVariable(rowVariable);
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
        // Filtering runs again when the filter switches between empty and non-empty, or when a
        // non-null old filter differs from the new one. For example, null to "" does not refilter,
        // and "a" to "b" does.
        if ((ConvertUtils.isEmpty(oldFilter) != ConvertUtils.isEmpty(filter))
                || (((oldFilter != null) && (!oldFilter.equals(filter)))))
        {
            filter();
        }
    }

    /**
     * @see com.talrero.caf.faces.data.object.ListTableContentProvider#sort()
     */
    protected void sort()
    {
        // Sorting starts from the full list, so rows hidden by the current filter are still sorted
        // and can reappear later.
        if (m_unfilteredlist != null)
        {
            m_list = m_unfilteredlist;
        }
        super.sort();
        // The sorted full list becomes the new base, and the filter is applied on top of it.
        m_unfilteredlist = m_list;
        filter();
    }

    /**
     * Set the list of data elements to reference and display within the table.
     * 
     * @param list The list of data elements to reference and display within the table.
     */
    @Override
    public void setList(List<?> list)
    {
        // Clearing the base first ensures an old unfiltered list does not replace the new data at
        // the next sort.
        m_unfilteredlist = null;
        super.setList(list);
    }

    /**
     * Set this content provider as a filterable content provider.
     * 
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
     * 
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
     * 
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
      // Setting a null expression also turns filtering off.
      setFilterable(m_filterValue != null);
    }
    
    /**
     * Set a converted String representation of a value binding.
     * using the currently installed {@link ExpressionFactory}.
     * @param bindingAsStr String representation of the binding to create. 
     */
    public void setRowFilterValueBindingAsString(String bindingAsStr)
    {
        // Needs an active FacesContext and builds the expression in its EL context, so it cannot
        // be called outside a request.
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
        // Before any sort there is no base list, so the list originally passed in becomes the
        // base.
        if (m_unfilteredlist == null)
        {
            m_unfilteredlist = m_list;
            if (m_unfilteredlist == null)
            {
                return;
            }
        }
        // Works on a copy so that filtering never removes entries from the base list.
        m_list = new ArrayList<Object>(m_unfilteredlist);
        // Filtering needs a row variable, a filter expression and a non-empty filter string;
        // otherwise the visible list is an unfiltered copy.
        if ((m_var != null) && isFilterable() && (!ConvertUtils.isEmpty(getFilter())))
        {
            // The current row id is saved before filtering and restored afterwards, since
            // filtering shifts the positions of rows.
            String id = ((getRowIdExpression() != null) ? getRowId() : null);
            CollectionUtils.filter(m_list, getFilter(), 
                    new CollectionUtils.RowValueExpressionFilterableValueDecorator(
                            getRowFilterValueExpression(), getRowVariable()));
            setRowById(id);
        }
    }
}
