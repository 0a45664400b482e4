/* Stand-in for the portal server's TypedValue (a configured value with its type name): called members only. */
package com.talrero.portal.webapp.config;

import java.io.Serializable;

/** A configuration value as text, with the name of the type it is read as (e.g. "java.lang.Boolean"). */
public class TypedValue implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String type;
	private final String value;

	public TypedValue(String type, String value)
	{
		this.type = type;
		this.value = value;
	}

	public String getType()
	{
		return type;
	}

	public String getValue()
	{
		return value;
	}
}
