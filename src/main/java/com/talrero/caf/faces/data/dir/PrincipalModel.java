package com.talrero.caf.faces.data.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

/**
 * Data model of a portal principal (user, group or role), named by its portal URI. The details are
 * read from the directory on each call, so they follow changes made elsewhere. Two models are equal
 * when they name the same principal.
 */
public class PrincipalModel implements IPrincipalProvider, Serializable
{
	private static final long serialVersionUID = 1L;

	protected IURI m_principalURI;

	public PrincipalModel()
	{
	}

	public PrincipalModel(IURI principalURI)
	{
		m_principalURI = principalURI;
	}

	public IURI getPrincipalURI()
	{
		return m_principalURI;
	}

	public void setPrincipalURI(IURI principalURI)
	{
		m_principalURI = principalURI;
	}

	/**
	 * @return the directory entry of the principal, or null when none is set or found
	 */
	protected IDirPrincipal getDirPrincipal()
	{
		// Looked up anew on every call and never cached, so each getter below makes its own
		// directory lookup.
		if (m_principalURI == null) {
			return null;
		}
		IDirSystem dirSystem = (IDirSystem) PortalSystem.getComponentProvider(IDirSystem.class);
		return (IDirPrincipal) dirSystem.lookup(m_principalURI);
	}

	/**
	 * Points this model at the principal the string names (alias, URI, DN or ID).
	 */
	protected void setPrincipal(String id)
	{
		try {
			// A null id clears the principal instead of failing.
			m_principalURI = (id != null) ? PortalSystem.getPortalSystem().acquireURI(id) : null;
		} catch (PortalException e) {
			// The checked PortalException is wrapped so that bean setters need no throws clause;
			// the message holds the id.
			throw new IllegalArgumentException(id, e);
		}
	}

	public String getPrincipalDN()
	{
		IDirPrincipal p = getDirPrincipal();
		return (p != null) ? p.getDN() : null;
	}

	public void setPrincipalDN(String principalDN)
	{
		setPrincipal(principalDN);
	}

	public String getPrincipalID()
	{
		IDirPrincipal p = getDirPrincipal();
		return (p != null) ? p.getUID() : null;
	}

	public void setPrincipalID(String principalID)
	{
		setPrincipal(principalID);
	}

	public void setPrincipalAlias(String principalAlias)
	{
		setPrincipal(principalAlias);
	}

	/**
	 * @return the principal's URI, which links to its profile
	 */
	public String getLink()
	{
		return getPrincipalURIAsString();
	}

	/**
	 * @return the icon of the principal's type (user, group or role)
	 */
	public String getIconURL()
	{
		IDirPrincipal p = getDirPrincipal();
		if (p == null) {
			return null;
		}
		// The type must be 0, 1 or 2, indexing user, group and role; any other value throws
		// ArrayIndexOutOfBoundsException.
		String[] icons = {"user", "group", "role"};
		return "/ui/images/principal_" + icons[p.getType()] + ".gif";
	}

	public String getDisplayName()
	{
		IDirPrincipal p = getDirPrincipal();
		return (p != null) ? p.getName() : null;
	}

	public String getEmail()
	{
		IDirPrincipal p = getDirPrincipal();
		return (p != null) ? p.getEmail() : null;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public Map<Object, Object> getAttributes()
	{
		IDirPrincipal p = getDirPrincipal();
		// An empty map instead of null, so callers can iterate without a null check.
		return (p != null) ? (Map) p.getAttributes() : Collections.emptyMap();
	}

	public String getPrincipalURIAsString()
	{
		return (m_principalURI != null) ? m_principalURI.toString() : null;
	}

	@Override
	public boolean equals(Object o)
	{
		// Only the URI string is compared, so a UserModel and a PrincipalModel naming the same
		// principal are equal.
		if (!(o instanceof IPrincipalProvider)) {
			return false;
		}
		String uri = getPrincipalURIAsString();
		return uri != null && uri.equals(((IPrincipalProvider) o).getPrincipalURIAsString());
	}

	@Override
	public int hashCode()
	{
		// Hashes the same string equals compares, so equal models share a hash; no URI gives 0.
		String uri = getPrincipalURIAsString();
		return (uri != null) ? uri.hashCode() : 0;
	}

	@Override
	public String toString()
	{
		return getPrincipalURIAsString();
	}
}
