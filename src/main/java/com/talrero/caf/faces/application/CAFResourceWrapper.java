package com.talrero.caf.faces.application;

import com.sun.faces.util.RequestStateManager;

import javax.faces.application.Resource;
import javax.faces.application.ResourceWrapper;
import javax.faces.context.FacesContext;

/**
 * This class overrides the request path generation mechanism of the
 * Mojarra implementation of JSF.
 *
 */
public class CAFResourceWrapper extends ResourceWrapper
{
    /**
     * Construct with the wrapped resource.
     * 
     * @param wrapped 	the wrapped resource instance 
     */
    public CAFResourceWrapper(Resource wrapped) {
		this.wrapped = wrapped;
	}

    /**
     * @see javax.faces.application.ResourceWrapper#getWrapped()
     */
    @Override
	public Resource getWrapped() {
		return this.wrapped;
	}
	
    /**
     * @see javax.faces.application.ResourceWrapper#getRequestPath()
     */
    @Override
	public String getRequestPath() 
	{
		// This patch is required for the portlet context, where the
		// invocation path may be missing or be the "/*" mapping.
		
		FacesContext context = FacesContext.getCurrentInstance();
		// Only load this patch if we are in Portlet context!
		boolean isPortletContext = "com.talrero.caf.faces.portlet.PortletFacesContext"
			.equals( context.getClass().getName() );
		// The invocation path is rewritten only for a portlet context; all other contexts fall
		// straight through to the default path generation.
		if( isPortletContext )
		{
		    String mapping = (String)
		    	RequestStateManager.get(context, "com.sun.faces.INVOCATION_PATH");
    		if( mapping == null || "/*".equals(mapping) )
    		{
    		    // Use the extension of the view id as the mapping
    		    String viewId = context.getViewRoot().getViewId();
    		    // The mapping becomes the view id's extension, e.g. "/pages/home.xhtml" gives
    		    // ".xhtml". A view id with no dot makes lastIndexOf return -1 and substring throw.
    		    String theMapping = viewId.substring(viewId.lastIndexOf('.'));
    	    	// The mapping has to be stored before super.getRequestPath() runs, because that
    	    	// call reads the invocation path from the request state.
    	    	RequestStateManager.set(context, "com.sun.faces.INVOCATION_PATH", theMapping);
    		}
		}
		
		return super.getRequestPath();
	}

	/**
     * @see javax.faces.application.Resource#toString()
     */
    @Override
	public String toString()
	{
		// The string form is the request path, so it carries the same side effect on the portlet
		// invocation path.
		return getRequestPath();
	}
	
    /** Wrapped instance */
    private final Resource wrapped;
}
