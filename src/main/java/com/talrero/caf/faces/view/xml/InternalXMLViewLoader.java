package com.talrero.caf.faces.view.xml;

import java.io.InputStream;
import java.util.Map;

import javax.faces.application.ViewHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

import org.xml.sax.InputSource;

/**
 * Loads views from the resource path through an internal view handler
 */
public class InternalXMLViewLoader {

    /**
     * Key for storing an internal view handler in the application map
     */
    protected static String CACHE_KEY = InternalXMLViewLoader.class.getName();

    /**
     * Re-construct a view.
     * 
     * @param ctx
     *            the faces context (will be used to retrieve an internal view
     *            handler from the application map)
     * @param viewId
     *            resource id of the view to be loaded
     * @return the re-constructed view root
     */
    public static UIViewRoot createView(FacesContext ctx, String viewId) {
        ExternalContext externalContext = ctx.getExternalContext();
        Map<String, Object> applicationMap = externalContext.getApplicationMap();
        // The handler is created lazily and shared through the application map; the check and put
        // are not synchronized, so concurrent first calls may each create and store one.
        Object object = applicationMap.get(CACHE_KEY);
        InternalXMLViewHandler handler = null;
        if (object instanceof InternalXMLViewHandler) {
            handler = (InternalXMLViewHandler) object;
        } else {
            // Wraps the application's current view handler as the parent, captured at first use.
            handler = new InternalXMLViewHandler(ctx.getApplication().getViewHandler());
            applicationMap.put(CACHE_KEY, handler);
        }
        return handler.createView(ctx, viewId);
    }

    /**
     * Internal view handler, for loading resources from the resource path
     */
    protected static class InternalXMLViewHandler extends XMLViewHandler {

        public InternalXMLViewHandler(ViewHandler parent) {
            super(parent);
        }

        /**
         * Override to accept every view id - since resource id's do not match the filter
         */
        @Override
        public boolean matchesFilter(FacesContext ctx, String viewId) {
            // Resource ids never match the normal filter, so every id is accepted here.
            return true;
        }

        /**
         * Override to load the resource from the class path
         */
        @Override
        protected InputSource getInputSource(FacesContext ctx, String viewId) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // The context class loader treats the id as relative; the fallback below needs a
            // leading slash so Class.getResourceAsStream resolves it from the classpath root
            // rather than this class's package.
            InputStream is = loader.getResourceAsStream(viewId);
            if (is == null) {
                if (!viewId.startsWith("/")) {
                    viewId = "/" + viewId;
                }
                is = getClass().getResourceAsStream(viewId);
            }
            if (is == null) {
                throw new RuntimeException("Unable to load resource: " + viewId);
            }
            InputSource src = new InputSource(is);
            // View resources are always read as UTF-8, whatever the XML declaration says.
            src.setEncoding("utf-8");
            return src;
        }
    }
}
