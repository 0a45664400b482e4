package com.talrero.caf.faces.render.html.select;

import com.talrero.caf.faces.component.select.SelectItemsIterator;
import com.talrero.caf.faces.component.select.TopSelectItemsIterator;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.IFilterableSelectItemGroupProvider;
import com.talrero.caf.faces.data.ISelectItemGroupProvider;
import com.talrero.caf.faces.data.ISelectItemProvider;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class SelectUtils
{
    /**
     * Builds an element id that is safe for the given value; a null value yields "<clientId>:".
     */
    public static String createClientOptionId(FacesContext facesContext, UIComponent component, String value)
    {
        // Make sure we have a non-null value
        if (value == null)
        {
            value = "";
        }

        // Get the base client id of the owner
        String tableId = component.getClientId(facesContext);

        // Pre-size the buffer
        StringBuffer b = new StringBuffer(tableId.length() + value.length() * 2);

        // Write out the base id, then the value
        b.append(tableId).append(":");
        // Escaping starts after the separator, so colons in the client id are kept.
        int i = b.length();
        b.append(value);

        // Each value character outside a-zA-Z0-9_-. is replaced by u_<hex>_
        while (i < b.length())
        {
            char ch = b.charAt(i);
            if (((ch < 'a') || (ch > 'z')) && ((ch < 'A') || (ch > 'Z')) && ((ch < '0') || (ch > '9')) && (ch != '_') && (ch != '-') && (ch != '.'))
            {
                // Replace the character with the token
                b.replace(i, i + 1, "u_0000_");
                // i now points just past the token, so the loop resumes after it and never rescans
                // the inserted text.
                i += 7;

                // Fill in the hex code
                String unicode = Integer.toHexString(((int)ch) & 0xFFFF);
                // The hex digits overwrite the right end of the zeros, e.g. space becomes "u_20_"
                // from "u_0000_" after replacing "00" with "20"; for four digits the zeros are
                // replaced fully.
                b.replace((i - unicode.length()) - 1, i - 1, unicode);
            }
            else
            {
                i++;
            }
        }

        // And return what we have
        return (b.toString());
    }

    public static ISelectItemProvider findItem(FacesContext facesContext, UIComponent component, Object value)
    {
        // Check to see if we have a filterable hierarchical source
        Iterator<ISelectItemProvider> providers = new TopSelectItemsIterator(component);
        // Only the first top-level provider is checked; a filterable one answers the lookup itself
        // without walking all items.
        if (providers.hasNext())
        {
            // Fetch the first one only
            Object provider = providers.next();
            if (provider instanceof IFilterableSelectItemGroupProvider)
            {
                IFilterableSelectItemGroupProvider filterableProvider = (IFilterableSelectItemGroupProvider)provider;
                if (filterableProvider.isFilterable())
                {
                    return (filterableProvider.findSelectItemContentProvider(value));
                }
            }
        }

        // One pass, find the item
        Iterator<ISelectItemProvider> i = new SelectItemsIterator(component);
        while (i.hasNext())
        {
            ISelectItemProvider item = i.next();
            Object itemValue = item.getValue();

            // Skip groups without a label
            if ((item instanceof ISelectItemGroupProvider) && ConvertUtils.isEmpty(item.getLabel()))
            {
                continue;
            }

            // Unwrap single-element arrays
            if ((itemValue != null) && itemValue.getClass().isArray() && (Array.getLength(itemValue) == 1))
            {
                itemValue = Array.get(itemValue, 0);
            }

            // nulls first
            if (value == null)
            {
                if (itemValue == null)
                {
                    return (item);
                }
            }

            // Otherwise the item must just respond to .equals
            else if ((itemValue != null) && value.equals(itemValue))
            {
                return (item);
            }
        }

        // Didn't find it
        return (null);
    }

    /**
     * Returns true only when every value matches some item; an empty collection counts as
     * contained.
     */
    public static boolean containsItems(FacesContext facesContext, UIComponent component, Collection<?> values)
    {
        // Handle the trivial case of no values
        if (values.isEmpty())
        {
            return (true);
        }

        // Check to see if we have a filterable hierarchical source
        Iterator<?> providers = new TopSelectItemsIterator(component);
        if (providers.hasNext())
        {
            // Fetch the first one only
            Object provider = providers.next();
            if (provider instanceof IFilterableSelectItemGroupProvider)
            {
                IFilterableSelectItemGroupProvider filterableProvider = (IFilterableSelectItemGroupProvider)provider;
                if (filterableProvider.isFilterable())
                {
                    // Find each value
                    for (Object value : values)
                    {
                        if (filterableProvider.findSelectItemContentProvider(value) == null)
                        {
                            return (false);
                        }
                    }
                    return (true);
                }
            }
        }

        // Make a copy so as not to destroy
        values = new ArrayList<Object>(values);

        // One pass, find the item
        Iterator<ISelectItemProvider> i = new SelectItemsIterator(component);
        while (i.hasNext())
        {
            ISelectItemProvider item = i.next();
            Object itemValue = item.getValue();

            // Skip groups without a label
            if ((item instanceof ISelectItemGroupProvider) && ConvertUtils.isEmpty(item.getLabel()))
            {
                continue;
            }

            // Unwrap single-element arrays
            if ((itemValue != null) && itemValue.getClass().isArray() && (Array.getLength(itemValue) == 1))
            {
                itemValue = Array.get(itemValue, 0);
            }

            // Remove the value from the list
            values.remove(itemValue);

            // Did we find them all?
            if (values.isEmpty())
            {
                return (true);
            }
        }

        // Didn't find them
        return (false);
    }
}
