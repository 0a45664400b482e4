package com.talrero.caf.portlet;

import java.io.Reader;
import java.util.Map;

/**
 * <p>
 * The IPortletProvider is a service that retrieves a portlet from a source and renders it on-demand. It requires
 * the use of a register an implementation of a the {@link IPortletProviderFactory} in the OSGi container. 
 * </p>
 */
public interface IPortletProvider {
    /**
     * The key that is used in the Map passed to {@link #renderPortlet(String, String, Map)} to pass in the 
     * HttpServletRequest.
     */
	public static final String REQUEST_MAP_KEY = "portletProvider";
	
    /**
     * The key that is used in the Map passed to {@link #renderPortlet(String, String, Map)} to pass in the 
     * portlet type.
     */
	public static final String PORTLET_TYPE_KEY = "portletType";
	
    /**
     * The key that is used in the Map passed to {@link #renderPortlet(String, String, Map)} to pass in the 
     * portlet URI.
     */
	public static final String PORTLET_URI = "portletURI";
	
	/**
	 * Gets the portlet namespace for the given portlet type
	 * @param portletType
	 */
	public String getPortletNamespace(String portletType);
	
	/**
	 * Returns a reader for the HTML of the rendered portlet.
	 * @param portletURI
	 * @param locale
	 * @param properties
	 * 	A map of properties that are passed to the provider to specialize
	 * 	portlet retrieval and caching. This includes the HTTP servlet request, 
	 * 	portlet type and portlet URI. Use the keys provided in this interface
	 * 	to get the required properties.
	 * @throws Exception
	 * 	Any transport or permission error.
	 */
	public Reader renderPortlet(String portletURI, String locale, Map<String, Object> properties) throws Exception;
}
