/*
 * Builds an ordered list of select-item providers from many input shapes: JSF UISelectItems,
 * SelectItemGroup, arrays, collections, maps, strings and other providers. Plain items are wrapped
 * in DefaultSelectItemProvider, and groups are kept or built as nested group providers.
 * Constructors delegate to an initialize overload, initialize(Object) dispatches by runtime type,
 * and the overloads append to the shared m_items list, so a later call adds to it.
 * getSelectItemContentProviders and findSelectItemContentProvider read that list, filtered or by
 * value.
 */
package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.CollectionUtils;
import com.talrero.caf.faces.data.IFilterableSelectItemGroupProvider;
import com.talrero.caf.faces.data.ISelectItemGroupProvider;
import com.talrero.caf.faces.data.ISelectItemProvider;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UISelectItems;
import javax.faces.model.SelectItem;
import javax.faces.model.SelectItemGroup;

public class DefaultSelectItemGroupProvider
		extends DefaultSelectItemProvider
		implements Serializable, IFilterableSelectItemGroupProvider
{

	private static final long serialVersionUID = 7389194985637785705L;

	public DefaultSelectItemGroupProvider()
	{
		super();
	}

	/**
	 * Label, description, disabled, style and icon come from the component's attributes, and the
	 * items come from its value.
	 */
	public DefaultSelectItemGroupProvider(UISelectItems component)
	{
		this();
		initialize(component);
	}

	public DefaultSelectItemGroupProvider(ISelectItemGroupProvider group)
	{
		this();
		initialize(group);
	}

	public DefaultSelectItemGroupProvider(SelectItemGroup group)
	{
		this();
		initialize(group);
	}

	public DefaultSelectItemGroupProvider(ISelectItemProvider[] group)
	{
		this();
		initialize(group);
	}

	public DefaultSelectItemGroupProvider(SelectItem[] group)
	{
		this();
		initialize(group);
	}

	public DefaultSelectItemGroupProvider(Collection<?> group)
	{
		this();
		initialize(group);
	}

	public DefaultSelectItemGroupProvider(Map<String, ?> group)
	{
		this();
		initialize(group);
	}

	/**
	 * Handle all other object types, including arrays of other types
	 * @param o
	 */
	public DefaultSelectItemGroupProvider(Object o)
	{
		// Arguments whose static type is Object land in this constructor, and initialize(Object)
		// then routes them by their runtime type.
		this();
		initialize(o);
	}

	/**
	 * Handle all other object types arrays
	 * @param o
	 */
	public DefaultSelectItemGroupProvider(Object[] o)
	{
		this();
		initialize(o);
	}

	/**
	 * Kept in insertion order; filtering and lookups both read from this list.
	 */
	protected List<ISelectItemProvider> m_items = new ArrayList<ISelectItemProvider>(16);
	
	/**
	 * False until setFilterable(true), so by default getFilter has no effect on the returned
	 * providers.
	 */
	protected boolean m_filterable;
	protected String m_filter;

    @Override
    public Collection<ISelectItemProvider> getSelectItemContentProviders ()
    {
        // With no filtering this is the internal list itself, so a caller that changes it changes
        // this provider.
        Collection<ISelectItemProvider> providers = m_items;
        
        // If the list is filterable and not empty, then we'll filter
        if ( isFilterable() && !ConvertUtils.isEmpty(getFilter()) )
        {
            // Create a copy of the list...we don't want to update the original list.
            List<ISelectItemProvider> filtered = new ArrayList<ISelectItemProvider>(m_items);
            // Only the copy is narrowed, so clearing the filter brings every item back.
            CollectionUtils.filter(filtered, getFilter(), new CollectionUtils.SelectItemFilterableValueDecorator());
            providers = filtered;
        }
        return providers;
    }

    @Override
    public boolean isFilterable ()
    {
        return m_filterable;
    }

    @Override
    public String getFilter ()
    {
        return m_filter;
    }

    @Override
    public void setFilter (String filter)
    {
        m_filter = filter;
    }

    @Override
    public ISelectItemProvider findSelectItemContentProvider(Object value)
	{
		Object itemValue;
		// Only top-level entries are searched, without descending into nested groups, and the
		// first match in list order wins.
		for (ISelectItemProvider item : m_items)
		{
			itemValue = item.getValue();

			// Skip group providers that have no label
            if (item instanceof ISelectItemGroupProvider && ConvertUtils.isEmpty(item.getLabel()) )
            {
                continue;
            }

			// Arrays of size one will be passed through custom properties. Translate the value here if needed
			if (itemValue != null &&  itemValue.getClass().isArray() && Array.getLength(itemValue) == 1)
			{
				itemValue = Array.get(itemValue, 0);
			}
			// Special handling of null, null values are ok, and should match a null implying root level
			if (value == null)
			{
				if (itemValue == null)
				{
					return item;
				}
				else
				{
					continue;
				}
			}
			// No null values are fully checked by equals
			if (itemValue != null && value.equals(itemValue))
			{
				return item;
			}
		}
		return null;
	}

	public void initialize(ISelectItemProvider item)
	{
		m_items.add(new DefaultSelectItemProvider(item));
	}

	public void initialize(SelectItem item)
	{
		m_items.add(new DefaultSelectItemProvider(item));
	}

	public void initialize(UISelectItems component)
	{
		Object label = component.getAttributes().get("label");
		if (label != null)
		{
			m_label = label.toString();
		}
		Object description = component.getAttributes().get("description");
		if (description != null)
		{
			m_description = description.toString();
		}
		// Unlike the other attributes, disabled is always overwritten, so a missing attribute sets
		// it to whatever ConvertUtils.isTrue returns for null.
		m_disabled = ConvertUtils.isTrue(component.getAttributes().get(
				"disabled"));
		Object style = component.getAttributes().get("style");
		if (style != null)
		{
			m_style = style.toString();
		}
		// Extended
		Object icon = component.getAttributes().get("icon");
		if (icon != null)
		{
			m_icon = icon.toString();
		}

		// A value of a type none of the overloads handle, or a null value, adds no items.
		initialize(component.getValue());
	}

	public void initialize(ISelectItemGroupProvider group)
	{
		super.initialize(group);
		// The group's own provider objects are added unwrapped, which flattens them into this
		// list.
		m_items.addAll(group.getSelectItemContentProviders());
	}

	public void initialize(SelectItemGroup group)
	{
		super.initialize(group);
		initialize(group.getSelectItems());
	}

	public void initialize(ISelectItemProvider[] group)
	{
		for (int i = 0; i < group.length; i++)
		{
			// Groups are added as they are
			if (group[i] instanceof ISelectItemGroupProvider)
			{
				m_items.add(group[i]);
			}
			else
			{
				m_items.add(new DefaultSelectItemProvider(group[i]));
			}
		}
	}

	public void initialize(SelectItem[] group)
	{
		for (int i = 0; i < group.length; i++)
		{
			// Recursively add groups
			if (group[i] instanceof SelectItemGroup)
			{
				// group[i] has static type SelectItem, so the Object constructor is chosen, and
				// initialize(Object) then takes the SelectItemGroup path.
				m_items.add(new DefaultSelectItemGroupProvider(group[i]));
			}
			else
			{
				m_items.add(new DefaultSelectItemProvider(group[i]));
			}
		}
	}

	public void initialize(Collection<?> group)
	{
		// Collections can hold SelectItemGroup or Object
		Iterator<?> i = group.iterator();
		while (i.hasNext())
		{
			Object o = i.next();

			if (o instanceof ISelectItemGroupProvider)
			{
				m_items.add((ISelectItemGroupProvider) o);
			}
			else if (o instanceof SelectItemGroup)
			{
				m_items.add(new DefaultSelectItemGroupProvider((SelectItemGroup) o));
			}
			else
			{
				// This includes plain ISelectItemProvider and SelectItem elements, which reach
				// DefaultSelectItemProvider's constructor typed as Object.
				m_items.add(new DefaultSelectItemProvider(o));
			}
		}
	}

	public void initialize(Map<String, ?> group)
	{
		Iterator<?> i = group.entrySet().iterator();
		Map.Entry<String, ?> entry;

		while (i.hasNext())
		{
			entry = (Map.Entry<String, ?>) i.next();
			String k = entry.getKey();
			Object v = entry.getValue();
			// Entries with a null key are skipped; the key and value go to the two-argument item
			// constructor in the map's iteration order.
			if (k != null)
			{
				m_items.add(new DefaultSelectItemProvider(k, v));
			}
		}
	}

	public void initialize(String[] array)
	{
		if (array == null)
		{
			return;
		}
		for (String label : array)
		{
			DefaultSelectItemProvider item = new DefaultSelectItemProvider(
					label);
			m_items.add(item);
		}
	}

	/**
	 * Handle all other object types that are not specifically handled
	 * @param array
	 */
	public void initialize(Object[] array)
	{
		if (array == null)
		{
			return;
		}
		// Each element then gets the Collection handling, so group providers and SelectItemGroup
		// elements are still recognized.
		initialize(Arrays.asList(array));
	}

	/**
	 * Initialize the provider using the object inteligently
	 */
	public void initialize(Object o)
	{
		// The order of these checks matters: ISelectItemGroupProvider must precede
		// ISelectItemProvider, SelectItemGroup must precede SelectItem, and String[] must precede
		// Object[], because each earlier type is also an instance of the later one.
		if (o instanceof ISelectItemGroupProvider)
		{
			initialize((ISelectItemGroupProvider) o);
		}
		else if (o instanceof ISelectItemProvider)
		{
			initialize((ISelectItemProvider) o);
		}
		else if (o instanceof SelectItemGroup)
		{
			initialize((SelectItemGroup) o);
		}
		else if (o instanceof SelectItem)
		{
			initialize((SelectItem) o);
		}
		else if (o instanceof ISelectItemProvider[])
		{
			initialize((ISelectItemProvider[]) o);
		}
		else if (o instanceof SelectItem[])
		{
			initialize((SelectItem[]) o);
		}
		else if (o instanceof Collection)
		{
			initialize((Collection<?>) o);
		}
		else if (o instanceof Map)
		{
			initialize((Map<String, ?>) o);
		}
		else if (o instanceof String[])
		{
			initialize((String[]) o);
		}
		else if (o instanceof Object[])
		{
			initialize((Object[]) o);
		}
		else if (o instanceof UISelectItems)
		{
			initialize((UISelectItems) o);
		}
	}

	/**
	 * Add an item to the list of selectable items
	 * @param item
	 */
	public void add(ISelectItemProvider item)
	{
		// The item is added as given, without the wrapping that initialize applies.
		m_items.add(item);
	}

	public void setFilterable(boolean filterable)
	{
		m_filterable = filterable;
	}


}
