package com.talrero.caf.faces.portlet;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is a Utility class to help detect if 'CAF Portlet Controls' are
 * being (mistakenly) loaded in a non-portlet environment. The benefit is
 * it will prevent unwanted exceptions from being thrown or class loading
 * errors happening in a non-portlet environment.
 */
public class PortletEnvironmentCheck {
    /**
     * Cached result of the probe; null means not yet checked. Not synchronized, so concurrent
     * first calls may each probe, but they store the same answer.
     */
    private static Boolean isPortletEnvironment =null;

    public static boolean isPortletEnvironment() {
        if (isPortletEnvironment == null) {
            try {
                // The context class loader is tried first because it can see classes that the
                // loader of this class cannot.
                ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
                if (contextClassLoader != null) {
                    contextClassLoader.loadClass("javax.portlet.RenderRequest");
                } else {
                    Class.forName("javax.portlet.RenderRequest");
                }
                isPortletEnvironment = Boolean.TRUE;
            } catch (ClassNotFoundException cnfe) {
                isPortletEnvironment = Boolean.FALSE;
                // The warning is logged only once, when the probe first fails and the result is
                // cached.
                Logger logger = Logger.getLogger(PortletEnvironmentCheck.class.getName());
                logger.log(Level.WARNING, "PortletEnvironmentCheck: 'CAF Portlet Controls' are being loaded in a non-portlet environment.");
            }
        }
        return isPortletEnvironment;
    }
}
