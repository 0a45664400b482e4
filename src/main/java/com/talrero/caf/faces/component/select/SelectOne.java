package com.talrero.caf.faces.component.select;

import com.talrero.caf.faces.application.MessageUtils;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.render.html.select.SelectUtils;

import javax.faces.application.FacesMessage;
import javax.faces.component.UISelectOne;
import javax.faces.context.FacesContext;

/**
 * The <b>SelectOne</b> component traverses the children for ISelectItemProvider
 * object collections to match the value. The default mechanism uses the default
 * <code>equals()</code> method.
 */
public class SelectOne extends UISelectOne {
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
            if (SelectUtils.findItem(context, this, value) == null) {

                // Not found; create an error message
                FacesMessage message;
                message = MessageUtils.createError(context, "javax.faces.component.UISelectOne.INVALID");
                context.addMessage(getClientId(context), message);
                setValid(false);
            }
        }
    }

    public boolean isOther() {
        return (Boolean) getStateHelper().eval(PropertyKeys.other, Boolean.FALSE);
    }

    public void setOther(boolean other) {
        getStateHelper().put(PropertyKeys.other, other);
    }

	public String getFilter() {
		return (String) getStateHelper().eval(PropertyKeys.filter, null);
	}

	public void setFilter(String filter) {
		getStateHelper().put(PropertyKeys.filter, filter);
	}
	
	public boolean isSortByLabel() {
		return (Boolean) getStateHelper().eval(PropertyKeys.sortByLabel, Boolean.FALSE);
	}

	public void setSortByLabel(boolean sortByLabel) {
		getStateHelper().put(PropertyKeys.sortByLabel, sortByLabel);
	}
	
	
}
