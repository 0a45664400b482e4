/* Stand-in for the portal server's IAppEndorsementMechanics (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.mech.socialbpm.app;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.socialkeyword.Keyword;
import com.talrero.portal.system.IURI;
import java.util.List;

public interface IAppEndorsementMechanics
{
	List<Keyword> getKeywordByApp(IURI appURI) throws PortalException;

	void updateAppKeyword(List<String> keywords, IURI appURI) throws PortalException;
}
