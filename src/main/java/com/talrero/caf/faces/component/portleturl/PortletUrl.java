package com.talrero.caf.faces.component.portleturl;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.faces.component.BaseComponent;
import com.talrero.caf.portlet.IPortletURL;
import com.talrero.caf.portlet.PortletURLFactory;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.portlet.PortletMode;
import javax.portlet.WindowState;

/**
 * PortletUrl component type definition. PortletUrl component is used to generate
 * IPortletURL objects.
 * */
public class PortletUrl extends BaseComponent {
	/**
	 * Type values; any type other than ACTION is treated as render.
	 */
	public static final String RENDER = "render";
	public static final String ACTION = "action";

	public static final String COMPONENT_FAMILY = "com.talrero.caf.faces.component.portleturl";

	enum PropertyKeys {
		portletMode, windowState, type, secure
	}

	/**
	 * getFamily.
	 */
	@Override
	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	/**
	 * get portlet mode.
	 * 
	 * @return value of portlet mode 
	 */
	public String getPortletMode() {
		return (String) getStateHelper().eval(PropertyKeys.portletMode, "view");
	}

	/**
	 * set portlet mode.
	 * 
	 * @param mode
	 *            value of the portlet mode
	 */
	public void setPortletMode(String mode) {
		getStateHelper().put(PropertyKeys.portletMode, mode);
	}

	/**
	 * gets the window state
	 * 
	 * @return Window state
	 */
	public String getWindowState() {
		return (String) getStateHelper().eval(PropertyKeys.windowState, "normal");
	}

	/**
	 * sets the window state
	 * 
	 * @param state
	 *            state of the window 
	 */
	public void setWindowState(String state) {
		getStateHelper().put(PropertyKeys.windowState, state);
	}

	/**
	 * gets the type of PCM command
	 * 
	 * @return PCM command type
	 */
	public String getType() {
		return (String) getStateHelper().eval(PropertyKeys.type, RENDER);
	}

	/**
	 * sets the type of PCM command. The URL generated will have the specified
	 * type of PCM command. <br>
	 * Possible values of PCM commands are: ACTION, RENDER etc.
	 * 
	 * @param type
	 *            type of the PCM
	 */
	public void setType(String type) {
		getStateHelper().put(PropertyKeys.type, type);
	}

	/**
	 * determines whether a secure protocol should be used
	 * 
	 * @return Boolean
	 * @deprecated use {@link #getSecure()} method instead
	 */
	@Deprecated
	public Boolean isSecure() {
		return (Boolean) getStateHelper().eval(PropertyKeys.secure, null);
	}

	/**
	 * gets secure, or null if no "secure" attribute was specified
	 * @return whether a secure protocol should be used
	 */
	public Boolean getSecure() {
		return (Boolean) getStateHelper().eval(PropertyKeys.secure, null);
	}
	
	/**
	 * sets secure
	 * @param secure
	 *        specifies whether a secure protocol should be used or not
	 */
	public void setSecure(Boolean secure) {
		getStateHelper().put(PropertyKeys.secure, secure);
	}

	/**
	 * creates a portlet url of the given type
	 * 
	 * @param type
	 *            "action" or "render"
	 * 
	 * @return portlet url, or null on error
	 */
	public IPortletURL getPortletUrl(String type) {
		FacesContext context = getFacesContext();

		try {
			IPortletURL url;
			// A null type throws here; the exception is caught below and null is returned.
			if (type.equals(ACTION))
				url = PortletURLFactory.createActionUrl(context);
			else
				url = PortletURLFactory.createRenderUrl(context);

			// Unlike the extended version, a null URL from the factory surfaces as an exception
			// here, logged and returned as null.
			url.setWindowState(new WindowState(getWindowState()));
			url.setPortletMode(new PortletMode(getPortletMode()));
			
			if (getSecure() != null)
				url.setSecure(getSecure());

			List<UIComponent> kids = getChildren();
			for (int index = 0; index < kids.size(); index++) {
				UIComponent kid = kids.get(index);
				// ONLY... parameters!!
				if (kid instanceof Parameter) {
					Parameter param = (Parameter) kid;
					String name = param.getName();
					Object value = param.getValue();

					if (param.isArray() && (value instanceof String)) {
						// an array parameter given as a String is split into a list of values
						value = ListTools.stringToList((String)value).toArray(new String[0]);
					}
					
					// Unlike the extended version, a value converting to null is still passed on
					// as a null parameter.
					if (value instanceof String[]) {
						url.setParameter(name, (String[])value);
					} else {
						// but a parameter may also be a String if there is only one value!!
						value = ObjectUtil.convertToType(value, String.class);
						url.setParameter(name, (String)value);
					}
				}
			}

			return url;
		} catch (Exception e) {
			context.getExternalContext().log(e.getLocalizedMessage(), e);
		}
		return null;
	}

	/**
	 * get a portlet url
	 * 
	 * @return portlet url
	 */
	public IPortletURL getPortletUrl() {
		return getPortletUrl(getType());
	}

	/**
	 * get the portlet url of this component's type.
	 */
	public Object getValue() {
		// The value is regenerated on every call, so each read creates a new URL.
		return getPortletUrl(getType());
	}

	/**
	 * below are just left over methods that are not applicable...
	 */
	public Converter getConverter() {
		return null;
	}

	public Object getLocalValue() {
		// Delegates to getValue, so the local value is also a freshly built URL.
		return getValue();
	}

	public void setConverter(Converter converter) {
	}

	public void setValue(Object value) {
	}
}
