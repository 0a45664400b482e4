/* Stand-in for the portal server's TypedValue (a configured value with its type name): called members only. */
package com.talrero.portal.webapp.config;

import java.io.Serializable;

/** A configuration value as text. */
public class TypedValue implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String value;

	public String getValue()
	{
		return value;
	}
}
