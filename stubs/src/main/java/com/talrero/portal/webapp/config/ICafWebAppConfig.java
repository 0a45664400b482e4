/* Stand-in for the portal server's web-application settings (the env entries of ICafAppConfig): called members only. */
package com.talrero.portal.webapp.config;

import java.util.Map;

public interface ICafWebAppConfig
{
	/** The environment entries by name. */
	Map<String, TypedValue> getEnvEntries();
}
