/*
 * Builds portlet URLs from a FacesContext by inspecting the current response. A portlet render
 * response creates the URL itself, wrapped in ExtendedPortletUrl when it is not already an
 * IPortletURL, and a response that is an IPortletURLBuilder is delegated to. A plain servlet
 * response is only logged and gives null, while any other response type throws FacesException. The
 * class is registered as an IPortletURLFactory service and activated immediately.
 */
package com.talrero.caf.faces.portlet;

import com.talrero.caf.portlet.IPortletURL;
import com.talrero.caf.portlet.IPortletURLBuilder;
import com.talrero.caf.portlet.IPortletURLFactory;
import com.talrero.caf.portlet.impl.ExtendedPortletUrl;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.portlet.PortletURL;
import javax.portlet.RenderResponse;
import javax.servlet.ServletResponse;

import org.osgi.service.component.annotations.Component;

/**
 * Portlet environment aware implementation for creating URLs. 
 */
@Component(service = IPortletURLFactory.class, immediate = true)
public class PortletURLFactory implements IPortletURLFactory{

	/**
	 * Create a IPortletURL instance for rendering.
	 */
	@Override
	public IPortletURL createRenderUrl(Object context) throws Exception {
		// Any argument that is not a FacesContext, including null, yields null without error.
		if (context instanceof FacesContext) {
			FacesContext facesContext = (FacesContext)context;
			Object response = facesContext.getExternalContext().getResponse();
			// RenderResponse is checked first, so a response that also implements
			// IPortletURLBuilder still uses the portlet API.
			if (response instanceof RenderResponse) {
				RenderResponse renderResponse = (RenderResponse)response;
				PortletURL url = renderResponse.createRenderURL();
				// Returns the container's URL unchanged when it already implements IPortletURL;
				// otherwise wraps it.
				return url instanceof IPortletURL ?
					(IPortletURL)url : 
					new ExtendedPortletUrl(url);
			} else if (response instanceof IPortletURLBuilder) {
				return ((IPortletURLBuilder)response).createRenderURL();
			} else if (response instanceof ServletResponse) {
				// nothing to do
				facesContext.getExternalContext().log("Unable to create portlet url when without portlet container");
			} else {
				// throw an exception
				throw new FacesException("Unable to create portlet url during application invoke");
			}
		}
		// nothing to do if not the proper facesContext
		return null;

	}

	/**
	 * Create a IPortletURL instance for performing actions.
	 */
	@Override
	public IPortletURL createActionUrl(Object context) throws Exception {
		if (context instanceof FacesContext) {
			FacesContext facesContext = (FacesContext)context;
			Object response = facesContext.getExternalContext().getResponse();
			// Same dispatch as createRenderUrl, but asks each source for an action URL instead.
			if (response instanceof RenderResponse) {
				RenderResponse renderResponse = (RenderResponse)response;
				PortletURL url = renderResponse.createActionURL();
				return url instanceof IPortletURL ?
					(IPortletURL)url : 
					new ExtendedPortletUrl(url);
			} else if (response instanceof IPortletURLBuilder) {
				return ((IPortletURLBuilder)response).createActionURL();
			} else if (response instanceof ServletResponse) {
				// nothing to do
				facesContext.getExternalContext().log("Unable to create portlet url when without portlet container");
			} else {
				// throw an exception
				throw new FacesException("Unable to create portlet url during application invoke");
			}
		}
		// nothing to do if not the proper facesContext
		return null;
	}

}
