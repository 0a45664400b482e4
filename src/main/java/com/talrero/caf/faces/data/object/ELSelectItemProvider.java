package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ContentProviderUtils;
import com.talrero.caf.faces.data.ISelectItemProvider;

import java.io.Serializable;

import javax.faces.model.SelectItem;

/**
 * A {@link SelectItem} derived bridge that wraps a given JavaBeans compliant object and retrieves
 * the JavaBeans property data for its label, value, etc. from the fields of the given object.
 */
public class ELSelectItemProvider extends SelectItem implements Serializable, ISelectItemProvider
{
    private static final long serialVersionUID = 4297467583049649369L;

    /**
     * The wrapped object is read again on every getter call, so each value follows the object's
     * current state.
     */
    protected Object m_o = null;
    
    /**
     * The name of the property of the object that stores the label to associate with the value.
     * This name can be a simple name (e.g., "x"), or a compound expression (e.g., "x.y"); if the 
     * object referenced by compound expression becomes null an exception will be thrown.
     * @see com.talrero.caf.faces.convert.ConvertUtils#toString(Object)
     */
    protected String m_labelFieldName = null;
 
    /**
     * The name of the property of the object that stores the value to associate with the label.
     * This name can be a simple name (e.g., "x"), or a compound expression (e.g., "x.y"); if the 
     * object referenced by compound expression becomes null an exception will be thrown.
     */
    protected String m_valueFieldName = null;

    /**
     * The name of the property of the object that stores the descriptive information about this
     * value to associate with the label.
     * This name can be a simple name (e.g., "x"), or a compound expression (e.g., "x.y"); if the 
     * object referenced by compound expression becomes null an exception will be thrown.
     * @see com.talrero.caf.faces.convert.ConvertUtils#toString(Object)
     */
    protected String m_descriptionFieldName = null;

    /**
     * The name of the property of the object that stores whether the value to associate with the 
     * label is disabled or not.
     * This name can be a simple name (e.g., "x"), or a compound expression (e.g., "x.y"); if the 
     * object referenced by compound expression becomes null an exception will be thrown.
     * @see com.talrero.caf.faces.convert.ConvertUtils#isTrue(Object)
     */
    protected String m_disabledFieldName = null;

    /**
     * The name of the property of the object that stores the CSS style of the item.
     * This name can be a simple name (e.g., "x"), or a compound expression (e.g., "x.y"); if the 
     * object referenced by compound expression becomes null an exception will be thrown.
     * @see com.talrero.caf.faces.convert.ConvertUtils#toString(Object)
     */
    protected String m_styleFieldName = null;

    /**
     * The name of the property of the object that stores the icon of the item.
     * This name can be a simple name (e.g., "x"), or a compound expression (e.g., "x.y"); if the 
     * object referenced by compound expression becomes null an exception will be thrown.
     * @see com.talrero.caf.faces.convert.ConvertUtils#toString(Object)
     */
    protected String m_iconFieldName = null;
    
    /**
     * Create an unintialized instance of this class.
     */
    public ELSelectItemProvider()
    {
        // The SelectItem base fields are never used; every getter computes its result from the
        // wrapped object.
        super();
    }
    
    /**
     * Create an instance initialized with the given object instance and field names.
     * @param o Object instance from which to extract the field data.
     * @param labelFieldName The name of the property of the object that stores the label to 
     *          associate with the value.
     * @param valueFieldName  The name of the property of the object that stores the value to 
     *          associate with the label.
     */
    public ELSelectItemProvider(Object o, 
                String labelFieldName, String valueFieldName)
    {
        this();
        m_o = o;
        m_labelFieldName = labelFieldName;
        m_valueFieldName = valueFieldName;
    }

    /**
     * Create an instance initialized with the given object instance and field names.
     * @param o Object instance from which to extract the field data.
     * @param labelFieldName The name of the property of the object that stores the label to 
     *          associate with the value.
     * @param valueFieldName  The name of the property of the object that stores the value to 
     *          associate with the label.
     * @param descriptionFieldName The name of the property of the object that stores the 
     *          descriptive information.
     * @param disabledFieldName The name of the property of the object that stores if the 
     *          {@link SelectItem} is disabled or not.
     * @param styleFieldName The name of the property of the object that stores the CSS style
     *          to be applied (if any) to the {@link SelectItem}.
     * @param iconFieldName The name of the property of the object that stores the icon file 
     *          or resource path.
     */
    public ELSelectItemProvider(Object o, 
                String labelFieldName, String valueFieldName, 
                String descriptionFieldName, String disabledFieldName, String styleFieldName,
                String iconFieldName)
    {
        // Any field name left null makes its getter return null, or false for isDisabled, without
        // reading the object.
        this(o, labelFieldName, valueFieldName);
        m_descriptionFieldName = descriptionFieldName;
        m_disabledFieldName = disabledFieldName;
        m_styleFieldName = styleFieldName;
        m_iconFieldName = iconFieldName;
    }    
    
    /**
     * @see com.talrero.caf.faces.data.ISelectItemProvider#getDescription()
     */
    public String getDescription()
    {
        // A null field name means the property is not mapped; this is different from a mapped
        // property whose value is null.
        if (m_descriptionFieldName == null)
        {
            return null;
        }
        // The property value is converted with ConvertUtils.toString, so non-string properties
        // still produce a string.
        return ConvertUtils.toString(ContentProviderUtils.getValue(m_o, m_descriptionFieldName));
    }

    /**
     * @see com.talrero.caf.faces.data.ISelectItemProvider#getIcon()
     */
    public String getIcon()
    {
        if (m_iconFieldName == null)
        {
            return null;
        }
        // Returns the property's string form, which is treated as an icon file or resource path.
        return ConvertUtils.toString(ContentProviderUtils.getValue(m_o, m_iconFieldName));
    }

    /**
     * @see com.talrero.caf.faces.data.ISelectItemProvider#getLabel()
     */
    public String getLabel()
    {
        if (m_labelFieldName == null)
        {
            return null;
        }
        // Reads the label on every call; an invalid compound path throws from here rather than at
        // construction.
        return ConvertUtils.toString(ContentProviderUtils.getValue(m_o, m_labelFieldName));
    }

    /**
     * @see com.talrero.caf.faces.data.ISelectItemProvider#getStyle()
     */
    public String getStyle()
    {
        if (m_styleFieldName == null)
        {
            return null;
        }
        // The style is read from the object each time it is requested, not stored.
        return ConvertUtils.toString(ContentProviderUtils.getValue(m_o, m_styleFieldName));
    }

    /**
     * @see com.talrero.caf.faces.data.ISelectItemProvider#getValue()
     */
    public Object getValue()
    {
        if (m_valueFieldName == null)
        {
            return null;
        }
        // The value is returned unconverted, keeping its original type for comparison with
        // selected values.
        return ContentProviderUtils.getValue(m_o, m_valueFieldName);
    }

    /**
     * @see com.talrero.caf.faces.data.ISelectItemProvider#isDisabled()
     */
    public boolean isDisabled()
    {
        // An unmapped disabled field means the item is always enabled.
        if (m_disabledFieldName == null)
        {
            return false;
        }
        // ConvertUtils.isTrue decides truthiness, so non-boolean properties such as strings are
        // accepted.
        return ConvertUtils.isTrue(ContentProviderUtils.getValue(m_o, m_disabledFieldName));
    }
    /**
     * Set the object instance from which to return the properties of.
     * @param o Object instance from which to return the properties of.
     */
    public void setObject(Object o)
    {
        // Because nothing is cached, changing the object takes effect on the next getter call.
        m_o = o;
    }
    
    /**
     * Get the object instance from which to return the property data of.
     * @return Object instance from which to return the property data of.
     */
    public Object getObject()
    {
        return m_o;
    }

    /**
     * The name of the property of the object that stores the descriptive information about this
     * value to associate with the label.
     * This name can be a simple name (e.g., "x"), or a compound expression (e.g., "x.y"); if the 
     * object referenced by compound expression becomes null an exception will be thrown.
     * @see com.talrero.caf.faces.convert.ConvertUtils#toString(Object)
     */
    public String getDescriptionFieldName()
    {
        return m_descriptionFieldName;
    }

    /**
     * The name of the property of the object that stores the descriptive information about this
     * value to associate with the label.
     * This name can be a simple name (e.g., "x"), or a compound expression (e.g., "x.y"); if the 
     * object referenced by compound expression becomes null an exception will be thrown.
     * @see com.talrero.caf.faces.convert.ConvertUtils#toString(Object)
     */
    public void setDescriptionFieldName(String descriptionFieldName)
    {
        m_descriptionFieldName = descriptionFieldName;
    }

    /**
     * The name of the property of the object that stores whether the value to associate with the 
     * label is disabled or not.
     * This name can be a simple name (e.g., "x"), or a compound expression (e.g., "x.y"); if the 
     * object referenced by compound expression becomes null an exception will be thrown.
     * @see com.talrero.caf.faces.convert.ConvertUtils#isTrue(Object)
     */
    public String getDisabledFieldName()
    {
        return m_disabledFieldName;
    }

    /**
     * The name of the property of the object that stores whether the value to associate with the 
     * label is disabled or not.
     * This name can be a simple name (e.g., "x"), or a compound expression (e.g., "x.y"); if the 
     * object referenced by compound expression becomes null an exception will be thrown.
     * @see com.talrero.caf.faces.convert.ConvertUtils#isTrue(Object)
     */
    public void setDisabledFieldName(String disabledFieldName)
    {
        m_disabledFieldName = disabledFieldName;
    }

    /**
     * The name of the property of the object that stores the icon of the item.
     * This name can be a simple name (e.g., "x"), or a compound expression (e.g., "x.y"); if the 
     * object referenced by compound expression becomes null an exception will be thrown.
     * @see com.talrero.caf.faces.convert.ConvertUtils#toString(Object)
     */
    public String getIconFieldName()
    {
        return m_iconFieldName;
    }

    /**
     * The name of the property of the object that stores the icon of the item.
     * This name can be a simple name (e.g., "x"), or a compound expression (e.g., "x.y"); if the 
     * object referenced by compound expression becomes null an exception will be thrown.
     * @see com.talrero.caf.faces.convert.ConvertUtils#toString(Object)
     */
    public void setIconFieldName(String iconFieldName)
    {
        m_iconFieldName = iconFieldName;
    }

    /**
     * The name of the property of the object that stores the label to associate with the value.
     * This name can be a simple name (e.g., "x"), or a compound expression (e.g., "x.y"); if the 
     * object referenced by compound expression becomes null an exception will be thrown.
     * @see com.talrero.caf.faces.convert.ConvertUtils#toString(Object)
     */
    public String getLabelFieldName()
    {
        return m_labelFieldName;
    }

    /**
     * The name of the property of the object that stores the label to associate with the value.
     * This name can be a simple name (e.g., "x"), or a compound expression (e.g., "x.y"); if the 
     * object referenced by compound expression becomes null an exception will be thrown.
     * @see com.talrero.caf.faces.convert.ConvertUtils#toString(Object)
     */
    public void setLabelFieldName(String labelFieldName)
    {
        m_labelFieldName = labelFieldName;
    }

    /**
     * The name of the property of the object that stores the CSS style of the item.
     * This name can be a simple name (e.g., "x"), or a compound expression (e.g., "x.y"); if the 
     * object referenced by compound expression becomes null an exception will be thrown.
     * @see com.talrero.caf.faces.convert.ConvertUtils#toString(Object)
     */
    public String getStyleFieldName()
    {
        return m_styleFieldName;
    }

    /**
     * The name of the property of the object that stores the CSS style of the item.
     * This name can be a simple name (e.g., "x"), or a compound expression (e.g., "x.y"); if the 
     * object referenced by compound expression becomes null an exception will be thrown.
     * @see com.talrero.caf.faces.convert.ConvertUtils#toString(Object)
     */
    public void setStyleFieldName(String styleFieldName)
    {
        m_styleFieldName = styleFieldName;
    }

    /**
     * The name of the property of the object that stores the value to associate with the label.
     * This name can be a simple name (e.g., "x"), or a compound expression (e.g., "x.y"); if the 
     * object referenced by compound expression becomes null an exception will be thrown.
     */
    public String getValueFieldName()
    {
        return m_valueFieldName;
    }

    /**
     * The name of the property of the object that stores the value to associate with the label.
     * This name can be a simple name (e.g., "x"), or a compound expression (e.g., "x.y"); if the 
     * object referenced by compound expression becomes null an exception will be thrown.
     */
    public void setValueFieldName(String valueFieldName)
    {
        m_valueFieldName = valueFieldName;
    }
}
