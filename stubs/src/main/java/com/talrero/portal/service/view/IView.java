/* Stand-in for the portal server's IView (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.view;

import com.talrero.portal.system.IURI;

public interface IView
{
	IURI getURI();
}
