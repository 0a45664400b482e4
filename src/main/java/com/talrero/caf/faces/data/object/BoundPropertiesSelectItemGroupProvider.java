package com.talrero.caf.faces.data.object;

import com.sun.faces.application.ValueExpressionValueBindingAdapter;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.CollectionUtils;
import com.talrero.caf.faces.data.ISelectItemGroupProvider;
import com.talrero.caf.faces.data.ISelectItemProvider;
import com.talrero.caf.faces.data.ITableContentProvider;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public class BoundPropertiesSelectItemGroupProvider extends javax.faces.model.SelectItem implements Serializable, ISelectItemGroupProvider
{
    /**
     * Constructor
     */
    public BoundPropertiesSelectItemGroupProvider()
    {
        super();
    }
    
    /**
     * Constructor
     * 
     * @param table
     *            the table content provider
     * @param rowVariable
     *            the variable for the table row
     * @param valueBindingExpression
     *            the value binding expression
     */
    public BoundPropertiesSelectItemGroupProvider(ITableContentProvider table,
                                                  String rowVariable,
                                                  String valueBindingExpression)
    {
        this();
        // The table is kept by reference, and iteration moves its row index.
        setTable(table);
        setRowVariable(rowVariable);
        // Construction needs a current FacesContext to parse the expressions. The expressions are
        // only parsed here and are evaluated per row later, with the row exposed under
        // rowVariable.
        FacesContext ctx = FacesContext.getCurrentInstance();
        ELContext elContext = ctx.getELContext();
        ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
        // Expressions are created with the expected type Object, so any conversion to String or
        // boolean happens in the item getters.
        setValueExpression(expressionFactory.createValueExpression(elContext, valueBindingExpression, Object.class));
    }
    
    /**
     * Constructor
     * 
     * @param table
     *            the table content provider
     * @param rowVariable
     *            the variable for the table row
     * @param valueBindingExpression
     *            the value binding expression
     * @param labelBindingExpression
     *            the label binding expression
     */
    public BoundPropertiesSelectItemGroupProvider(ITableContentProvider table,
                                                  String rowVariable,
                                                  String valueBindingExpression,
                                                  String labelBindingExpression)
    {
        this();
        setTable(table);
        setRowVariable(rowVariable);
        FacesContext ctx = FacesContext.getCurrentInstance();
        ELContext elContext = ctx.getELContext();
        ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
        setValueExpression(expressionFactory.createValueExpression(elContext, valueBindingExpression, Object.class));
        // The label expression is parsed the same way, with conversion to String left to the item.
        setLabelExpression(expressionFactory.createValueExpression(elContext, labelBindingExpression, Object.class));
    }
    
    /**
     * Constructor
     * 
     * @param table
     *            the table content provider
     * @param rowVariable
     *            the variable for the table row
     * @param valueBindingExpression
     *            the value binding expression
     * @param labelBindingExpression
     *            the label binding expression
     * @param descriptionBindingExpression
     *            the description binding expression
     * @param disabledBindingExpression
     *            the disabled binding expression
     * @param styleBindingExpression
     *            the style binding expression
     * @param iconBindingExpression
     *            the icon binding expression
     */
    public BoundPropertiesSelectItemGroupProvider(ITableContentProvider table,
                                                  String rowVariable,
                                                  String valueBindingExpression,
                                                  String labelBindingExpression,
                                                  String descriptionBindingExpression,
                                                  String disabledBindingExpression,
                                                  String styleBindingExpression,
                                                  String iconBindingExpression)
    {
        this();
        setTable(table);
        setRowVariable(rowVariable);
        FacesContext ctx = FacesContext.getCurrentInstance();
        ELContext elContext = ctx.getELContext();
        ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
        // All six expressions are parsed against the same ELContext and evaluated lazily, one row
        // at a time.
        setValueExpression(expressionFactory.createValueExpression(elContext, valueBindingExpression, Object.class));
        setLabelExpression(expressionFactory.createValueExpression(elContext, labelBindingExpression, Object.class));
        setDescriptionExpression(expressionFactory.createValueExpression(elContext,
                                                                         descriptionBindingExpression,
                                                                         Object.class));
        setDisabledExpression(expressionFactory.createValueExpression(elContext,
                                                                      disabledBindingExpression,
                                                                      Object.class));
        setStyleExpression(expressionFactory.createValueExpression(elContext, styleBindingExpression, Object.class));
        setIconExpression(expressionFactory.createValueExpression(elContext, iconBindingExpression, Object.class));
    }
    
    /**
     * Constructor
     * 
     * @param list
     *            the list
     * @param rowVariable
     *            the variable for the list row
     * @param valueBindingExpression
     *            the value binding expression
     */
    public BoundPropertiesSelectItemGroupProvider(List<?> list,
                                                  String rowVariable,
                                                  String valueBindingExpression)
    {
        this();
        // The list is kept by reference, not copied, so later changes to it appear in the items.
        setList(list);
        setRowVariable(rowVariable);
        FacesContext ctx = FacesContext.getCurrentInstance();
        ELContext elContext = ctx.getELContext();
        ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
        setValueExpression(expressionFactory.createValueExpression(elContext, valueBindingExpression, Object.class));
    }
    
    /**
     * Constructor
     * 
     * @param list
     *            the list
     * @param rowVariable
     *            the variable for the list row
     * @param valueBindingExpression
     *            the value binding expression
     * @param labelBindingExpression
     *            the label binding expression
     */
    public BoundPropertiesSelectItemGroupProvider(List<?> list,
                                                  String rowVariable,
                                                  String valueBindingExpression,
                                                  String labelBindingExpression)
    {
        this();
        setList(list);
        setRowVariable(rowVariable);
        FacesContext ctx = FacesContext.getCurrentInstance();
        ELContext elContext = ctx.getELContext();
        ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
        setValueExpression(expressionFactory.createValueExpression(elContext, valueBindingExpression, Object.class));
        setLabelExpression(expressionFactory.createValueExpression(elContext, labelBindingExpression, Object.class));
    }
    
    /**
     * Constructor
     * 
     * @param list
     *            the list
     * @param rowVariable
     *            the variable for the list row
     * @param valueBindingExpression
     *            the value binding expression
     * @param labelBindingExpression
     *            the label binding expression
     * @param descriptionBindingExpression
     *            the description binding expression
     * @param disabledBindingExpression
     *            the disabled binding expression
     * @param styleBindingExpression
     *            the style binding expression
     * @param iconBindingExpression
     *            the icon binding expression
     */
    public BoundPropertiesSelectItemGroupProvider(List<?> list,
                                                  String rowVariable,
                                                  String valueBindingExpression,
                                                  String labelBindingExpression,
                                                  String descriptionBindingExpression,
                                                  String disabledBindingExpression,
                                                  String styleBindingExpression,
                                                  String iconBindingExpression)
    {
        this();
        setList(list);
        setRowVariable(rowVariable);
        FacesContext ctx = FacesContext.getCurrentInstance();
        ELContext elContext = ctx.getELContext();
        ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
        setValueExpression(expressionFactory.createValueExpression(elContext, valueBindingExpression, Object.class));
        setLabelExpression(expressionFactory.createValueExpression(elContext, labelBindingExpression, Object.class));
        setDescriptionExpression(expressionFactory.createValueExpression(elContext,
                                                                         descriptionBindingExpression,
                                                                         Object.class));
        setDisabledExpression(expressionFactory.createValueExpression(elContext,
                                                                      disabledBindingExpression,
                                                                      Object.class));
        setStyleExpression(expressionFactory.createValueExpression(elContext, styleBindingExpression, Object.class));
        setIconExpression(expressionFactory.createValueExpression(elContext, iconBindingExpression, Object.class));
    }
    
    /**
     * Constructor
     * 
     * @param array
     *            the array
     * @param rowVariable
     *            the variable for the array row
     * @param valueBindingExpression
     *            the value binding expression
     */
    public BoundPropertiesSelectItemGroupProvider(Object[] array,
                                                  String rowVariable,
                                                  String valueBindingExpression)
    {
        this();
        // The array is kept by reference, so later element changes appear in the items.
        setArray(array);
        setRowVariable(rowVariable);
        FacesContext ctx = FacesContext.getCurrentInstance();
        ELContext elContext = ctx.getELContext();
        ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
        setValueExpression(expressionFactory.createValueExpression(elContext, valueBindingExpression, Object.class));
    }
    
    /**
     * Constructor
     * 
     * @param array
     *            the array
     * @param rowVariable
     *            the variable for the array row
     * @param valueBindingExpression
     *            the value binding expression
     * @param labelBindingExpression
     *            the label binding expression
     */
    public BoundPropertiesSelectItemGroupProvider(Object[] array,
                                                  String rowVariable,
                                                  String valueBindingExpression,
                                                  String labelBindingExpression)
    {
        this();
        setArray(array);
        setRowVariable(rowVariable);
        FacesContext ctx = FacesContext.getCurrentInstance();
        ELContext elContext = ctx.getELContext();
        ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
        setValueExpression(expressionFactory.createValueExpression(elContext, valueBindingExpression, Object.class));
        setLabelExpression(expressionFactory.createValueExpression(elContext, labelBindingExpression, Object.class));
    }
    
    /**
     * Constructor
     * 
     * @param array
     *            the array
     * @param rowVariable
     *            the variable for the array row
     * @param valueBindingExpression
     *            the value binding expression
     * @param labelBindingExpression
     *            the label binding expression
     * @param descriptionBindingExpression
     *            the description binding expression
     * @param disabledBindingExpression
     *            the disabled binding expression
     * @param styleBindingExpression
     *            the style binding expression
     * @param iconBindingExpression
     *            the icon binding expression
     */
    public BoundPropertiesSelectItemGroupProvider(Object[] array,
                                                  String rowVariable,
                                                  String valueBindingExpression,
                                                  String labelBindingExpression,
                                                  String descriptionBindingExpression,
                                                  String disabledBindingExpression,
                                                  String styleBindingExpression,
                                                  String iconBindingExpression)
    {
        this();
        setArray(array);
        setRowVariable(rowVariable);
        FacesContext ctx = FacesContext.getCurrentInstance();
        ELContext elContext = ctx.getELContext();
        ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
        setValueExpression(expressionFactory.createValueExpression(elContext, valueBindingExpression, Object.class));
        setLabelExpression(expressionFactory.createValueExpression(elContext, labelBindingExpression, Object.class));
        setDescriptionExpression(expressionFactory.createValueExpression(elContext,
                                                                         descriptionBindingExpression,
                                                                         Object.class));
        setDisabledExpression(expressionFactory.createValueExpression(elContext,
                                                                      disabledBindingExpression,
                                                                      Object.class));
        setStyleExpression(expressionFactory.createValueExpression(elContext, styleBindingExpression, Object.class));
        setIconExpression(expressionFactory.createValueExpression(elContext, iconBindingExpression, Object.class));
    }
    
    /* ISelectItemGroupProvider methods. */
    
    /*
     * (non-Javadoc)
     * @see com.talrero.caf.faces.data.ISelectItemGroupProvider#getSelectItemContentProviders()
     */
    public Collection<ISelectItemProvider> getSelectItemContentProviders()
    {
        // Each call returns a new live view over the current table, list or array rather than a
        // snapshot.
        return new SelectItemCollection();
    }
    
    /* ISelectItemProvider methods. */
    
    /*
     * (non-Javadoc)
     * @see com.talrero.caf.faces.data.ISelectItemProvider#getDescription()
     */
    public String getDescription()
    {
        // The group itself carries no item data. Per-row values come from the nested SelectItem.
        return null;
    }
    
    /*
     * (non-Javadoc)
     * @see com.talrero.caf.faces.data.ISelectItemProvider#getIcon()
     */
    public String getIcon()
    {
        return null;
    }
    
    /*
     * (non-Javadoc)
     * @see com.talrero.caf.faces.data.ISelectItemProvider#getLabel()
     */
    public String getLabel()
    {
        return null;
    }
    
    /*
     * (non-Javadoc)
     * @see com.talrero.caf.faces.data.ISelectItemProvider#getStyle()
     */
    public String getStyle()
    {
        return null;
    }
    
    /*
     * (non-Javadoc)
     * @see com.talrero.caf.faces.data.ISelectItemProvider#getValue()
     */
    public Object getValue()
    {
        return null;
    }
    
    /*
     * (non-Javadoc)
     * @see com.talrero.caf.faces.data.ISelectItemProvider#isDisabled()
     */
    public boolean isDisabled()
    {
        // The group as a whole is never reported as disabled.
        return false;
    }
    
    /* Getter/Setters. */
    
    /**
     * Returns the object array.
     * 
     * @return the object array
     */
    public Object[] getArray()
    {
        return m_array;
    }
    
    /**
     * Sets the object array.
     * 
     * @param array
     *            the source array
     */
    public void setArray(Object[] array)
    {
        m_array = array;
    }
    
    /**
     * Returns true if the row data is sorted in ascending order, false for descending order.
     * 
     * @return true for ascending order, false for descending order
     */
    public boolean isAscending()
    {
        return m_ascending;
    }
    
    /**
     * Sorts the table items in ascending order if true.
     * 
     * @param ascending
     *            true for ascending order, false for descending order
     */
    public void setAscending(boolean ascending)
    {
        // The order only takes effect when a sort expression is set.
        m_ascending = ascending;
    }
    
    /**
     * Returns the object list.
     * 
     * @return the object list
     */
    public List<Object> getList()
    {
        return m_list;
    }
    
    /**
     * Sets the object list.
     * 
     * @param list
     *            the source list
     */
    public void setList(List<?> list)
    {
        // This unchecked cast only widens the element type for reading. The provider never adds to
        // the list.
        m_list = (List<Object>)list;
    }
    
    /**
     * Returns the table bean property name to sort on.
     * 
     * 
     * @return the sort property
     * @deprecated
     */
    public ValueBinding getSort()
    {
        // This wraps the expression for callers of the deprecated ValueBinding API. Both forms
        // share the single stored expression.
        return ComponentUtils.wrapExpression(getSortExpression());
    }
    
    /**
     * Specifies the table bean property name to sort on.
     * 
     * @param sort
     *            the sort property
     * @deprecated
     */
    public void setSort(ValueBinding sort)
    {
        // The legacy binding is adapted to a ValueExpression so that one field backs both APIs.
        setSortExpression(new ValueExpressionValueBindingAdapter(sort));
    }
    
    /**
     * Returns the table bean property name to sort on.
     * 
     * @return the sort property
     */
    public ValueExpression getSortExpression()
    {
        return m_sort;
    }
    
    /**
     * Specifies the table bean property name to sort on.
     * 
     * @param sort
     *            the sort property
     */
    public void setSortExpression(ValueExpression sort)
    {
        // A non-null sort expression makes iteration copy and sort all rows. Null keeps the source
        // order.
        m_sort = sort;
    }
    
    /**
     * Returns the table content provider.
     * 
     * @return the ITableContentProvider provider
     */
    public ITableContentProvider getTable()
    {
        return m_table;
    }
    
    /**
     * Sets the table content provider.
     * 
     * @param table
     *            the ITableContentProvider provider
     */
    public void setTable(ITableContentProvider table)
    {
        m_table = table;
    }
    
    /**
     * Returns the row variable.
     * 
     * @return the row variable
     */
    public String getRowVariable()
    {
        return m_var;
    }
    
    /**
     * Sets the row variable.
     * 
     * @param var
     *            the variable
     */
    public void setRowVariable(String var)
    {
        // Every item binding is evaluated with the row placed in the request map under this name.
        // It must be non-null before any item property is read.
        m_var = var;
    }
    
    /**
     * Returns the ValueBinding for the description property.
     * 
     * @return the description
     * @deprecated
     */
    public ValueBinding getDescriptionBinding()
    {
        return ComponentUtils.wrapExpression(getDescriptionExpression());
    }
    
    /**
     * Sets the description ValueBinding for the description property.
     * 
     * @param descriptionBinding
     *            the description title
     * @deprecated
     */
    public void setDescriptionBinding(ValueBinding descriptionBinding)
    {
        setDescriptionExpression(new ValueExpressionValueBindingAdapter(descriptionBinding));
    }
    
    /**
     * Returns the ValueBinding for the description property.
     * 
     * @return the description
     */
    public ValueExpression getDescriptionExpression()
    {
        return m_description;
    }
    
    /**
     * Sets the description ValueBinding for the description property.
     * 
     * @param descriptionBinding
     *            the description title
     */
    public void setDescriptionExpression(ValueExpression descriptionBinding)
    {
        m_description = descriptionBinding;
    }
    
    /**
     * Returns the disabled property bound value.
     * 
     * @return the disabled property ValueBinding
     * @deprecated
     */
    public ValueBinding getDisabledBinding()
    {
        return ComponentUtils.wrapExpression(getDisabledExpression());
    }
    
    /**
     * Sets the disabled property bound value.
     * 
     * @param disabledBinding
     *            the disabled property ValueBinding
     * @deprecated
     */
    public void setDisabledBinding(ValueBinding disabledBinding)
    {
        setDisabledExpression(new ValueExpressionValueBindingAdapter(disabledBinding));
    }
    
    /**
     * Returns the disabled property bound value.
     * 
     * @return the disabled property ValueBinding
     */
    public ValueExpression getDisabledExpression()
    {
        return m_disabled;
    }
    
    /**
     * Sets the disabled property bound value.
     * 
     * @param disabledBinding
     *            the disabled property ValueBinding
     */
    public void setDisabledExpression(ValueExpression disabledBinding)
    {
        m_disabled = disabledBinding;
    }
    
    /**
     * Returns the icon property bound value.
     * 
     * @return the icon property ValueBinding
     * @deprecated
     */
    public ValueBinding getIconBinding()
    {
        return ComponentUtils.wrapExpression(getIconExpression());
    }
    
    /**
     * Sets the icon property bound value.
     * 
     * @param iconBinding
     *            the icon property ValueBinding
     * @deprecated
     */
    public void setIconBinding(ValueBinding iconBinding)
    {
        setIconExpression(new ValueExpressionValueBindingAdapter(iconBinding));
    }
    
    /**
     * Returns the icon property bound value.
     * 
     * @return the icon property ValueBinding
     */
    public ValueExpression getIconExpression()
    {
        return m_icon;
    }
    
    /**
     * Sets the icon property bound value.
     * 
     * @param iconBinding
     *            the icon property ValueBinding
     */
    public void setIconExpression(ValueExpression iconBinding)
    {
        m_icon = iconBinding;
    }
    
    /**
     * Returns the label property bound value.
     * 
     * @return the label property ValueBinding
     * @deprecated
     */
    public ValueBinding getLabelBinding()
    {
        return ComponentUtils.wrapExpression(getLabelExpression());
    }
    
    /**
     * Sets the label property bound value.
     * 
     * @param labelBinding
     *            the label property ValueBinding
     * @deprecated
     */
    public void setLabelBinding(ValueBinding labelBinding)
    {
        setLabelExpression(new ValueExpressionValueBindingAdapter(labelBinding));
    }
    
    /**
     * Returns the label property bound value.
     * 
     * @return the label property ValueBinding
     */
    public ValueExpression getLabelExpression()
    {
        return m_label;
    }
    
    /**
     * Sets the label property bound value.
     * 
     * @param labelBinding
     *            the label property ValueBinding
     */
    public void setLabelExpression(ValueExpression labelBinding)
    {
        m_label = labelBinding;
    }
    
    /**
     * Returns the style property bound value.
     * 
     * @return the style property ValueBinding
     * @deprecated
     */
    public ValueBinding getStyleBinding()
    {
        return ComponentUtils.wrapExpression(getStyleExpression());
    }
    
    /**
     * Sets the style property bound value.
     * 
     * @param styleBinding
     *            the style property ValueBinding
     * @deprecated
     */
    public void setStyleBinding(ValueBinding styleBinding)
    {
        setStyleExpression(new ValueExpressionValueBindingAdapter(styleBinding));
    }
    
    /**
     * Returns the style property bound value.
     * 
     * @return the style property ValueBinding
     */
    public ValueExpression getStyleExpression()
    {
        return m_style;
    }
    
    /**
     * Sets the style property bound value.
     * 
     * @param styleBinding
     *            the style property ValueBinding
     */
    public void setStyleExpression(ValueExpression styleBinding)
    {
        m_style = styleBinding;
    }
    
    /**
     * Returns the value property bound value.
     * 
     * @return the value property ValueBinding
     * @deprecated
     */
    public ValueBinding getValueBinding()
    {
        return ComponentUtils.wrapExpression(getValueExpression());
    }
    
    /**
     * Sets the value property bound value.
     * 
     * @param valueBinding
     *            the value property ValueBinding
     * @deprecated
     */
    public void setValueBinding(ValueBinding valueBinding)
    {
        setValueExpression(new ValueExpressionValueBindingAdapter(valueBinding));
    }
    
    /**
     * Returns the value property bound value.
     * 
     * @return the value property ValueBinding
     */
    public ValueExpression getValueExpression()
    {
        return m_value;
    }
    
    /**
     * Sets the value property bound value.
     * 
     * @param valueBinding
     *            the value property ValueBinding
     */
    public void setValueExpression(ValueExpression valueBinding)
    {
        // The value expression decides item identity through equals and hashCode, and with it
        // contains and equals on the collection.
        m_value = valueBinding;
    }
    
    /**
     * Returns the HTML character escaping property bound value.
     * 
     * @return the value property ValueBinding
     * @deprecated
     */
    public ValueBinding getEscapeBinding()
    {
        return ComponentUtils.wrapExpression(getEscapeExpression());
    }
    
    /**
     * Sets the HTML character escaping property bound value.
     * 
     * @param escapeBinding
     *            the value property ValueBinding
     * @deprecated
     */
    public void setEscapeBinding(ValueBinding escapeBinding)
    {
        setEscapeExpression(new ValueExpressionValueBindingAdapter(escapeBinding));
    }
    
    /**
     * Returns the HTML character escaping property bound value.
     * 
     * @return the value property ValueBinding
     */
    public ValueExpression getEscapeExpression()
    {
        return m_escape;
    }
    
    /**
     * Sets the HTML character escaping property bound value.
     * 
     * @param escapeBinding
     *            the value property ValueBinding
     */
    public void setEscapeExpression(ValueExpression escapeBinding)
    {
        // With no escape expression, items are escaped by default.
        m_escape = escapeBinding;
    }
    
    /**
     * SelectItem
     * <p>
     * The provider uses property expression values. Expressions can be specified for description, disabled, escape, icon, label, style, and value properties.
     * </p>
     */
    protected class SelectItem implements ISelectItemProvider
    {
        /**
         * Constructor
         * 
         * @param row
         *            the row
         */
        public SelectItem(Object row)
        {
            // The row may be null. Every property then falls back to its default without
            // evaluating any binding.
            m_row = row;
        }
        
        /*
         * (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        public boolean equals(Object o)
        {
            // An item equals any object that equals its resolved value, so an item can match a raw
            // value. Two items with null values are not equal to each other, since only a null
            // argument matches a null value.
            Object value = getValue();
            return (o == null && value == null) || (o != null && o.equals(value));
        }
        
        /*
         * (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        public int hashCode()
        {
            // The hash follows the resolved value, consistent with equals, and is 0 when the value
            // is null.
            Object value = getValue();
            return value != null ? value.hashCode() : 0;
        }
        
        /*
         * (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        public String toString()
        {
            Object value = getValue();
            // The string form of the value is used as the item's text form, and "null" is used
            // when there is no value.
            return value != null ? value.toString() : "null";
        }
        
        /* ISelectItemProvider methods. */
        
        /*
         * (non-Javadoc)
         * @see com.talrero.caf.faces.data.ISelectItemProvider#getDescription()
         */
        public String getDescription()
        {
            ValueExpression binding = getDescriptionExpression();
            // With no row or no binding the result is null. Otherwise the resolved value is
            // converted to a String.
            return m_row != null && binding != null ? ConvertUtils.toString(resolveBinding(binding)) : null;
        }
        
        /*
         * (non-Javadoc)
         * @see com.talrero.caf.faces.data.ISelectItemProvider#getIcon()
         */
        public String getIcon()
        {
            ValueExpression binding = getIconExpression();
            return m_row != null && binding != null ? ConvertUtils.toString(resolveBinding(binding)) : null;
        }
        
        /*
         * (non-Javadoc)
         * @see com.talrero.caf.faces.data.ISelectItemProvider#getLabel()
         */
        public String getLabel()
        {
            ValueExpression binding = getLabelExpression();
            return m_row != null && binding != null ? ConvertUtils.toString(resolveBinding(binding)) : null;
        }
        
        /*
         * (non-Javadoc)
         * @see com.talrero.caf.faces.data.ISelectItemProvider#getStyle()
         */
        public String getStyle()
        {
            ValueExpression binding = getStyleExpression();
            return m_row != null && binding != null ? ConvertUtils.toString(resolveBinding(binding)) : null;
        }
        
        /*
         * (non-Javadoc)
         * @see com.talrero.caf.faces.data.ISelectItemProvider#getValue()
         */
        public Object getValue()
        {
            ValueExpression binding = getValueExpression();
            // The value is returned unconverted so that it keeps its type for selection matching.
            return m_row != null && binding != null ? resolveBinding(binding) : null;
        }
        
        /*
         * (non-Javadoc)
         * @see com.talrero.caf.faces.data.ISelectItemProvider#isDisabled()
         */
        public boolean isDisabled()
        {
            ValueExpression binding = getDisabledExpression();
            // Disabled is false unless the binding resolves to something ConvertUtils treats as
            // true.
            return m_row != null && binding != null ? ConvertUtils.isTrue(resolveBinding(binding)) : false;
        }
        
        /*
         * (non-Javadoc)
         * @see com.talrero.caf.faces.data.ISelectItemProvider#isEscape()
         */
        public boolean isEscape()
        {
            ValueExpression binding = getEscapeExpression();
            // Escaping is on by default and is turned off only when the binding resolves to
            // something ConvertUtils treats as false.
            return m_row != null && binding != null ? !ConvertUtils.isFalse(resolveBinding(binding)) : true;
        }
        
        /**
         * Evaluates the binding with the row exposed as the row variable in the request map.
         * 
         * @param binding
         *            the binding to evaluate
         * @return the binding value for the row
         */
        protected Object resolveBinding(ValueExpression binding)
        {
            // The row is published under the row variable only while the binding is evaluated.
            // Expressions such as #{row.name} can then see it, and a request attribute of the same
            // name is put back afterwards.
            FacesContext context = FacesContext.getCurrentInstance();
            Map<String, Object> vars = context.getExternalContext().getRequestMap();
            String var = getRowVariable();
            // The row variable is required because without a name the row cannot be exposed to the
            // expression.
            if (var == null)
                throw new FacesException(ContextUtils.localizeMessage("POP.016.0029",
                                                                      null,
                                                                      true));
            Object oldValue = vars.get(var);
            vars.put(var, m_row);
            try
            {
                return binding.getValue(context.getELContext());
            }
            finally
            {
                // An attribute that existed before is restored and one that did not is removed, so
                // no row object is left in the request map after evaluation. A key that held null
                // before counts as absent and is removed.
                if (oldValue != null)
                    vars.put(var, oldValue);
                else
                    vars.remove(var);
            }
        }
        
        /** the row. */
        protected Object m_row;
    }
    
    /**
     * Iterator
     */
    protected class SelectItemIterator implements Iterator<ISelectItemProvider>
    {
        /*
         * (non-Javadoc)
         * @see java.util.Iterator#hasNext()
         */
        public boolean hasNext()
        {
            // hasNext reads ahead and keeps the result until next consumes it. Calling hasNext
            // repeatedly therefore advances the source only once per element.
            if (!m_checkedNext)
            {
                m_checkedNext = true;
                m_next = null;
                ITableContentProvider table = getTable();
                List<Object> list = getList();
                Object[] array = getArray();
                // Sources are checked in a fixed order of table, then list, then array, and only
                // the first non-null one is used. size, isEmpty and the sorted iterator follow the
                // same order.
                if (table != null)
                {
                    // The shared table's row index is moved and left on the last probed row, with
                    // no restore. Other users of the table see the changed index.
                    table.setRowIndex(m_index++);
                    if (table.isRowAvailable())
                    {
                        // When the table reports a row as available but its current row is null,
                        // the table itself becomes the row. Iteration then continues instead of
                        // ending early.
                        m_next = table.getCurrentRow() != null ? new SelectItem(table.getCurrentRow())
                                : new SelectItem(table);
                    }
                }
                else if (list != null)
                {
                    if (m_index < list.size())
                    {
                        // A null list or array element still produces a SelectItem, so iteration
                        // does not stop there. That item's properties all resolve to their
                        // defaults, such as null, not disabled, or escaped.
                        m_next = new SelectItem(list.get(m_index++));
                    }
                }
                else if (array != null)
                {
                    if (m_index < array.length)
                    {
                        m_next = new SelectItem(array[m_index++]);
                    }
                }
            }
            return m_next != null;
        }
        
        /*
         * (non-Javadoc)
         * @see java.util.Iterator#next()
         */
        public ISelectItemProvider next()
        {
            if (!hasNext())
            {
                // The message carries the index the iterator had reached when it ran past the end.
                throw new NoSuchElementException(String.valueOf(m_index));
            }
            // Clearing the flag makes the next hasNext fetch a fresh element instead of returning
            // this one again.
            m_checkedNext = false;
            return m_next;
        }
        
        /*
         * (non-Javadoc)
         * @see java.util.Iterator#remove()
         */
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
        
        /** the index. */
        protected int m_index;
        /** true if next was checked. */
        protected boolean m_checkedNext;
        /** next. */
        protected ISelectItemProvider m_next;
    }
    
    /**
     * SortedSelectItemIterator
     */
    protected class SortedSelectItemIterator implements Iterator<ISelectItemProvider>
    {
        /**
         * Constructor
         */
        public SortedSelectItemIterator()
        {
            ITableContentProvider table = getTable();
            List<Object> list = getList();
            Object[] array = getArray();
            if (table != null)
            {
                int rowCount = table.getRowCount();
                // A negative row count means the table does not know its size, so a small default
                // capacity is used and the loop below finds the real count.
                m_sortedList = new ArrayList<Object>(rowCount >= 0 ? rowCount : 16);
                // Rows are gathered by probing indexes from 0 until isRowAvailable fails. This
                // works whether or not the row count is known, but the table is left on the first
                // unavailable index.
                table.setRowIndex(0);
                for (int i = 0; table.isRowAvailable();)
                {
                    m_sortedList.add(table.getCurrentRow());
                    table.setRowIndex(++i);
                }
            }
            else if (list != null)
            {
                m_sortedList = new ArrayList<Object>(list.size());
                Iterator<Object> i = list.iterator();
                while (i.hasNext())
                {
                    m_sortedList.add(i.next());
                }
            }
            else if (array != null)
            {
                m_sortedList = new ArrayList<Object>(array.length);
                for (Object row : array)
                {
                    m_sortedList.add(row);
                }
            }
            else
            {
                // With no source at all, the sorted iterator yields nothing and does not fail.
                m_sortedList = new ArrayList<Object>(0);
            }
            // The sort evaluates the sort expression against each row under the same row variable
            // that the item bindings use. ascending set to false reverses the order.
            CollectionUtils.sort(m_sortedList,
                                 BoundPropertiesSelectItemGroupProvider.this.getSortExpression(),
                                 isAscending(),
                                 getRowVariable());
        }
        
        /*
         * (non-Javadoc)
         * @see java.util.Iterator#hasNext()
         */
        public boolean hasNext()
        {
            return m_index < m_sortedList.size();
        }
        
        /*
         * (non-Javadoc)
         * @see java.util.Iterator#next()
         */
        public ISelectItemProvider next()
        {
            if (!hasNext())
            {
                throw new NoSuchElementException(String.valueOf(m_index));
            }
            // A new SelectItem is made for each element, so callers must not rely on getting the
            // same instance twice.
            return new SelectItem(m_sortedList.get(m_index++));
        }
        
        /*
         * (non-Javadoc)
         * @see java.util.Iterator#remove()
         */
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
        
        /** the index. */
        protected int m_index;
        /** the sorted list. */
        protected List<Object> m_sortedList;
    }
    
    /**
     * SelectItemCollection
     * <p>
     * Inspects bean properties of objects of the list, table, or array model to generate SelectItem providers on demand.
     * </p>
     */
    protected class SelectItemCollection implements Collection<ISelectItemProvider>
    {
        /* Collection methods. */
        
        /*
         * (non-Javadoc)
         * @see java.util.Collection#equals(java.lang.Object)
         */
        public boolean equals(Object o)
        {
            // Two collections are compared element by element through their own iterators, which
            // re-reads both sources.
            if (o instanceof SelectItemCollection)
            {
                Iterator<ISelectItemProvider> i = iterator();
                Iterator<ISelectItemProvider> j = ((SelectItemCollection)o).iterator();
                while (i.hasNext() && j.hasNext())
                {
                    ISelectItemProvider itemI = i.next();
                    ISelectItemProvider itemJ = j.next();
                    if (i == null && j != null || !itemI.equals(itemJ))
                    {
                        return false;
                    }
                }
                return !i.hasNext() && !j.hasNext();
            }
            return false;
        }
        
        /*
         * (non-Javadoc)
         * @see java.util.Collection#hashCode()
         */
        public int hashCode()
        {
            // The hash is built from the item hashes, which are the hashes of the item values,
            // plus a class-based seed.
            int hashCode = getClass().hashCode() + 1;
            Iterator<ISelectItemProvider> i = iterator();
            while (i.hasNext())
            {
                hashCode += i.next().hashCode();
            }
            return hashCode;
        }
        
        /*
         * (non-Javadoc)
         * @see java.util.Collection#toString()
         */
        public String toString()
        {
            // Each item is appended as its value's string form.
            StringBuffer buffer = new StringBuffer(256).append("[");
            Iterator<ISelectItemProvider> i = iterator();
            while (i.hasNext())
            {
                buffer.append(i.next());
            }
            buffer.append("]");
            return buffer.toString();
        }
        
        /*
         * (non-Javadoc)
         * @see java.util.Collection#add(java.lang.Object)
         */
        public boolean add(ISelectItemProvider o)
        {
            // The collection is a read-only view of the bound source, so every mutator throws.
            throw new UnsupportedOperationException();
        }
        
        /*
         * (non-Javadoc)
         * @see java.util.Collection#addAll(java.util.Collection)
         */
        public boolean addAll(Collection<? extends ISelectItemProvider> c)
        {
            throw new UnsupportedOperationException();
        }
        
        /*
         * (non-Javadoc)
         * @see java.util.Collection#clear()
         */
        public void clear()
        {
            throw new UnsupportedOperationException();
        }
        
        /*
         * (non-Javadoc)
         * @see java.util.Collection#contains(java.lang.Object)
         */
        public boolean contains(Object o)
        {
            // Each item is compared by calling o.equals on it. Because SelectItem equality is
            // based on its value, passing another item from this provider compares the two values.
            Iterator<ISelectItemProvider> i = iterator();
            while (i.hasNext())
            {
                ISelectItemProvider item = i.next();
                if (o != null)
                {
                    if (o.equals(item))
                    {
                        return true;
                    }
                }
                else if (item == null)
                {
                    return true;
                }
            }
            return false;
        }
        
        /*
         * (non-Javadoc)
         * @see java.util.Collection#containsAll(java.util.Collection)
         */
        public boolean containsAll(Collection<?> c)
        {
            // Every element of c must be found, and each lookup walks the whole source again.
            Iterator<?> i = c.iterator();
            while (i.hasNext())
            {
                if (!contains(i.next()))
                {
                    return false;
                }
            }
            return true;
        }
        
        /*
         * (non-Javadoc)
         * @see java.util.Collection#isEmpty()
         */
        public boolean isEmpty()
        {
            ITableContentProvider table = getTable();
            List<Object> list = getList();
            Object[] array = getArray();
            if (table != null)
            {
                int rowCount = table.getRowCount();
                // A positive count answers at once. Zero means empty. Only a negative count,
                // meaning unknown, needs the probe below.
                if (rowCount > 0)
                {
                    return false;
                }
                if (rowCount == 0)
                {
                    return true;
                }
                // The probe of row 0 saves and restores the caller's row index, so asking whether
                // the collection is empty does not move the table.
                int index = table.getRowIndex();
                table.setRowIndex(0);
                boolean available = table.isRowAvailable();
                table.setRowIndex(index);
                return !available;
            }
            if (list != null)
            {
                return list.isEmpty();
            }
            else if (array != null)
            {
                return array.length < 1;
            }
            return true;
        }
        
        /*
         * (non-Javadoc)
         * @see java.util.Collection#iterator()
         */
        public Iterator<ISelectItemProvider> iterator()
        {
            // A sort expression switches to an iterator that copies and sorts every row up front.
            // Without one, rows are read lazily in source order, so later changes to the source
            // show through an iterator that is still in use.
            return BoundPropertiesSelectItemGroupProvider.this.getSortExpression() != null
                    ? new SortedSelectItemIterator() : new SelectItemIterator();
        }
        
        /*
         * (non-Javadoc)
         * @see java.util.Collection#remove(java.lang.Object)
         */
        public boolean remove(Object o)
        {
            throw new UnsupportedOperationException();
        }
        
        /*
         * (non-Javadoc)
         * @see java.util.Collection#removeAll(java.util.Collection)
         */
        public boolean removeAll(Collection<?> c)
        {
            throw new UnsupportedOperationException();
        }
        
        /*
         * (non-Javadoc)
         * @see java.util.Collection#retainAll(java.util.Collection)
         */
        public boolean retainAll(Collection<?> c)
        {
            throw new UnsupportedOperationException();
        }
        
        /*
         * (non-Javadoc)
         * @see java.util.Collection#size()
         */
        public int size()
        {
            ITableContentProvider table = getTable();
            List<Object> list = getList();
            Object[] array = getArray();
            if (table != null)
            {
                int rowCount = table.getRowCount();
                // A known row count is returned directly. A negative count falls through to
                // counting available rows.
                if (rowCount >= 0)
                {
                    return rowCount;
                }
                rowCount = 0;
                int index = table.getRowIndex();
                table.setRowIndex(0);
                // This counts available rows one index at a time. For example, if rows 0, 1 and 2
                // are available and 3 is not, the count is 3. The original row index is restored
                // afterwards.
                for (; table.isRowAvailable(); table.setRowIndex(++rowCount))
                    ;
                table.setRowIndex(index);
                return rowCount;
            }
            if (list != null)
            {
                return list.size();
            }
            else if (array != null)
            {
                return array.length;
            }
            return 0;
        }
        
        /*
         * (non-Javadoc)
         * @see java.util.Collection#toArray()
         */
        public Object[] toArray()
        {
            // The array's component type is SelectItem, so the result can be cast to SelectItem[].
            return toArray(new SelectItem[size()]);
        }
        
        /*
         * (non-Javadoc)
         * @see java.util.Collection#toArray(java.lang.Object[])
         */
        public <T> T[] toArray(T[] a)
        {
            // size may probe the table, and the iterator below may walk it again.
            int size = size();
            if (a == null)
                a = (T[])new SelectItem[size];
            // An array that is too small is replaced by a new one of the same component type and
            // exact size. A larger array keeps its length, and slots past the last item are left
            // as they were.
            if (a.length < size)
            {
                a = (T[])Array.newInstance(a.getClass().getComponentType(), size);
            }
            Iterator<ISelectItemProvider> iterator = iterator();
            // Filling stops at whichever comes first, the array length or the end of the iterator.
            for (int i = 0; i < a.length && iterator.hasNext(); ++i)
            {
                a[i] = (T)iterator.next();
            }
            return a;
        }
    }
    
    /** the serial version UID. */
    private static final long serialVersionUID = -2529894380629265675L;
    /** the table. */
    protected ITableContentProvider m_table;
    /** the list. */
    protected List<Object> m_list;
    /** the array. */
    protected Object[] m_array;
    /** the description property binding. */
    protected ValueExpression m_description;
    /** the disabled property binding. */
    protected ValueExpression m_disabled;
    /** the icon property binding. */
    protected ValueExpression m_icon;
    /** the label property binding. */
    protected ValueExpression m_label;
    /** the style property binding. */
    protected ValueExpression m_style;
    /** the value property binding. */
    protected ValueExpression m_value;
    /** the escape property binding. */
    protected ValueExpression m_escape;
    /** the row variable. */
    protected String m_var;
    /** the sort model property. */
    protected ValueExpression m_sort;
    /** the ascending sort order property. */
    protected boolean m_ascending = true;
}
