package com.talrero.caf.faces.component.portleturl;

import javax.faces.component.UIComponent;
import javax.faces.component.UIParameter;

/**
 * Portlet URL parameter; with array set, a String value is split into multiple values.
 */
public class Parameter extends UIParameter {
	enum PropertyKeys {
		array
	}
	
	@Override
	public String getFamily() {
		return PortletUrl.COMPONENT_FAMILY;
	}

	public boolean isArray() {
		return (Boolean)getStateHelper().eval(PropertyKeys.array, Boolean.FALSE);
	}

	public void setArray(boolean array) {
		getStateHelper().put(PropertyKeys.array, array);
	}
	
	/* 
	 * In case the Parameter has a PortletUrl as child component,
	 * then return the value of that portlet url. Else return 
	 * super-class's getValue().
	 *
	 * Note that, if the parameter does have a child component,
	 * and that child component is not a PortletUrl, then the value
	 * of the child component is not taken as the parameter value.
	 */
	@Override
	public Object getValue() {
		// Only the first child is checked; if it is a PortletUrl its generated URL becomes the
		// value.
		try {
			if (getChildCount() > 0) {
				UIComponent comp = getChildren().get(0);
				if (comp instanceof PortletUrl) {
					return ((PortletUrl)comp).getValue();
				}
			}
		} catch (Exception e) {
			// Errors from the child URL are logged and the plain parameter value is used instead.
			getFacesContext().getExternalContext().log(e.getLocalizedMessage(), e);
		}
		return super.getValue();
	}
}
