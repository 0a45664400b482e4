package com.talrero.caf.portalclient.access;

import com.talrero.caf.portalclient.PortalClient;
import com.talrero.caf.portalclient.access.access.IaccessPortType;
import com.talrero.caf.portalclient.impl.URI;

/**
 * Static wrappers over the access port type. Every call fetches the port type from PortalClient
 * again; nothing is held between calls.
 */
public class PCAccessHelper {

	public static final int NONE=0;

	/**
	 * Each right is its own power of two, so rights combine with | and are tested with &.
	 */
	public static final int READ=1;
	public static final int CREATE_CONTAINER=2;
	public static final int CREATE_ITEM=4;
	public static final int CREATE_REFERENCE=8;
	public static final int MODIFY=16;
	public static final int MODIFY_REFERENCE=32;
	public static final int MODIFY_PERMISSION=64;
	public static final int DELETE=128;
	public static final int DELETE_REFERENCE=256;

	/**
	 * ALL sets the nine bits 1 through 256, giving 511.
	 */
	public static final int ALL=READ|CREATE_CONTAINER|CREATE_ITEM|CREATE_REFERENCE|
								MODIFY|MODIFY_REFERENCE|MODIFY_PERMISSION|DELETE|DELETE_REFERENCE;
	
	/**
	 * @param itemID - the item for which access rights are requested
	 * @param userID - the user requesting access rights
	 * @return The rights that the user has with respect to the item. 
	 * See {@link #hasAccess(URI, URI, int) hasAccess(URI, URI, int accessRights)} for a description 
	 * of these rights. 
	 * @throws Exception
	 */
	public static int getAccess(com.talrero.caf.portalclient.impl.URI itemID, com.talrero.caf.portalclient.impl.URI userID)
	throws Exception
	{
		// The port type is looked up on every call instead of being cached here.
		IaccessPortType aPortType=PortalClient.getIaccessPortType(null);
		Integer access=aPortType.getaccess(itemID,userID);
		// A null result from the service makes the unboxing throw NullPointerException.
		return access.intValue();
	}
	
	/**
	 * Determines whether the user has the specified access rights with respect to the specified
	 * item. 
	 * 
	 * @param itemID
	 * @param userID
	 * @param accessRights a bitmask of the access rights you wish to query whether the 
	 * user has
	 * @return true if, and only if, the user has all of the requested rights.
	 * @throws Exception
	 */
	public static boolean hasAccess(com.talrero.caf.portalclient.impl.URI itemID, com.talrero.caf.portalclient.impl.URI userID,
							 int accessRights)
	throws Exception
	{
		int results = getAccess(itemID, userID);
		// The test passes only if every requested bit is set, and any extra bits are ignored. For
		// example, rights READ|MODIFY (17) checked against READ|DELETE (129) give 17 & 129 = 1,
		// which is not 129, so the result is false. Asking for NONE (0) is true for any rights.
		return (results & accessRights) == accessRights;
	}
	
}
