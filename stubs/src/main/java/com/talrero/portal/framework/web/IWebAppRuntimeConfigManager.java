/* Stand-in for the portal server's IWebAppRuntimeConfigManager (runtime configuration of the host's web applications): called members only. */
package com.talrero.portal.framework.web;

import com.talrero.portal.webapp.config.ICafAppConfig;

public interface IWebAppRuntimeConfigManager
{
	/** The configuration that applies to every web application. */
	ICafAppConfig getCafAppGlobalConfig();
}
