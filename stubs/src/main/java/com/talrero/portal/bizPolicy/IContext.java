/* Stand-in for the portal server's IContext (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.bizPolicy;

import java.util.Locale;

/** Who calls the portal: the user's thing number and user ID, locale and traits. */
public interface IContext
{
	Integer getUserID();

	String getUserName();

	Locale getLocale();

	ITraits getTraits();

	void setTraits(ITraits traits);
}
