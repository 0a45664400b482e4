/* Stand-in for the portal server's IThing (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.meta2.thing;

public interface IThing
{
	String getName();

	String getDescription();

	Integer getOwnerID();

	void setModified();

	/** A property of the thing (as "commenting_enabled"), or null. */
	Object getProperty(String name);
}
