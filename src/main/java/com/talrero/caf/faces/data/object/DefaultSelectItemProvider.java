package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.data.ISelectItemProvider;

import java.io.Serializable;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItem;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.render.Renderer;

/**
 * A Basic implementation of the {@link ISelectItemProvider} interface with support to 
 * initialize from a {@link SelectItem} object instance and {@link UISelectItem} component 
 * that contains a value of type {@link SelectItem}.
 */
public class DefaultSelectItemProvider extends SelectItem implements Serializable, ISelectItemProvider
{
    /**
     * Field values live in these members rather than in the SelectItem base, and every getter and
     * setter is overridden to use them, so the base fields stay at their defaults.
     */
    private static final long serialVersionUID = 1542422560866442875L;

    protected Object m_value = null;
    protected String m_label = null;
    protected String m_description = null;
    protected boolean m_disabled = false;
    /**
     * Escaping is on by default; initialize(String) and the label/value constructors leave it
     * true.
     */
    protected boolean m_escaped = true;
    protected String m_style = null;
    protected String m_icon = null;
    
    /**
     *  Object from which to extract select item data. This can be an instance of 
     *  {@link ISelectItemProvider}, a {@link SelectItem} object instance, a {@link String} value,
     *  or a {@link UISelectItem} component.
     */
    protected Object source = null;
    
    /**
     * Create an empty Select Item Provider (initialized using {@link #setSource(java.lang.Object)}.
     */
    public DefaultSelectItemProvider()
    {
        super();
    }
    
    /**
     * Create a Select Item Provider based upon the contents of the given {@link SelectItem}.
     * 
     * @param selectItem {@link SelectItem} object instance.
     */
    public DefaultSelectItemProvider(SelectItem selectItem)
    {
        // The chained call only runs super(); the fields are then filled from the item, and the
        // source field stays null.
        this();
        initialize(selectItem);
    }
    
    /**
     * Create a Select Item Provider based upon the component value of the given 
     * {@link UISelectItem} component.
     * @param selectItemComponent {@link UISelectItem} component.
     */
    public DefaultSelectItemProvider(UISelectItem selectItemComponent)
    {
        this();
        initialize(selectItemComponent);
    }

    /**
     * Create a Select Item Provider based upon the given source object.  The following source
     * object data types are supports:
     * <ul>
     * <li> Instance of {@link ISelectItemProvider}.
     * <li> Instance of {@link SelectItem}.
     * <li> {@link UISelectItem} component referencing either a {@link SelectItem} component
     *      value or item properties.
     * <li> {@link String} initialized to a {@link SelectItem#setLabel(String)} and 
     *      {@link SelectItem#setValue(Object)} value.
     * @param source Source object.
     */
    public DefaultSelectItemProvider(Object source)
    {
        // Unlike setSource, this constructor does not record the argument as the source, so
        // getSource() returns null afterwards.
        this();
        initialize(source);
    }
    
    /**
     * Create an instance initialized with the given label and value.
     * 
     * @param label {@link SelectItem#getLabel()}.
     * @param value {@link SelectItem#getValue()}.
     */
    @SuppressWarnings("unchecked")
    public DefaultSelectItemProvider(String label, Object value)
    {
        this();
        m_label = label;
        m_value = value;
    }

    /**
     * Create an instance initialized by explicitly specifying all property values.
     * 
     * @param label {@link SelectItem#getLabel()}.
     * @param value {@link SelectItem#getValue()}.
     * @param description {@link SelectItem#getDescription()}.
     * @param disabled {@link SelectItem#setDisabled(boolean)}.
     * @param style {@link #getStyle()}.
     * @param icon {@link #getIcon()}.
     */
    @SuppressWarnings("unchecked")
    public DefaultSelectItemProvider(String label, Object value, String description,
            boolean disabled, String style, String icon)
    {
        this();
        m_label = label;
        m_value = value;
        m_description = description;
        m_disabled = disabled;
        m_style = style;
        m_icon = icon;
    }

    public Object getValue()
    {
        return m_value;
    }

    public String getLabel()
    {
        return m_label;
    }

    public String getDescription()
    {
        return m_description;
    }

    public boolean isDisabled()
    {
        return m_disabled;
    }

    public boolean isEscape()
    {
        return m_escaped;
    }

    public String getStyle()
    {
        return m_style;
    }

    public String getIcon()
    {
        return m_icon;
    }
    
    /**
     * Uses the string as both value and label; other fields keep their current values.
     */
    public void initialize(String item)
    {
        m_value = item;
        m_label = item;
    }
    
    /**
     * Copies every property, including style and icon, which the SelectItem overload cannot
     * supply.
     */
    public void initialize(ISelectItemProvider item)
    {
        m_value = item.getValue();
        m_label = item.getLabel();
        m_description = item.getDescription();
        m_disabled = item.isDisabled();
        m_style = item.getStyle();
        m_icon = item.getIcon();
        m_escaped = item.isEscape();
    }
    
    /**
     * A plain SelectItem has no style or icon, so those fields keep whatever they held before.
     */
    public void initialize(SelectItem item)
    {
        m_value = item.getValue();
        m_label = item.getLabel();
        m_description = item.getDescription();
        m_disabled = item.isDisabled();
        m_escaped = item.isEscape();
    }

    public void initialize(UISelectItem component)
    {
        // When the component's value is a SelectItem it takes precedence and the item* properties
        // are ignored.
        Object value = component.getValue();
        if (value instanceof SelectItem)
        {
            initialize((SelectItem) value);
        }
        else
        {
            // Requires an active FacesContext and a parent component with a renderer registered
            // for its family and renderer type.
            FacesContext facesContext = FacesContext.getCurrentInstance();
            UIComponent parent = component.getParent();

            // Convert the item value using the renderer of the parent component
            Renderer renderer = facesContext.getRenderKit().getRenderer(parent.getFamily(), 
                    parent.getRendererType());
                            
            // The raw item value goes through the parent's renderer so it has the same type the
            // parent would submit, which lets selected-value comparison match.
            m_value = renderer.getConvertedValue(facesContext, parent,
                    component.getItemValue());
            m_label = component.getItemLabel();
            m_description = component.getItemDescription();
            m_disabled = component.isItemDisabled();
            m_escaped = component.isItemEscaped();
            // Style and icon are read from generic attributes and are only overwritten when
            // present, so earlier values survive a missing attribute.
            Object style = component.getAttributes().get("itemStyle");
            if (style != null)
            {
                m_style = style.toString();
            }
            Object icon = component.getAttributes().get("itemIcon");
            if (icon != null)
            {
                m_icon = icon.toString();
            }
        }
    }

    /**
     * Order matters: an ISelectItemProvider that is also a SelectItem (like this class) must take
     * the first branch to keep style and icon. Null or any other type leaves the state unchanged
     * without an error.
     */
    public void initialize(Object o)
    {
        if (o instanceof ISelectItemProvider)
        {
            initialize((ISelectItemProvider) o);
        }
        else if (o instanceof SelectItem)
        {
            initialize((SelectItem) o);
        }
        else if (o instanceof UISelectItem)
        {
            initialize((UISelectItem) o);
        }
        else if (o instanceof String)
        {
            initialize((String) o);
        }
    }
    
    public void setValue(Object value)
    {
        m_value = value;
    }
    
    public void setLabel(String label)
    {
        m_label = label;
    }

    public void setDescription(String description)
    {
        m_description = description;
    }

    public void setDisabled(boolean disabled)
    {
        m_disabled = disabled;
    }

    public void setEscape(boolean escaped)
    {
        m_escaped = escaped;
    }
    
    public void setStyle(String style)
    {
        m_style = style;
    }
    
    public void setIcon(String icon)
    {
        m_icon = icon;
    }

    /**
     * Initialize the Select Item Provider from the given source object.  The following source
     * object data types are supports:
     * <ul>
     * <li> Instance of {@link ISelectItemProvider}.
     * <li> Instance of {@link SelectItem}.
     * <li> {@link UISelectItem} component referencing either a {@link SelectItem} component
     *      value or item properties.
     * <li> {@link String} initialized to a {@link SelectItem#setLabel(String)} and 
     *      {@link SelectItem#setValue(Object)} value.
     * @param object Source object.
     */
    public void setSource(Object object)
    {
        // The source is stored before initialize runs, so it is kept even when its type is
        // unsupported and nothing is copied.
        source = object;
        initialize(object);
    }
    
    /**
     * Returns the source from which this {@link DefaultSelectItemProvider} was initialized.
     * @return Source from which this {@link DefaultSelectItemProvider} was initialized. Can be a
     *         {@link SelectItem}, {@link UISelectItem}, etc.
     */
    public Object getSource()
    {
        return source;
    }
}
