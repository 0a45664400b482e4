/*
 * Renders a PortletInclude component by asking a portlet provider to render the referenced portlet
 * and streaming the returned characters into the JSF response. The provider is taken from the
 * request map under "portletProvider". When it is absent, one is obtained from an OSGi factory
 * service and the output is wrapped in a container div. Parameters come from UIParameter children
 * through getParameters, which subclasses extend. Failures during rendering are reported through
 * ContextUtils and do not propagate to the caller.
 */
package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.faces.component.portlet.PortletInclude;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.portlet.IPortletProvider;
import com.talrero.caf.portlet.IPortletProviderFactory;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIParameter;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

public class PortletIncludeRenderer extends BaseHtmlRenderer {
    
    public PortletIncludeRenderer() {
    }

	public void encodeEnd(FacesContext context, UIComponent component)
			throws IOException {
	
		// Unrendered components produce no output and never reach the provider lookup.
		if ( !component.isRendered() )
			return;

        IPortletProvider pp = (IPortletProvider) context.getExternalContext().getRequestMap().
                get("portletProvider");
        boolean openCAFportletInclude = false;

		PortletInclude portletComp = (PortletInclude) component;
        
        try {

            // A missing request-scoped provider is the only case that creates one and sets the
            // wrapper flag.
            if ( pp == null ) {

                // Don't attempt to send the portlet content from within the browser
                if ( ContextUtils.isCafView(context) ) {
                    // The error is queued against this component's client id, and rendering stops
                    // with nothing written.
                    context.addMessage(component.getClientId(context), new FacesMessage(FacesMessage.SEVERITY_ERROR,
                        ContextUtils.localizeMessage("POP.016.0022", null, true), null));
                    return;
                }

                pp = createPortletProvider();
                openCAFportletInclude = true;
            }

            Map<String,Object> parameters = getParameters(component);

            Reader reader =
                pp.renderPortlet(portletComp.getPortlet(), portletComp.
                                 getPortletLayout(), parameters);

            ResponseWriter writer = context.getResponseWriter();

            // The div id is the portlet reference converted with String.valueOf, so a null portlet
            // gives the id "null".
            if ( openCAFportletInclude ) {
                writer.write("<div id=\"");
                writer.write(String.valueOf(portletComp.getPortlet()));
                writer.write("\" class=\"page-portlet-container\">");
            }
            
            // copy the rendered portlet content to the response
            char[] buf = new char[256];
            // Copying continues until the reader reports the end of the stream.
            while ( true ) {
              // A count of -1 at end of stream, or 0, ends the loop. For example, 600 characters
              // take three writes of 256, 256 and 88.
              int count = reader.read(buf, 0, buf.length);
              if ( count <= 0 ) break;
              writer.write(buf, 0, count);
            }
            
            // The closing tag is written only when the opening div was written above, which keeps
            // the markup balanced.
            if ( openCAFportletInclude ) {
                writer.write("</div>");
            }
            
        } catch ( Exception e ) {
            // Any failure, including provider creation or reading, is logged as a localized error.
            // Output already written before the failure stays in the response.
            String msg = ContextUtils.localizeMessage("POP.016.0059");
            ContextUtils.error(msg, e);
		}
	}

    /**
     * Looks up the IPortletProviderFactory service through this class's OSGi bundle and asks it
     * for a new provider. The service reference is released in the finally block once newInstance
     * returns. With no bundle, no registered service or a null factory, it throws IOException,
     * which encodeEnd catches and logs.
     */
    private IPortletProvider createPortletProvider() throws IOException {
        Bundle bundle = FrameworkUtil.getBundle(this.getClass());
        if ( bundle != null ) {
            BundleContext bundleContext = bundle.getBundleContext();
            ServiceReference<IPortletProviderFactory> serviceReference = null;
            try {
                serviceReference = bundleContext.getServiceReference(IPortletProviderFactory.class);
                if ( serviceReference != null ) {
                    IPortletProviderFactory factory =
                        bundleContext.getService(serviceReference);
                    if ( factory != null ) {
                        return factory.newInstance();
                    }
                }
            } finally {
                if ( serviceReference != null ) {
                    bundleContext.ungetService(serviceReference);
                }
            }
        }
        throw new IOException("Unable to create the portlet provider object");
    }

    /**
     * Builds a fresh map on each call from the direct UIParameter children, keyed by name, and
     * ignores other children. A later parameter with a duplicate name overwrites an earlier one,
     * and null values are stored as given.
     */
    protected Map<String,Object> getParameters(UIComponent component) {
        
        Map<String,Object> parameters = new HashMap<String, Object>();
        
        List<UIComponent> children = component.getChildren();
        for ( int i = 0; i < children.size(); i++ ) {
            UIComponent child = children.get(i);
            if ( child instanceof UIParameter) {
                UIParameter param = (UIParameter) child;
                Object value = param.getValue();
                parameters.put(param.getName(), value);
            }
        }
        return parameters;
    }
}
