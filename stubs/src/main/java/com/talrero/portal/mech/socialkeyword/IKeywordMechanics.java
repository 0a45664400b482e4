/* Stand-in for the portal server's IKeywordMechanics (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.mech.socialkeyword;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.socialkeyword.Keyword;

public interface IKeywordMechanics
{
	Keyword getKeyword(String name, String type) throws PortalException;
}
