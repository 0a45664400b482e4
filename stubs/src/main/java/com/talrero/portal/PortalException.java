/* Stand-in for the portal server's PortalException (the host the code runs inside): in memory, called members only. */
package com.talrero.portal;

import java.util.Arrays;

public class PortalException extends Exception
{
	private static final long serialVersionUID = 1L;

	public PortalException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * An error named by its resource key in the bundle of the given class, with its arguments.
	 */
	public PortalException(Class<?> resourceClass, String key, Object[] args)
	{
		super(key + (args != null ? " " + Arrays.asList(args) : ""));
	}
}
