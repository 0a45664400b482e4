/* Stand-in for the portal server's URI (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.system.impl;

import com.talrero.portal.system.IURI;

/** A plain portal URI, here a directory URI holding a principal's DN. */
public class URI implements IURI, java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private final String m_uri;

	public URI(String uri)
	{
		m_uri = uri;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof URI && ((URI) o).m_uri.equalsIgnoreCase(m_uri);
	}

	@Override
	public int hashCode()
	{
		return m_uri.toLowerCase().hashCode();
	}

	@Override
	public String toString()
	{
		return m_uri;
	}
}
