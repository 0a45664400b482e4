/* Stand-in for the portal server's IRuleMechanics (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.mech.rules;

public interface IRuleMechanics
{
}
