package com.talrero.caf.faces.component.portleturl;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.portlet.IPortletURL;
import com.talrero.caf.portlet.PortletURLFactory;

import java.util.List;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.portlet.PortletMode;
import javax.portlet.WindowState;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Portlet URL component that adds target portlet, action, view, layout, method, state flags, an
 * AXSRFT switch and nested child portlet URLs.
 */
public class ExtendedPortletUrl extends PortletUrl {
	private static final Log log = LogFactory.getLog(ExtendedPortletUrl.class);
	
	enum PropertyKeys {
		baseUrl, portlet, portletMethod, portletLayout, targetAction, targetView,
		keepState, resetState, axsrft
	}
	
	/*
	 * Get the base url for the generated portlet url. Default is null. If not null, then 
	 * the generated portlet url will be based on this url. Not allowed for child portlet urls.
	 */
	public String getBaseUrl() {
		return (String) getStateHelper().eval(PropertyKeys.baseUrl, null);
	}

	/*
	 * Set the base url for the generated portlet url. Default is null. If set to a non-null
	 * value, then the generated portlet url will be based on this url.
	 */
	public void setBaseUrl(String baseUrl) {
		getStateHelper().put(PropertyKeys.baseUrl, baseUrl);
	}

	/*
	 * Get the portlet to which the portlet url will be targeted.
	 */
	public String getPortlet() {
		return (String) getStateHelper().eval(PropertyKeys.portlet, null);
	}

	/*
	 * Set the portlet to which the portlet url will be targeted.
	 */
	public void setPortlet(String portlet) {
		getStateHelper().put(PropertyKeys.portlet, portlet);
	}

	/*
	 * If the portletUrl returned is for a deep portal page, then get the 
	 * portlet layout to which this portlet url should be targeted.
	 */
	public String getPortletLayout() {
		return (String) getStateHelper().eval(PropertyKeys.portletLayout, null);
	}

	/*
	 * If the portletUrl returned is for a deep portal page, then set the 
	 * portlet layout to which this portlet url should be targeted.
	 */
	public void setPortletLayout(String portletLayout) {
		getStateHelper().put(PropertyKeys.portletLayout, portletLayout);
	}

	/*
	 * Get the method in the portlet class to be invoked.
	 */
	public String getPortletMethod() {
		return (String) getStateHelper().eval(PropertyKeys.portletMethod, null);
	}

	/*
	 * Set the method in the portlet class to be invoked.
	 */
	public void setPortletMethod(String portletMethod) {
		getStateHelper().put(PropertyKeys.portletMethod, portletMethod);
	}

	/*
	 * Get the target action for the portlet URL. If no value is set, the expression
	 * string of the "targetAction" value binding is returned. See {@link #getTargetView()}.
	 */
	public String getTargetAction() {
		// value binding?
		String action = (String)getStateHelper().get(PropertyKeys.targetAction);
		if (action == null) {
			ValueExpression ve = getValueExpression("targetAction");
			if (ve != null)
				action = ve.getExpressionString();
		}
		return action;
	}
	
	/*
	 * Set the target action for the portlet URL. See {@link #setTargetView(String)}.
	 */
	public void setTargetAction(String action) {
		getStateHelper().put(PropertyKeys.targetAction, action);
	}

	/*
	 * Get the view ID (a JSP page, a JSF page or anything else that comes after "view://")
	 * for which the request should be mapped.
	 */
	public String getTargetView() {
		return (String)getStateHelper().eval(PropertyKeys.targetView, null);
	}
	
	/*
	 * Set the view ID (a JSP page, a JSF page or anything else that comes after "view://")
	 * for which the request should be mapped.
	 */
	public void setTargetView(String targetView) {
		getStateHelper().put(PropertyKeys.targetView, targetView);
	}
	
	/*
	 * Whether to preserve state in this page. Default is "false".
	 */
	public boolean isKeepState() {
		return (Boolean)getStateHelper().eval(PropertyKeys.keepState, Boolean.FALSE);
	}
	
	/*
	 * Whether to preserve state in this page. Default is "false".
	 */
	public void setKeepState(boolean keepState) {
		getStateHelper().put(PropertyKeys.keepState, keepState);
	}

	/*
	 * Whether to reset state. Default is "false". 
	 */
	public boolean isResetState() {
		return (Boolean)getStateHelper().eval(PropertyKeys.resetState, Boolean.FALSE);
	}
	
	/*
	 * Whether to reset state. Default is "false". 
	 */
	public void setResetState(boolean resetState) {
		getStateHelper().put(PropertyKeys.resetState, resetState);
	}

	/*
	 * Whether to add the AXSRFT token to the portlet URL. Default is "true".
	 */
	public boolean isAxsrft() {
		return (Boolean)getStateHelper().eval(PropertyKeys.axsrft, Boolean.TRUE);
	}
	
	/*
	 * Whether to add the AXSRFT token to the portlet URL. Default is "true".
	 */
	public void setAxsrft(boolean axsrft) {
		getStateHelper().put(PropertyKeys.axsrft, axsrft);
	}

	/* 
	 * Returns a new IPortletURL for the type (specified as "action" or "render" - ref: PortletUrl.RENDER,
	 * PortletUrl.ACTION). Overrides {@link PortletUrl#getPortletUrl(String)}.
	 */
	@Override
	public IPortletURL getPortletUrl(String type) {
		FacesContext context = getFacesContext();

		try {
			IPortletURL url;
			// Any type other than "action", including an unknown string, yields a render URL; a
			// null type throws and is logged below.
			if (type.equals(PortletUrl.ACTION))
				url = PortletURLFactory.createActionUrl(context);
			else
				url = PortletURLFactory.createRenderUrl(context);
			// The factory may return null, in which case no URL is produced.
			if (url == null)
				return null;

			setPortletUrlProperties(url, this, false);
			return url;
		} catch (Exception e) {
			context.getExternalContext().log(e.getLocalizedMessage(), e);
		}
		return null;
	}

	/**
	 * Copies this component's settings, parameters and child URLs onto url; calls itself for each
	 * child URL with isChildUrl true.
	 */
	protected void setPortletUrlProperties(IPortletURL url, ExtendedPortletUrl urlComp, boolean isChildUrl) throws Exception {
		// the base url
		String baseUrl = urlComp.getBaseUrl();
		// Empty strings are treated like unset, so the URL keeps whatever it already had for each
		// of these properties.
		if (StringTools.notEmpty(baseUrl)) {
			if (!isChildUrl)
				url.setBaseURL(baseUrl);
			else 
				log.warn("BaseUrl is not allowed for child portlet urls: " + baseUrl);
		}
		
		// the portlet to which this url is targeted..
		String portlet = urlComp.getPortlet();
		if (StringTools.notEmpty(portlet))
			url.setPortlet(portlet);
		
		// the target action within this portlet
		String action = urlComp.getTargetAction();
		if (StringTools.notEmpty(action))
			url.setTargetAction(action);

		// the target view within this portlet... any string...
		String targetView = urlComp.getTargetView();
		if (StringTools.notEmpty(targetView))
			url.setTargetView(targetView);

		// the deep portal page to which this portlet url is targeted
		String layout = urlComp.getPortletLayout();
		if (StringTools.notEmpty(layout))
			url.setPortletLayout(layout);

		// the method that should be invoked...
		String method = urlComp.getPortletMethod();
		if (StringTools.notEmpty(method))
			url.setPortletMethod(method);

		// the window and portlet modes...
		url.setWindowState(new WindowState(urlComp.getWindowState()));
		url.setPortletMode(new PortletMode(urlComp.getPortletMode()));
		
		// security...
		Boolean secure = urlComp.getSecure();
		// Secure is only applied when explicitly set, leaving the URL default otherwise.
		if (secure != null)
			url.setSecure(secure);
		
		// the AXSRFT token
		url.setAXSRFT(urlComp.isAxsrft());

		// now check if any child components are available...
		List<UIComponent> kids = urlComp.getChildren();
		
		// parameters for the current portlet come first...
		for (int index=0; index<kids.size(); index++) {
			UIComponent kid = kids.get(index);
			
			// ONLY... parameters!!
			if (kid instanceof Parameter) {
				boolean encoded = true;
				if (kid instanceof ExtendedParameter) {
					encoded = ((ExtendedParameter)kid).isEncoded();
				}
				
				Parameter param = (Parameter)kid;
				String name = param.getName();
				Object value = param.getValue();
				
				// Only a String is split; an existing array or other object passes through
				// unchanged.
				if (param.isArray() && (value instanceof String)) {
					// an array parameter given as a String is split into a list of values
					value = ListTools.stringToList((String)value).toArray(new String[0]);
				}

				if (value instanceof String[]) {
					url.setParameter(name, (String[])value, encoded);
				} else {
					// but a parameter may also be a String if there is only one value!!
					value = ObjectUtil.convertToType(value, String.class);
					// A value that converts to null is skipped, so the parameter is not added at
					// all.
					if (value != null)
						url.setParameter(name, (String)value, encoded);
				}
			}
		}
		
		// child portlet urls are handled after all parameters of this url have been set
		for (int index=0; index<kids.size(); index++) {
			UIComponent kid = kids.get(index);
			if (kid instanceof ExtendedPortletUrl) {
				ExtendedPortletUrl childUrlComp = (ExtendedPortletUrl)kid;

				IPortletURL childUrl = null;
				// Action children reuse the parent URL; render children need a non-empty portlet
				// to get their own nested URL.
				if (PortletUrl.ACTION.equals(childUrlComp.getType())) {
					// action child urls apply to the parent portlet url
					childUrl = url;
				} else {
					// This reassigns portlet, so the warning below shows the child's portlet
					// value, which may be null or empty.
					portlet = childUrlComp.getPortlet();
					if (StringTools.notEmpty(portlet))
						childUrl = url.addPortletURL(portlet);
				}
				
				if (childUrl == null) {
					log.warn("No valid target portlet is defined for child portlet url: [" + portlet + "]");
				}
				else {
					setPortletUrlProperties(childUrl, childUrlComp, true);
				}
			}
		}
		
		// Global flags are removed when false so a reused URL does not keep a stale value.
		if (urlComp.isKeepState())
			url.setGlobalParameter("wmp_ks", "true");
		else
			url.removeGlobalParameter("wmp_ks");
		
		if (urlComp.isResetState())
			url.setGlobalParameter("wmp_rs", "true");
		else
			url.removeGlobalParameter("wmp_rs");
	}
}
