/* Stand-in for the portal server's IDirPrincipalList (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.dir;

public interface IDirPrincipalList
{
	int size();

	IDirPrincipal get(int index);
}
