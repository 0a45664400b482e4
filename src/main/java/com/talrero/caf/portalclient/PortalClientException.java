/*
 * Checked exception for portal client failures; the in-proc VMID check catches it, logs it and
 * leaves routing unchanged.
 */
package com.talrero.caf.portalclient;

public class PortalClientException extends Exception
{
	public PortalClientException()
	{
		super();
	}
	
	public PortalClientException(String message) 
	{
		super(message);
	}

	public PortalClientException(String message, Throwable cause) 
	{
		super(message, cause);
	}
 
	public PortalClientException(Throwable cause) 
	{
		super(cause);
	}
}
