/*
 * Registers two portlet URL factories with URLUtils when the class loads, and provides a resource
 * URL encoder backed by a PortletResponse. One factory serves responses that implement
 * IPortletURLBuilder. The other serves standard portlet RenderResponse objects and also supplies
 * front-end URLs and resource encoders. Both wrap a newly created render PortletURL in an IURL
 * whose calls pass straight through to it.
 */
package com.talrero.caf.faces.render.html.util;

import com.talrero.caf.faces.render.util.IURL;
import com.talrero.caf.faces.render.util.URLUtils;
import com.talrero.caf.portlet.IPortletURLBuilder;
import com.talrero.rtl.encode.JSEncoder;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

public class PortletURLUtils extends URLUtils {

    static {
        // Registration runs once, during class initialization, so these factories exist only after
        // PortletURLUtils has been loaded.
        registerURLFactory(new PortletURLBuilderFactory(),true);
        registerURLFactory(new PortletURLFactory(),true);
    }
    
    private static class PortletURLFactory implements IURLFactory {

        public boolean canHandle(FacesContext context) {
            // Applies when the JSF external response is a portlet RenderResponse.
            return context.getExternalContext().getResponse() instanceof RenderResponse;
        }
        
        public IURL createRenderURL(FacesContext context) {
            
            RenderResponse response = (RenderResponse)context.getExternalContext().getResponse();
            // A new render URL is created on each call. The anonymous IURL keeps it, so parameter
            // changes show up in its toString.
            final PortletURL portletURL = response.createRenderURL();
            
            return new IURL() {
                public void setParameter(String name, String value) {
                    portletURL.setParameter(name, value);
                }

                public void setParameter(String name, String[] values) {
                    portletURL.setParameter(name, values);
                }
             
                public void setParameters(Map<String, ?> map) {
                    // The unchecked cast means map values must already be String arrays, as
                    // PortletURL.setParameters expects.
                    portletURL.setParameters((Map<String, String[]>) map);
                }

                public String toString() {
                    return portletURL.toString();
                }
            };            
        }

        public boolean isRenderRequest(FacesContext context) {
            return context.getExternalContext().getRequest() instanceof RenderRequest;
        }

        public boolean canCreateURLEncoder(Object encoderDelegate) {
            return encoderDelegate instanceof PortletResponse;
        }

        public ISharedResourceURLEncoder createURLEncoder(String frontEndUrl,String sharedContexPath, Object encoderDelegate) {
            // The delegate is not stored; the encoder receives the response on each encode call
            // instead.
            return new PortletResponseURLEncoder(frontEndUrl,sharedContexPath);
        }

        public String getFrontEndURL(Object delegate) {

            // A FacesContext is reduced to its request, so both kinds of delegate are accepted.
            if ( delegate instanceof FacesContext ) {
                delegate = ((FacesContext)delegate).getExternalContext().getRequest();
            }

            if ( delegate instanceof PortletRequest ) {
            
                PortletRequest portletrequest = (PortletRequest)delegate;

                // The result is cached as a request attribute. Later calls in the same request, or
                // a value preset there, skip the computation.
                String fe = (String)portletrequest.getAttribute("frontEndURL");
                if ( fe != null ) {
                    return fe;
                }

                StringBuffer url = new StringBuffer(64);
                String serverName = portletrequest.getServerName();
                // A localhost server name is replaced by the machine's canonical host name. If
                // that lookup fails, the name stays localhost.
                if (  "localhost".equals(serverName) ) {
                    try {
                        serverName = InetAddress.getLocalHost().getCanonicalHostName();
                    } catch ( UnknownHostException e ) {
                        serverName = "localhost";
                    }
                }
                // The host name passes through JSEncoder before it is placed in the URL.
                serverName = JSEncoder.encoder().encode(serverName);
                url.append(portletrequest.getScheme()).append("://").append(serverName);
                int port = portletrequest.getServerPort();
                if ( port > 0 && (port != 80 && port != 443) ) {
                    url.append(":").append(port);
                }

                fe = url.toString();
                portletrequest.setAttribute("frontEndURL",fe);
                return fe;
            }
            // Delegates that are neither a FacesContext nor a PortletRequest get null.
            return null;
        }
    }


    private static class PortletURLBuilderFactory implements IURLFactory {

        public boolean canHandle(FacesContext context) {
            // Applies when the response object itself implements IPortletURLBuilder.
            return context.getExternalContext().getResponse() instanceof IPortletURLBuilder;
        }

        public IURL createRenderURL(FacesContext context) {

            IPortletURLBuilder builder =
                    (IPortletURLBuilder)context.getExternalContext().getResponse();
            final PortletURL portletURL = builder.createRenderURL();

            return new IURL() {
                public void setParameter(String name, String value) {
                    portletURL.setParameter(name, value);
                }

                public void setParameter(String name, String[] values) {
                    portletURL.setParameter(name, values);
                }
             
                public void setParameters(Map<String, ?> map) {
                    portletURL.setParameters((Map<String, String[]>) map);
                }

                public String toString() {
                    return portletURL.toString();
                }
            };            
        }

        public boolean isRenderRequest(FacesContext context) {
            return context.getExternalContext().getRequest() instanceof RenderRequest;
        }

        public boolean canCreateURLEncoder(Object encoderDelegate) {
            // This factory never creates encoders or front-end URLs; these methods return false or
            // null.
            return false;
        }

        public ISharedResourceURLEncoder createURLEncoder(String frontEndUrl,String sharedContexPath,Object encoderDelegate) {
            return null;
        }

        public String getFrontEndURL(Object delegate) {
            return null;
        }
    }
    
    /**
     * Encodes resource URLs through the portlet response passed on each call. The path is first
     * turned into a URL by the base class's getRelativeURL, using the front-end URL and the shared
     * context path.
     */
    public static class PortletResponseURLEncoder extends BaseResourceURLEncoder {
        
        public PortletResponseURLEncoder(String frontEndURL,String sharedContextPath) {
            super(frontEndURL,sharedContextPath);
        }

        public String encodeResourceURL(Object delegate, String path) {

            if ( !(delegate instanceof PortletResponse) ) {
                // Non-portlet delegates are rejected with IllegalArgumentException instead of
                // returning an unencoded path.
                throw new IllegalArgumentException("Delegate is not PortletResponse");
            }

            return ((PortletResponse)delegate).encodeURL(getRelativeURL(path));        
        }

        public Locale getResponseLocale(Object delegate) {
            // The locale is read only from a RenderResponse; other portlet responses, such as
            // action responses, are rejected.
            if ( !(delegate instanceof RenderResponse) ) {
                  throw new IllegalArgumentException("Delegate is not RenderResponse");
              }

            return ((RenderResponse)delegate).getLocale();            
        }

    }    
}
