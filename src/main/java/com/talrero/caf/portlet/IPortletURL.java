package com.talrero.caf.portlet;

import javax.portlet.PortletURL;

/**
	A render/action URL generated within the context of the local portlet. 
 */
public interface IPortletURL extends PortletURL {
    
	/**
	 * This parameter is appended to the uri of the portlet to control maintaining state across portal pages.
	 */
	public static final String GLOBAL_PARAMETER_KEEP_STATE = "wmp_ks";
	
	/**
	 * The marker of the parameter value that indicates that the state of the portlet should 
	 * be reset when leaving the portal page.
	 */
	public static final String GLOBAL_PARAMETER_RESET_STATE = "wmp_rs";


	/**
	 * Sets the base URL for the current request. 
	 * This should be used when generating URL's that go back to the same resource as the current request.
	 */
	public void setBaseURL(String uri) throws Exception;
	
	/**
	 * Gets the base URL for the current request. This should return 
	 * the same value as the uri parameter value used in the previous {@link #setBaseURL(String)} call.
	 */
	public String getBaseURL();
	

	/**
	 * Sets the portlet method to use for this request. This must be one of IPortlet.PORTLET_METHOD_ACTION or IPortlet.PORTLET_METHOD_RENDER
	 * @param method 
	 * @throws Exception
	 */
	public void setPortletMethod(String method) throws java.lang.Exception;
	
	/**
	 * Sets the portlet layout to use for this request. If this is not set, then it should inherit it
	 * from the action request. In other words if the action URL had a layout of 5-col, and this render URL
	 * doesn't have one set, then the render URL should be generated with the layout of 5-col.
	 */
	public void setPortletLayout(String layout) throws java.lang.Exception;
	
	/**
	 * Clear the parameter values of an existing URI.
	 */
	public void clearParameters();
	
	/**
	 * Remove all parameters of the given name.
	 */
	public void removeParameter(String name);
	
	/**
	 * Sets the target action that this portlet URL should go to. This is most often used on render URL's to specify
	 * that the action for the current portlet is to be assumed. This saves having to resubmit the same ID
	 * in the action every time the portlet is rendered through the admin controller.
	 * 
	 * If the name starts with _ then it is assumed to be the id of an element in the current portlet.
	 * If it starts with a ! then it is treated as this actions ID. 
	 * 
	 * In all other cases it is treated as an action on the current portlet.
	 */
	public void setTargetAction(String name) throws java.lang.Exception;

	/**
	 * Sets the target view of the transition that this portlet URL should go to. 
	 * If the URL is an action URL, then setting this allows the controller to forward the request to the view 
	 * without the need for-rendered an addition request to the controller. 
	 */
	public void setTargetView(String name) throws java.lang.Exception;

	/**
	 * Sets a URL parameter
	 * @param name The name of the URL parameter.
	 * @param value The value of the parameter. Null or empty values removes the parameter.
	 * @param boolean appendToExisting This controls where the name and value is added if there are already values
	 * for the parameter in the URL.
	 */
	public void setParameter(String name, String value, boolean appendToExisting);
	
	/**
	 * Sets a URL parameter
	 * @param name The name of the URL parameter.
	 * @param value An array of the values for the parameter. Null or an empty array will removes the parameter.
	 * @param boolean appendToExisting This controls where the name and value is added if there are already values
	 * for the parameter in the URL.
	 */
	public void setParameter(String name, String[] values, boolean appendToExisting);
	
	/**
	 * Sets a URL parameter for a specific portlet
	 * @param portletNamespace This is the namespace of the portlet this parameter applies to. This is normally
	 * generated via {@link #addPortletURL(String)}.
	 * @param name The name of the URL parameter.
	 * @param value The value of the parameter.  Null or empty item removes the parameter.
	 * @param boolean appendToExisting This controls where the name and value is added if there are already values
	 * for the parameter.
	 */
	public void setParameter(String portletNamespace, String name, String value, boolean appendToExisting);

	/**
	 * Sets a URL parameter for a specific portlet
	 * @param portletNamespace This is the namespace of the portlet this parameter applies to. This is normally
	 * generated via {@link #addPortletURL(String)}.
	 * @param name The name of the URL parameter.
	 * @param value The values of the parameter.  Null or empty items removes the parameter.
	 * @param boolean appendToExisting This controls where the name and value is added if there are already values
	 * for the parameter.
	 */
	public void setParameter(String portletNamespace, String name, String[] values, boolean appendToExisting);
	
	/**
	 * Removes a parameter from a portlet
	 * @param portletNamespace This is the namespace of the portlet this parameter applies to. This is normally
	 * generated via {@link #addPortletURL(String)}.
	 * @param name The name of the URL parameter.
	 */
	public void removeParameter(String portletNamespace, String name);

	/**
	 * Sets a global state parameter on the URL. These state parameters are not sent for each portlet but still maintain
	 * state. this allows for the use of global parameters like search tags that no portlet is also expecting to consume
	 * to be sent along with the request, but not overriding the state of other portlets.
	 */
	public void setGlobalParameter(String name, String value);
	
	/**
	 * Removes a global state parameters on the URL.
	 */
	public void removeGlobalParameter(String name);

	/**
	 * If this render URL will be embedded in another portlet, then that portlet should destroy itself when leaving the page, and
	 * set this so that the state of all descendant portlets are not preserved. This is done by marking the portlet and all descendant
	 * as state=reset in the URL.
	 *  
	 * @param restURI the portlet to recieve the state reset
	 */
	public IPortletURL addPortletURL(String restURI) throws Exception;
	
	/**
	 * Takes a REST URI of a portlet, the same form of value that addPortletURL accepts. Unlike
	 * addPortletURL, it returns nothing, so the caller keeps working on this URL.
	 */
	public void setPortlet(String restURI) throws Exception;
	
	/**
	 * Add an anti-XSRF token (AXSRFT) to the URL, if one does not already exist in this request. This ensures that clean URL render/action requests contain an AXSRFT.
	 * @param isRenderUrl true if the URL is a render url (used to distinguish between render/action URLs in the event that the IPortletURL is BOTH: in order to avoid erroneously removing the render AXSRFT parameter otherwise)
	 */
	public void setAXSRFT(boolean isRenderUrl);
	
	/**
	 * Gives the namespace under which parameters for the portlet at the given URI are keyed. That
	 * is the value the namespaced setParameter and removeParameter overloads expect as their first
	 * argument. It can throw, like the other methods that take a portlet URI.
	 */
	public String getPortletNamespace(String uri) throws Exception;

	/**
	 * Clears state kept by this URL. It is separate from clearParameters, which only drops
	 * parameter values, and from the keep and reset state markers named by the constants above.
	 */
	public void clearState();

}
