/* Stand-in for the portal server's DirectoryTools (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.dir;

import com.talrero.portal.service.dir.impl.DirSystem;
import com.talrero.portal.system.IURI;

public class DirectoryTools
{
	/** The DN of the principal a URI names (a directory URI or a principal's thing ID), or null. */
	public static String getDN(IURI uri)
	{
		IDirPrincipal principal = (IDirPrincipal) DirSystem.get().lookup(uri);
		return principal != null ? principal.getDN() : null;
	}

	/** The value of the first "uid=" or "cn=" part of a DN. */
	public static String getUID(String dn)
	{
		if (dn == null) {
			return null;
		}
		for (String part : dn.split(",")) {
			String p = part.trim();
			int eq = p.indexOf('=');
			if (eq > 0) {
				String key = p.substring(0, eq).trim();
				if (key.equalsIgnoreCase("uid") || key.equalsIgnoreCase("cn")) {
					return p.substring(eq + 1).trim();
				}
			}
		}
		return dn;
	}

	public static IURI getPrincipalDirectoryURI(IURI uri)
	{
		IDirPrincipal principal = (IDirPrincipal) DirSystem.get().lookup(uri);
		return principal != null ? principal.getDirectoryURI() : null;
	}
}
