/* Stand-in for the portal server's ITraits (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.bizPolicy;

/** Switches of a context, as whether access checks are made. */
public interface ITraits
{
	void updateTraits(int trait, boolean on);

	boolean isOn(int trait);
}
