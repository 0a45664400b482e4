/* Stand-in for the portal server's ICafAppConfig (configuration of a web application of the host): called members only. */
package com.talrero.portal.webapp.config;

public interface ICafAppConfig
{
	ICafWebAppConfig getCafWebAppConfig();
}
