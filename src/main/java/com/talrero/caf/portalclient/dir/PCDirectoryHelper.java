package com.talrero.caf.portalclient.dir;

import com.talrero.caf.portalclient.PortalClient;
import com.talrero.caf.portalclient.dir.directoryService.IdirectoryServicePortType;
import com.talrero.caf.portalclient.dir.directorySystem.IdirectorySystemPortType;
import com.talrero.caf.portalclient.dir.principal.IprincipalPortType;
import com.talrero.caf.portalclient.dir.principalAttribute.IprincipalAttributePortType;
import com.talrero.caf.portalclient.impl.ListView;
import com.talrero.caf.portalclient.impl.ThingIDList;
import com.talrero.caf.portalclient.impl.TypedAttribute;
import com.talrero.caf.portalclient.impl.URI;
import com.talrero.caf.portalclient.impl.View;
import com.talrero.caf.portalclient.impl.ViewProperty;

import java.util.Hashtable;
import java.util.Map;

/**
 * Static wrappers over the directory-system, directory-service, principal and principal-attribute
 * port types. Each method fetches its port type on every call and declares Exception.
 */
public class PCDirectoryHelper {

	/**
	 * Principal type codes passed to the lookups, searchDirectory and getMembership. getMembership
	 * accepts only TYPE_GROUP and TYPE_ROLE.
	 */
	public static final int TYPE_USER = 0;
	public static final int TYPE_GROUP = 1;
	public static final int TYPE_ROLE = 2;

	/**
	 * Alias keys turned into URIs by PortalClient.createAlias. getSystemDirSvc uses SVC_SYSTEM,
	 * and the others can be passed to getPrincipalAttributeProvider.
	 */
	public static class DIR_ALIAS {
		public static final String SVC_SYSTEM = "system.directory.service";
		public static final String PAP_NOTIFICATION = "pap.user.notifications";
		public static final String PAP_USER_PROFILE = "pap.user.profile";
		public static final String PAP_ROLE_ATTR_MAP = "pap.user.role.member";
		public static final String PAP_DYN_ATTR_MAP = "pap.role.attribmap";
		public static final String PAP_USER_PREFS = "pap.user.prefs";
	}
	
	/**
	 * Attribute keys exactly as the attribute providers store them. Some strings do not follow the
	 * constant names, so always use the constant and never build the string. CORE_EMAIL and
	 * PROFILE_EMAIL are the same string, "email".
	 */
	public static class ATTR_NAMES {
		public static final String NOTIFICATION_EMAIL = "notifEmail";
		public static final String NOTIFICATION_PAGER = "notifPager";
		public static final String NOTIFICATION_MOBILETEXT = "notifMobileText";
		public static final String NOTIFICATION_IMNAME = "notifImName";
		public static final String NOTIFICATION_IMTYPE = "notifImType";

		public static final String NOTIFICATION_EMAIL_ENCODING = "notifEmailEncoding";
		public static final String NOTIFICATION_PAGER_ENCODING = "notifPagerEncoding";
		public static final String NOTIFICATION_MOBILETEXT_ENCODING = "notifMobileEncoding";
		public static final String NOTIFICATION_IM_ENCODING = "notifImEncoding";
		
		public static final String CORE_ID = "name";
		public static final String CORE_DN = "dn";
		public static final String CORE_FIRST_NAME = "firstName";
		public static final String CORE_LAST_NAME = "lastName";
		public static final String CORE_EMAIL = "email";
		
		public static final String PREFS_START_PAGE = "startPage";
		public static final String PREFS_PORTAL_SKIN = "portalSkin";
		public static final String PREFS_PAGE_SIZE = "pageSize";
		public static final String PREFS_START_PAGE_LAYOUT = "startPageLayout";
		public static final String PREFS_IMAGEMODELPREF = "imageModelPref";
		
		public static final String PROFILE_EMAIL					= "email";
		public static final String PROFILE_PHONE1_AREACODE			= "phone1_areacode";
		public static final String PROFILE_PHONE1_EXTENSION			= "phone1_extension";
		public static final String PROFILE_MIDDLE_NAME				= "middle_name";
		public static final String PROFILE_ADDRESS1					= "address1";
		public static final String PROFILE_ADDRESS2					= "address2";
		public static final String PROFILE_CITY						= "city";
		public static final String PROFILE_ADDRESS_STATE			= "address_state";
		public static final String PROFILE_POSTAL_CODE				= "postal_code";
		public static final String PROFILE_PHONE1_COUNTRY_CODE		= "phone1_country_code";
		
		public static final String PROFILE_ADDRESS_CUSTOM			= "address_custom";
		public static final String PROFILE_PHONE1					= "phone1";
		public static final String PROFILE_USER_TITLE				= "user_title";
		public static final String PROFILE_NAME_SUFFIX				= "name_suffix";
		public static final String PROFILE_LOCALE					= "locale";
		public static final String PROFILE_COUNTRY_REGION_ID		= "country_region_id";
	}
	
	public static com.talrero.caf.portalclient.impl.View getView(com.talrero.caf.portalclient.impl.URI uri) throws Exception {
		IdirectorySystemPortType dPortType=PortalClient.getIdirectorySystemPortType(null);
		return dPortType.view(uri);
		
	}
	
	/**
	 * Looks up the portalclient.impl.View of a principal based on it's ID. If a view cannot be found
	 * with the specified id, null is returned. 
	 * <p>
	 * This method is useful when a list of names is provided and a list of Views is 
	 * needed. The view can be used to obtain the view of the directory service that 
	 * recongizes this user
	 * @param id
	 * @throws Exception
	 */
	public static com.talrero.caf.portalclient.impl.View lookupPrincipalByID(String id, int type)
	throws Exception 
	{
		IdirectorySystemPortType dPortType=PortalClient.getIdirectorySystemPortType(null);
		com.talrero.caf.portalclient.impl.View view= dPortType.lookupprincipalbyid(id , type);
		return view;
		
	}

	/**
	 * Looks up the portalclient.impl.View of a principal based on it's name. 
	 * If a view cannot be found
	 * with the specified DN, null is returned. 
	 * <p>
	 * This method is useful when a list of names is provided and a list of Views is 
	 * needed. The view can be used to obtain the view of the directory service that 
	 * recongizes this user
	 * @param dn
	 * @throws Exception
	 */
	public static com.talrero.caf.portalclient.impl.View lookupPrincipalByDN(String dn, int type)
	throws Exception 
	{
		IdirectorySystemPortType dPortType=PortalClient.getIdirectorySystemPortType(null);
		com.talrero.caf.portalclient.impl.View view= dPortType.lookupprincipalbydn(dn , type);
		return view;
		
	}

	/**
	 * performs a search against the specified directory service
	 * 'searchPattern' is the string we are looking for and 
	 * 'itemType' is one of TYPE_USER, TYPE_GROUP, TYPE_ROLE
	 	
	 *  
	 * @param itemType
	 * @param directoryServiceURI
	 * @param searchPattern
	 */
	public static com.talrero.caf.portalclient.impl.ListView searchDirectory (com.talrero.caf.portalclient.impl.URI directoryServiceURI, String searchPattern, int itemType)
	throws Exception
	{
		IdirectoryServicePortType dPortType=PortalClient.getIdirectoryServicePortType(null);
		com.talrero.caf.portalclient.impl.ListView listView= dPortType.searchdirectory(directoryServiceURI, searchPattern, itemType);
		return listView;
	}
	/**						
	 * @param principalURI
	 * @return all attributes for the specified principal. 
	 */
	public static Map<String, Object> getAllAttributes (com.talrero.caf.portalclient.impl.URI principalURI)
	throws Exception
	{
		IprincipalPortType pPortType=PortalClient.getIprincipalPortType(null);
		// The Hashtable is returned as a Map. Hashtable rejects null keys and values, so callers
		// cannot put nulls into it.
		Hashtable<String, Object> props=pPortType.getallattributes(principalURI);
		return props;
		
	}
	
	/**
	 * @param principalURI
	 * @return all attributes for the specified principal. 
	 */
	public static Map<String, Object> getAttributes (com.talrero.caf.portalclient.impl.URI principalAttrProviderURI , com.talrero.caf.portalclient.impl.URI principalURI)
	throws Exception
	{
		IprincipalAttributePortType pPortType=PortalClient.getIprincipalAttributePortType(null);
		// Attributes come from the given provider, not from the principal's own directory view.
		Hashtable<String, Object> props=pPortType.getattributes(principalAttrProviderURI, principalURI);
		return props;
		
	}
	
	public static java.lang.Object getAttribute(com.talrero.caf.portalclient.impl.URI principalAttrProviderURI, com.talrero.caf.portalclient.impl.URI principalURI,java.lang.String attrName)
	throws Exception
	{
		IprincipalAttributePortType pPortType=PortalClient.getIprincipalAttributePortType(null);
		java.lang.Object result = pPortType.getattribute(attrName , principalAttrProviderURI, principalURI);
		return result;
		
	}
	
	/**
	 * @param principalURI
	 * @return all attributes for the specified principal. 
	 */
	public static java.util.Map getTypedAttributes (com.talrero.caf.portalclient.impl.URI principalAttrProviderURI , com.talrero.caf.portalclient.impl.URI principalURI)
	throws Exception
	{
		IprincipalAttributePortType pPortType=PortalClient.getIprincipalAttributePortType(null);
		// Raw Map, so the key and value types are not checked here.
		java.util.Map props=pPortType.gettypedattributes(principalAttrProviderURI, principalURI);
		return props;
		
	}
	
	public static com.talrero.caf.portalclient.impl.TypedAttribute getTypedAttribute(com.talrero.caf.portalclient.impl.URI principalAttrProviderURI, com.talrero.caf.portalclient.impl.URI principalURI, java.lang.String attrName)
	throws Exception
	{
		com.talrero.caf.portalclient.impl.TypedAttribute attr = null;
		IprincipalAttributePortType pPortType=PortalClient.getIprincipalAttributePortType(null);
		java.lang.Object result = pPortType.gettypedattribute(attrName , principalAttrProviderURI, principalURI);
		
		// Any result that is not a TypedAttribute, including null, comes back as null. A caller
		// cannot tell a missing attribute from one of another type.
		if (result != null && result instanceof com.talrero.caf.portalclient.impl.TypedAttribute) {
			attr = (com.talrero.caf.portalclient.impl.TypedAttribute)result;
		}
		return attr;
		
	}
	
	/**
	 * If the specified principal is a group, this method returns the 
	 * members of the group. If it is a role, and the role support static roles
	 * then the users in the role will be returned 
	 * @param principalURI
	 * @throws Exception
	 */
	public static com.talrero.caf.portalclient.impl.ListView getMembers(com.talrero.caf.portalclient.impl.URI principalURI)
	throws Exception
	{
		IprincipalPortType pPortType=PortalClient.getIprincipalPortType(null);
		com.talrero.caf.portalclient.impl.ListView listView=pPortType.getmembers(principalURI);
		return listView;
	}
	
	/**
	 * Gets the groups/role membership a user.
	 * @param principalURI must be the uri of a user
	 * @param type must be TYPE_GROUP or TYPE_ROLE
	 * @throws Exception
	 */
	public static com.talrero.caf.portalclient.impl.ListView getMembership(com.talrero.caf.portalclient.impl.URI principalURI, int type)
	throws Exception
	{
		IprincipalPortType pPortType=PortalClient.getIprincipalPortType(null);
		// The type decides which membership query runs. TYPE_USER and any other value fall through
		// to IllegalArgumentException.
		if (TYPE_GROUP==type)
		{
			com.talrero.caf.portalclient.impl.ListView listView=pPortType.getgroupmembership(principalURI);
			return listView;
		}
		else if (TYPE_ROLE==type)
		{
			com.talrero.caf.portalclient.impl.ListView listView=pPortType.getrolemembership(principalURI);
			return listView;
		}
		else
		{
			throw new IllegalArgumentException();
		}

	}
	
	/**
	 * @throws Exception
	 */
	public static com.talrero.caf.portalclient.impl.ThingIDList listRoles ()
	throws Exception
	{
		IdirectorySystemPortType dPortType=PortalClient.getIdirectorySystemPortType(null);
		com.talrero.caf.portalclient.impl.ThingIDList thingIDList=dPortType.listroles();
		return thingIDList;		
	}
	
	
	
	/**
	 * @param userID
	 * @param password
	 * @throws Exception
	 */
	public static com.talrero.caf.portalclient.impl.View authenticateUser(String userID , String password)
	throws Exception
	{
		IdirectorySystemPortType dPortType=PortalClient.getIdirectorySystemPortType(null);
		com.talrero.caf.portalclient.impl.View view= dPortType.authenticateuser(password, userID );
		return view;
	}
	
	public static com.talrero.caf.portalclient.impl.View getSystemDirSvc()
	throws Exception
	{
		// Resolves the SVC_SYSTEM alias to a URI, then fetches that node's view.
		return getView(PortalClient.createAlias(DIR_ALIAS.SVC_SYSTEM));
				
	}
	
	
	/**
	 * @throws Exception
	 */
	public static com.talrero.caf.portalclient.impl.ThingIDList getDirectorySvcs()
	throws Exception
	{
		IdirectorySystemPortType dPortType=PortalClient.getIdirectorySystemPortType(null);
		com.talrero.caf.portalclient.impl.ThingIDList thingIDList=dPortType.listdirectoryservices();
		return thingIDList;
	}
	
	
	/**
	 * Gets the attribute provider for a given alias
	 * @param alias
	 * @throws Exception
	 */
	public static com.talrero.caf.portalclient.impl.View getPrincipalAttributeProvider(String alias)
	throws Exception
	{
		// Any alias is accepted, for example DIR_ALIAS.PAP_USER_PROFILE. No check is made that the
		// view is really an attribute provider.
		return getView(PortalClient.createAlias(alias));
	}
	
	
	/**
	 * Given the view of a principal attr provider alias, this
	 * methods returns the DIR URI by looking at the 
	 * 'directoryURI'	property values. If none exists returns null.
	 * @param view
	 * @throws Exception
	 */
	public static String getDirectoryURI(com.talrero.caf.portalclient.impl.View view) 
	throws Exception 
	{
		// view and view.properties must not be null. Properties are scanned in order and the first
		// "directoryURI" holding a URI or String wins. An entry with that key but any other value
		// type is skipped and the scan goes on.
		for(int i=0; i<view.properties.length; i++){
			com.talrero.caf.portalclient.impl.ViewProperty property= view.properties[i];

			if ("directoryURI".equals(property.key))
			{
				if (property.value instanceof com.talrero.caf.portalclient.impl.URI)
				{
					// For a URI value the method returns its value field, so both forms come back
					// as a String.
					return ((com.talrero.caf.portalclient.impl.URI)property.value).value;
				}
				else if (property.value instanceof String)
				{
					return ((String)property.value);
				}
			}
		}

		// Reached when the array is empty or no usable "directoryURI" entry exists.
		return null;
	}
	
}
