package com.talrero.caf.faces.portlet;

import com.talrero.caf.faces.portlet.servlet.PortletServletContext;
import com.talrero.caf.faces.portlet.servlet.PortletServletRequest;
import com.talrero.caf.faces.portlet.servlet.PortletServletResponse;
import com.talrero.caf.faces.portlet.servlet.PortletServletSession;
import com.talrero.caf.faces.util.LogUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.MissingResourceException;
import java.util.Set;

import javax.faces.FacesException;
import javax.faces.FactoryFinder;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.event.PhaseListener;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;

/**
 * A FacesContextFactory decorator that routes portlet requests through servlet facades and hands
 * every other request straight to the wrapped factory.
 */
public class PortletFacesContextFactory extends FacesContextFactory
{
    protected FacesContextFactory  wrapped = null;
    
    /**
     * Constructor creates a facade facesContextFactory instance with access to the real/implementation
     * facesContextFactory instance. Non-portlet requests are passed through to it unchanged.
     * @param wrapped - The actual jsf based FacesContextFactory implementation used by current web app.
     */
    public PortletFacesContextFactory(FacesContextFactory wrapped)
    {
        this.wrapped = wrapped;
    }
    
    @Override
    public FacesContextFactory getWrapped()
    {
        return wrapped;
    }
    
    /**
     * Get facesContext for portlet or servlet request. This creates the facesContext in following way: <br><br>
     * 
     * If request and response are portlet instances and context is a portlet context or config, then it constructs
     * a ServletContext, and HttpServletRequest/Response adapters (facades) to the portlet versions given. It then creates a
     * normal FacesContext using above objects and the wrapped implementation, then 
     * creates portlet aware version of FacesContext to wrap portlet type objects in addition to the ServletContext, 
     * etc. that the normal FacesContext can see. It then initializes the portlet facesContext and returns it.<br><br>
     *    
     * Otherwise it passes the given objects to the wrapped facesContextFactory implementation for standard creation.<br><br>
     *    
     * @param context - Portlet or servlet context instance.
     * @param request - Portlet or servlet request instance
     * @param response - portlet or servlet response instance
     * @param lifecycle - FacesLifeCycle instance to associate with facesContext.
     * @return facesContext instance. If portlet objects are given, it returns instance needed to wrap portlet objects, otherwise a servlet based context.
     */
    @Override
    public FacesContext getFacesContext(Object context, Object request, Object response, Lifecycle lifecycle) throws FacesException
    {
        // Portlet mode needs all three to be portlet types: a portlet request, a portlet response,
        // and either a PortletContext or a PortletConfig as context. Any mix, such as a portlet
        // request with a servlet context, falls through to the wrapped factory unchanged.
        if (!(request instanceof PortletRequest && response instanceof PortletResponse ) || 
            !(context instanceof PortletContext || context instanceof PortletConfig))
        {
            //pass through(servlet) mode
            FacesContext facesContext = getWrapped().getFacesContext(context, request, response, lifecycle);
            return facesContext;
        }
        else
        {
            PortletServletContext servletContext = null;
            if (context instanceof PortletContext)
                servletContext = new PortletServletContext( (PortletContext) context);
            else
                servletContext = new PortletServletContext( (PortletConfig) context);
            PortletRequest portletRequest = (PortletRequest) request;
            PortletResponse portletResponse = (PortletResponse) response;
            PortletServletRequest servletRequest = new PortletServletRequest(portletRequest);
            PortletServletResponse servletResponse = new PortletServletResponse(portletResponse);
            // The cast assumes PortletServletRequest.getSession() returns a PortletServletSession.
            // The session must learn the facade servlet context before the wrapped factory runs,
            // since that factory may read the session.
            PortletServletSession servletSession = (PortletServletSession) servletRequest.getSession();
            servletSession.setServletContext(servletContext);
            
            // The wrapped implementation only ever sees servlet facades, so it builds a standard
            // context without knowing it is running inside a portlet.
            FacesContext implContext = getWrapped().getFacesContext(servletContext, servletRequest, 
                                                                    servletResponse, lifecycle);
            PortletFacesContext facesContext = new PortletFacesContext(implContext);
            // The original portlet objects, not the facades, are handed on here, so the portlet
            // context can expose both views. The context argument may be either a PortletContext
            // or a PortletConfig.
            facesContext.initialize(context, request, response);
            return facesContext;
        }
    }
    
    /**
     * Get real statically configured Lifecycle instance. This
     * version assumes no PortletContext/PortletConfig given.
     * @deprecated This method should use getLifecycle(PortletConfig, PortletContext)
     * @return Lifecycle instance defaulting to either the factory Lifecycle with id "PORTLET" or a new PortletLifecycle holding the PhaseListeners of all known lifecycles
     */
    @Deprecated
    public static Lifecycle getLifecycle()
    {
        return getLifecycle(null, null);
    }

    /**
     * Get real statically configured Lifecycle instance
     * checking for configured lifecycle id in the PortletConfig and
     * PortletContext instances first.
     * @deprecated This method should use getLifecycle(PortletConfig, PortletContext)
     * @param config - PortletConfig instance for this portlet entry in portlet.xml
     * @param context - PortletContext instance for this webapp portlet - maybe null, will default to using portlet config above.
     * @return Lifecycle instance defaulting to either the factory Lifecycle with id "PORTLET" or a new PortletLifecycle holding the PhaseListeners of all known lifecycles
     */
    @Deprecated
    public static Lifecycle getLifecycle(PortletConfig config, PortletContext context)
    {
        LifecycleFactory lifecycleFactory = null;
        try
        {
            lifecycleFactory = (LifecycleFactory) FactoryFinder.getFactory(
                    FactoryFinder.LIFECYCLE_FACTORY);
        }
        catch(Throwable e)
        {
            // The message prefix reflects whichever names are known: "app:portlet" when a config
            // is given, or just the app name when only a context is given. With neither, the
            // prefix is empty and the message starts with "->".
            String appAndPortletName = "";
            if (context == null && config != null)
                appAndPortletName = config.getPortletContext().getPortletContextName()+":"+config.getPortletName();
            else if (context != null && config != null)
                appAndPortletName = context.getPortletContextName()+":"+config.getPortletName();
            else if (context != null && config == null)
                appAndPortletName = context.getPortletContextName();
            // Any Throwable from the factory lookup, including Errors, is rethrown as a
            // FacesException that keeps the original as its cause.
            throw new FacesException(appAndPortletName+"->"+e.getMessage(), e);
        }
        
        // Lookup order is the config init parameter first, then the context init parameter, then
        // the "PORTLET" id, then a built fallback. An id that names no lifecycle falls through to
        // the next step rather than failing.
        if (config != null)
        {
            String lifecycleId = config.getInitParameter("javax.faces.LIFECYCLE_ID");
            if (lifecycleId != null)
            {
                Lifecycle lifecycle = lifecycleFactory.getLifecycle(lifecycleId);
                if (lifecycle != null)
                    return lifecycle;
            }
            // With only a config given, its own portlet context is used for the second lookup.
            if (context == null)
                context = config.getPortletContext();
        }
        
        if (context != null)
        {
            String lifecycleId = context.getInitParameter("javax.faces.LIFECYCLE_ID");
            if (lifecycleId != null)
            {
                Lifecycle lifecycle = lifecycleFactory.getLifecycle(lifecycleId);
                if (lifecycle != null)
                    return lifecycle;
            }
        }
        
        // Whether the factory throws for an unknown id, and which exception it uses, depends on
        // the implementation. The three exception types caught below are all treated as "not
        // registered".
        try
        {
            return lifecycleFactory.getLifecycle("PORTLET");
        }
        catch(Exception e)
        {
            if (e instanceof IllegalStateException || 
                e instanceof IllegalArgumentException ||
                e instanceof MissingResourceException)
            {
                if (e instanceof MissingResourceException)
                    LogUtils.log(e);
                Lifecycle lifecycle = new PortletLifecycle();
                //fallback case: gather the phase listeners of all known lifecycles
                Set<PhaseListener> phaseListeners = new LinkedHashSet<PhaseListener>(16);
                Iterator<String> i =  lifecycleFactory.getLifecycleIds();
                while (i.hasNext())
                {
                    Lifecycle  otherLifecycle = lifecycleFactory.getLifecycle(i.next());
                    phaseListeners.addAll(Arrays.asList(otherLifecycle.getPhaseListeners()));
                }
                
                //add them to lifecycle
                for (PhaseListener phaseListener : phaseListeners)
                    lifecycle.addPhaseListener(phaseListener);
                
                //register it under "PORTLET" so later lookups find it
                lifecycleFactory.addLifecycle("PORTLET", lifecycle);
                return lifecycle;
            }
            
            // Other runtime exceptions are rethrown as they are. Checked exceptions are wrapped,
            // because the method declares none.
            if (e instanceof RuntimeException)
                throw (RuntimeException)e;
            
            throw new FacesException(e);
        }
    }

    /**
     * Create a facesContext instance given portlet objects, this
     * version assumes no PortletConfig is available.
     * @deprecated This method calls other deprecated static methods
     * @param request - PortletRequest for this instance
     * @param response - PortletResponse for this instance
     * @return FacesContext instance with registered delegate
     */
    @Deprecated
    public static FacesContext createContext(PortletRequest request, PortletResponse response)
    {
        // This assumes the request has a portlet session; if it has none, the session is created.
        PortletContext context = request.getPortletSession().getPortletContext();
        return createContext(context, request, response);
    }

    
    /**
     * Create a facesContext instance given portlet objects, this
     * version assumes no PortletConfig is available, but a PortletContext
     * is.
     * @deprecated This method calls other deprecated static methods     
     * @param context - PortletContext for this instance
     * @param request - PortletRequest for this instance
     * @param response - PortletResponse for this instance
     * @return FacesContext instance with registered delegate
     */
    @Deprecated
    public static FacesContext createContext(PortletContext context, PortletRequest request, PortletResponse response)
    {
        // Only a context is available, so the lifecycle lookup skips the config step and reads the
        // context init parameter.
        return createContext(getLifecycle(null, context),
                             null, context, 
                             request, response);
    }

    /**
     * Create a facesContext instance given portlet objects,
     * this version assumes PortletConfig is available.
     * 
     * @deprecated This method calls other deprecated static methods 
     * @param config - PortletConfig for this instance
     * @param request - PortletRequest for this instance
     * @param response - PortletResponse for this instance
     * @return FacesContext instance with registered delegate
     */
    @Deprecated
    public static FacesContext createContext(PortletConfig config, PortletRequest request, PortletResponse response)
    {
        return createContext(getLifecycle(config, null),
                             config, null, 
                             request, response);
    }
    
    /**
     * This method constructs a ServletContext, and 
     * HttpServletRequest/Response adapters (facades) to the portlet versions given. It then creates a
     * normal FacesContext using above objects and the implementation provided via the Factory Finder, then 
     * creates portlet aware version of FacesContext to wrap portlet type objects in addition to the ServletContext, 
     * etc. that the normal FacesContext can see.
     * @deprecated This method is used by other deprecated static methods with deprecated parameters.
     * @param lifecycle - FacesLifeCycle instance to associate with facesContext.
     * @param config - PortletConfig instance for this portlet entry in portlet.xml
     * @param context - PortletContext instance for this webapp portlet, used when config is null.
     * @param request - portlet request instance
     * @param response - portlet response instance
     */
    @Deprecated
    public static FacesContext createContext(Lifecycle lifecycle, PortletConfig config, PortletContext context, PortletRequest request, PortletResponse response)
    {
        // The config takes precedence over the context. If both are null, the facade is built with
        // a null context.
        PortletServletContext servletContext = config != null ? new PortletServletContext(config) : 
                                                                new PortletServletContext(context);
        PortletServletRequest servletRequest = new PortletServletRequest(request);
        PortletServletResponse servletResponse = new PortletServletResponse(response);
        PortletServletSession servletSession = (PortletServletSession) servletRequest.getSession();
        servletSession.setServletContext(servletContext);
        
        // The faces context factory is looked up globally here rather than through a wrapped
        // instance. It may itself be a PortletFacesContextFactory; the facades are not portlet
        // types, so that factory would pass them through.
        FacesContextFactory contextFactory = (FacesContextFactory) FactoryFinder.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);
        FacesContext implContext = contextFactory.getFacesContext(servletContext, servletRequest,
                                                              servletResponse, lifecycle);
        PortletFacesContext facesContext = new PortletFacesContext(implContext);
        // This passes the config when present, otherwise the context, matching the choice made for
        // the servlet context facade above.
        facesContext.initialize(config != null ? config : context, request, response);
        
        return facesContext;                                                              
    }
}
