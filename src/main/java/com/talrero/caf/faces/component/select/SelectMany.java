/*
 * Multi-select input component that, after the shared base checks, rejects a submitted value when
 * SelectUtils cannot match its elements against the items the component offers, and keeps three
 * extra properties in the component state: other, filter and sortByLabel. validateValue turns a
 * collection, an array or a single object into a list before the check. getSelectedValues applies
 * similar handling to the current value but returns an Object array.
 */
package com.talrero.caf.faces.component.select;

import com.talrero.caf.faces.application.MessageUtils;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.render.html.select.SelectUtils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.UISelectMany;
import javax.faces.context.FacesContext;

/**
 * The <b>SelectMany</b> component traverses the children for ISelectItemProvider
 * object collections to match the value. The default mechanism uses the default
 * <code>equals()</code> method.
 */
public class SelectMany extends UISelectMany {
    /**
     * Properties
     */
    enum PropertyKeys {
        /** Supports the "other" property */
        other,
		/** Supports the "filter" property */
		filter,
		/** Supports the "sortByLabel" property */
		sortByLabel
    }

    /**
     * Perform a validation
     */
    @Override
    protected void validateValue(FacesContext context, Object value) {
        // Perform basic validation
        ComponentUtils.baseValidateValue(context, this, value);

        // Make sure the value is valid
        if (isValid() && !ComponentUtils.isEmptyValue(value) && !isOther()) {

            // Iterate over the elements
            List<Object> values = new LinkedList<Object>();
            // A Collection is copied as is; an array of any element type, primitives included, is
            // read element by element through reflection; any other object counts as a single
            // selected value.
            if (value instanceof Collection<?>) {
                values.addAll(((Collection<?>) value));
            } else if (value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) {
                    values.add(Array.get(value, i));
                }
            } else {
                values.add(value);
            }
            // On failure the standard UISelectMany.INVALID message is queued under this
            // component's client id and the component is marked invalid; the isValid() guard above
            // skips this check once the base validation has already failed.
            if (!SelectUtils.containsItems(context, this, values)) {
                FacesMessage message;
                message = MessageUtils.createError(context, "javax.faces.component.UISelectMany.INVALID");
                context.addMessage(getClientId(context), message);
                setValid(false);
            }
        }
    }

    /**
     * Get the selected values as an array
     * 
     * @return Object[] the values
     */
    public Object[] getSelectedValues() {
        Object value = getValue();
        // Null and Object arrays are returned unchanged, a Collection is copied into a new array,
        // and a primitive array such as int[] {3, 5} becomes a new Object[] {3, 5} of Integers; a
        // scalar such as a String reaches the ClassCastException below.
        if ((value == null) || (value instanceof Object[])) {
            return (Object[]) value;
        } else {
            if (value instanceof Collection) {
                return ((Collection) value).toArray();
            } else if (value.getClass().isArray()) {
                Object[] result = new Object[Array.getLength(value)];
                for (int i = 0; i < result.length; i++) {
                    result[i] = Array.get(value, i);
                }
                return result;
            }
        }
        throw new ClassCastException(value.getClass().getName());
    }

    public boolean isOther() {
        // Falls back to false when no local value or binding is set; when true, validateValue
        // skips the item check, so values outside the offered items are accepted.
        return (Boolean) getStateHelper().eval(PropertyKeys.other, Boolean.FALSE);
    }

    public void setOther(boolean other) {
        getStateHelper().put(PropertyKeys.other, other);
    }

	public String getFilter() {
		// Null when neither a local value nor a binding is set.
		return (String) getStateHelper().eval(PropertyKeys.filter, null);
	}

	public void setFilter(String filter) {
		getStateHelper().put(PropertyKeys.filter, filter);
	}

	public boolean isSortByLabel() {
		// Falls back to false when neither a local value nor a binding is set.
		return (Boolean) getStateHelper().eval(PropertyKeys.sortByLabel, Boolean.FALSE);
	}

	public void setSortByLabel(boolean sortByLabel) {
		getStateHelper().put(PropertyKeys.sortByLabel, sortByLabel);
	}
}
