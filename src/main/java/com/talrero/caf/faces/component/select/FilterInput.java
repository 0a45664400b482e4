package com.talrero.caf.faces.component.select;

import com.talrero.caf.faces.component.table.DataPager;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;

/**
 * The <tt>FilterInput</tt> component is used to accept user input for filtering
 * a list of items
 */
@SuppressWarnings("deprecation")
public class FilterInput extends DataPager {
    private static final long serialVersionUID = -3047415356211197080L;

    /**
     * The standard component type for this component.
     */
    public static final String TYPE = "com.talrero.caf.faces.select.FilterInput";

    enum PropertyKeys {
        /** Supports the "showGoButton" property */
        showGoButton,
        /** Supports the "labelText" property */
        labelText
    }

    public FilterInput() {
        setRendererType(TYPE);
    }

    /**
     * Find the component this filter applies to, which is one of
     * <ul>
     * <li>The component specified by the <code>for</code> property.</li>
     * <li>If the <code>for</code> property is not specified, the nearest parent
     * of this component which is a <code>UIData</code> component.</li>
     * </ul>
     */
    public UIComponent getForComponent() {
        // An explicit for id takes precedence; when it is set but names no component, null is
        // returned and no parent search is made.
        String forId = getFor();
        if (!ConvertUtils.isEmpty(forId)) {
            UIComponent forThis = ComponentUtils.findComponent(getFacesContext(), this, forId);
            if (forThis != null) {
                return forThis;
            }
        } else {
            // Find the data parent
            UIComponent parent = getParent();
            // Walks up the ancestors and returns the nearest UIData, or null if the component is
            // not nested in one.
            while (parent != null) {
                if (parent instanceof UIData) {
                    return parent;
                }
                parent = parent.getParent();
            }
        }

        // Not found
        return null;
    }

    public boolean isShowGoButton() {
        // Defaults to false when neither a value nor an expression is stored.
        return (Boolean) getStateHelper().eval(PropertyKeys.showGoButton, Boolean.FALSE);
    }

    public void setShowGoButton(boolean showGoButton) {
        getStateHelper().put(PropertyKeys.showGoButton, showGoButton);
    }

    public String getLabelText() {
        // Returns null when no label text has been set.
        return (String) getStateHelper().eval(PropertyKeys.labelText, null);
    }

    public void setLabelText(String labelText) {
        getStateHelper().put(PropertyKeys.labelText, labelText);
    }
}
