/* Stand-in for the portal server's IndexEngineType (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.task;

/** The search engine a paged task search runs on. */
public enum IndexEngineType
{
	HPSTRA
}
