package com.talrero.caf.portalclient.alias;

import com.talrero.caf.portalclient.PortalClient;
import com.talrero.caf.portalclient.alias.alias.IaliasPortType;
import com.talrero.caf.portalclient.alias.alias2.Ialias2PortType;
import com.talrero.caf.portalclient.impl.AliasValue;
import com.talrero.caf.portalclient.impl.URI;

/**
 * Static wrappers that map a single string key onto the alias port types. A port type is looked up
 * on each call.
 */
public class PCAliasHelper {

	
	/**
	 * this method will create an alias name for a given item. 
	 * @param key -alias
	 * @param resource - the uri of the item you want to create an alias for
	 */
	public static void createAlias(String key,URI resource)
	{
		IaliasPortType aPortType=PortalClient.getIaliasPortType(null);
		// resource must not be null because its value field is read here. The key goes in the
		// alias slot, and overwrite is passed as false.
		aPortType.createalias(null, null, key, false, resource.value);
	}
	/**
	 looks up and gets the thing associated with the alias.

	Here the 'key' is the alias.

	Find the alias entry with key and return the AliasValue. 
	The return is null if the key is invalid.
	*/
	public static AliasValue lookupalias (String key)
	{
		IaliasPortType aPortType=PortalClient.getIaliasPortType(null);
		// Unused arguments are passed as null or false. The result is null when no entry matches.
		AliasValue aValue= aPortType.lookupalias(key, null, null, false, null);
		return aValue;
	}
		

	public static void removeAlias(String key)
	{
		IaliasPortType aPortType=PortalClient.getIaliasPortType(null);
		aPortType.removealias(key, null, null, false, null);
	}
	
	public static String[] listAliases (com.talrero.caf.portalclient.impl.URI resource)
	{
		// Listing goes through the alias2 port type, not the alias one.
		Ialias2PortType type=PortalClient.getIalias2PortType(null);
		
		return type.listaliases2(resource);
	
	}
		
}
