package com.talrero.caf.faces.data.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

/**
 * Creates principal models: a {@link UserModel} for a user, a {@link PrincipalModel} for a group or
 * role.
 */
public class PrincipalModelFactory
{
	/**
	 * @param principalURI the portal URI of the principal
	 * @return the model, or null for a null URI or one that names no principal
	 */
	public static IPrincipalProvider createPrincipalModel(IURI principalURI)
	{
		if (principalURI == null) {
			return null;
		}
		// The URI must name a directory entry, or the result is null.
		IDirSystem dirSystem = (IDirSystem) PortalSystem.getComponentProvider(IDirSystem.class);
		IDirPrincipal principal = (IDirPrincipal) dirSystem.lookup(principalURI);
		return (principal != null) ? createPrincipalModel(principal) : null;
	}

	/**
	 * @param principal a directory entry
	 * @return the model of the principal
	 */
	public static IPrincipalProvider createPrincipalModel(IDirPrincipal principal)
	{
		// Only users get a UserModel; groups, roles and any other type get a plain PrincipalModel.
		if (principal.getType() == IDirPrincipal.TYPE_USER) {
			return new UserModel(principal.getThingID());
		}
		return new PrincipalModel(principal.getThingID());
	}

	/**
	 * @param principalID the principal's ID, DN or URI
	 * @return the model, or null when nothing is found
	 */
	public static IPrincipalProvider createPrincipalModel(String principalID) throws PortalException
	{
		// Unlike PrincipalModel.setPrincipal, a failed acquireURI is not wrapped; the
		// PortalException reaches the caller.
		return createPrincipalModel(PortalSystem.getPortalSystem().acquireURI(principalID));
	}
}
