/* Stand-in for the portal server's IWebApplication (the web-application component of the host the code runs inside): called members only. */
package com.talrero.portal.framework;

import com.talrero.portal.framework.web.IWebAppRuntimeConfigManager;

/**
 * The portal's web-application component, registered under this interface with
 * PortalSystem.registerComponentProvider by the host that runs the web applications.
 */
public interface IWebApplication
{
	IWebAppRuntimeConfigManager getWebAppRuntimeConfigManager();
}
