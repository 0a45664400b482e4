/* Stand-in for the portal server's IGuidanceMechanics (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.mech.socialguidance;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.socialguidance.Guidance;
import java.util.List;

public interface IGuidanceMechanics
{
	List<Guidance> getTaskExpertList(List<Integer> keywordIDs, String source) throws PortalException;
}
