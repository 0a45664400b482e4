package com.talrero.caf.portalclient.impl;

import com.talrero.caf.wsclient.util.WSClientUtil;

/**
 * Holds where the WSDL, type maps and service endpoint of one portal client service are found.
 */
public class PortalClientAPI {
	
	private Class<?> m_portalAPIClass;
	private String m_wsdlURL;
	private String[] m_mapURLs;
	private String m_serviceEndpoint;	
	
	// base class package of all portal client services
	private static final String BASE_CLASS_PACKAGE = "/com/talrero/caf/portalclient";
	
	// Portal client system type map
	private static final String PORTAL_CLIENT_TYPE_MAP = "impl/wsdl/portalClientTypes.map";
	
	/**
	 * Builds every location from the service name; for subPath "dir" and serviceName "user" the
	 * WSDL URL becomes classpath:/com/talrero/caf/portalclient/dir/user/wsdl/user.wsdl.
	 */
	public static PortalClientAPI constructClientAPI(Class<?> portalClass, String subPath, 
			String serviceName) {
		
		// construct wsdl URL
		String wsdlURL = WSClientUtil.appendPath("classpath:",
				BASE_CLASS_PACKAGE);
		wsdlURL = WSClientUtil.appendPath(wsdlURL, subPath);
		wsdlURL = WSClientUtil.appendPath(wsdlURL, serviceName);
		wsdlURL = WSClientUtil.appendPath(wsdlURL, "wsdl/" +
				serviceName + ".wsdl");
		
		// construct map URLs
		String serviceMapURL = WSClientUtil.appendPath("classpath:",
				BASE_CLASS_PACKAGE);
		serviceMapURL = WSClientUtil.appendPath(serviceMapURL, subPath);
		serviceMapURL = WSClientUtil.appendPath(serviceMapURL, serviceName);
		// The service map follows the same layout, ending in userPortTypeService.map for that
		// example.
		serviceMapURL = WSClientUtil.appendPath(serviceMapURL, "wsdl/" +
				serviceName + "PortTypeService.map");
		
		// construct portal client system map URL
		String commonTypeMapURL = WSClientUtil.appendPath("classpath:",
				BASE_CLASS_PACKAGE);
		commonTypeMapURL = WSClientUtil.appendPath(commonTypeMapURL,
				PORTAL_CLIENT_TYPE_MAP);
		
		// The service map comes before the shared portal type map.
		String[] mapURLs = new String[] {serviceMapURL, commonTypeMapURL};
			
		// construct service endpoint
		String serviceEndpoint = "services/bizPolicy/" + serviceName;			
		
		return new PortalClientAPI(portalClass, wsdlURL, mapURLs, serviceEndpoint);		
	}
		
	/**
	 * Stores the arguments as given; getMapURLs returns the same array.
	 */
	public PortalClientAPI(Class<?> portalAPIClass, String wsdlURL, String[] mapURLs, 
							String serviceEndpoint) {
		m_portalAPIClass = portalAPIClass;
		m_wsdlURL = wsdlURL;
		m_mapURLs = mapURLs;
		m_serviceEndpoint = serviceEndpoint;
	}
	
	public Class<?> getPortalAPIClass() {
		return m_portalAPIClass;
	}
	
	public String getWsdlURL() {
		return m_wsdlURL;
	}
	
	public String[] getMapURLs() {
		return m_mapURLs;
	}
	
	public String getServiceEndpoint() {
		return m_serviceEndpoint;
	}
}
