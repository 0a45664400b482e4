/* Stand-in for the portal server's RightSet (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.meta2.access;

/** The access rights a caller asks for; the stand-in grants every right. */
public class RightSet
{
	private final int[] m_rights;

	public RightSet(int[] rights)
	{
		m_rights = rights;
	}
}
