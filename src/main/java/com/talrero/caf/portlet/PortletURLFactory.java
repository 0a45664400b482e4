package com.talrero.caf.portlet;

import javax.faces.context.FacesContext;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The PortletURLFactory provides a uniform way to build URLs for a specific context.
 * When one of the create*() methods is called it looks up the {@link IPortletURLFactory}
 * registered in the OSGi container and delegates to it.
 */
public class PortletURLFactory {

    private static Logger logger = LoggerFactory.getLogger(PortletURLFactory.class);  

    /**
     * Creates a new RenderURL for the given context
     * @param facesContext The context parameter that is passed to the factory. 
     * @throws Exception
     */
    public static IPortletURL createRenderUrl(FacesContext facesContext) throws Exception {
        // The factory is looked up again on every call, so a service that is swapped at runtime is
        // picked up by the next URL created.
        IPortletURLFactory service = lookupOSGIService(IPortletURLFactory.class);
        // Passes the FacesContext through as the plain Object context that IPortletURLFactory
        // declares.
        return service.createRenderUrl(facesContext);
    }
    
    /**
     * Creates a new ActionURL for the given context
     * @param facesContext The context parameter that is passed to the factory.
     * @throws Exception
     */
    public static IPortletURL createActionUrl(FacesContext facesContext) throws Exception {
        // Same lookup as for render URLs; each call resolves the factory afresh.
        IPortletURLFactory service = lookupOSGIService(IPortletURLFactory.class);
        return service.createActionUrl(facesContext);
    }

    /**
     * Finds the service through the bundle that holds this class, so it only works when this class
     * is loaded inside an OSGi framework. Returns null when no service is registered for the type
     * or when the lookup throws; errors are logged, not rethrown. When several services match, the
     * framework's getServiceReference picks one by its ranking rules.
     */
    public static <T> T lookupOSGIService(Class<T> clazz) {
        BundleContext context = null;
        ServiceReference<T> serviceReference = null;
        T reference = null;
        try {
            // FrameworkUtil.getBundle gives null when this class was not loaded by an OSGi bundle.
            // The next line then throws, and the catch below turns that into a warning and a null
            // result.
            Bundle bundle = FrameworkUtil.getBundle(PortletURLFactory.class);
            context = bundle.getBundleContext();
            serviceReference = context.getServiceReference(clazz);
            if (serviceReference != null) {
                reference = context.getService(serviceReference);
            }

        } catch (Exception e) {
            logger.warn("Error trying to get OSGI service for" + clazz.getCanonicalName(), e);
        } finally {
            // Releases the service obtained above on every path, including after a failure in
            // getService. Both checks are needed because either step may not have been reached.
            if (context != null && serviceReference != null) {
                context.ungetService(serviceReference);
            }
        }
        return reference;
    }    

}
