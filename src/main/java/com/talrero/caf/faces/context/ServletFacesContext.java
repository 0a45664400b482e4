package com.talrero.caf.faces.context;

import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.HTMLResponseWriter;
import com.talrero.caf.faces.util.LogUtils;

import java.io.IOException;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An instance of {@link javax.faces.context.FacesContext FacesContext} specialized for servlet usage
 */
public class ServletFacesContext extends BaseFacesContext
{

    /** The servlet context (set by setWrapped, which the super constructor calls, so it has no initializer) */
    protected ServletContext m_servletContext;
    /** The request */
    protected HttpServletRequest m_request;
    /** The response */
    protected HttpServletResponse m_response;

    /** The external context */
    protected ServletExternalContext m_externalContext = null;

    /**
     * Default constructor
     */
    public ServletFacesContext()
    {
    }

    /**
     * Constructor with a wrapped {@link javax.faces.context.FacesContext FacesContext}
     * 
     * @param wrapped
     */
    public ServletFacesContext(FacesContext wrapped)
    {
        super(wrapped);
    }

    /**
     * Provide the external context
     * 
     * @see javax.faces.context.FacesContext#getExternalContext()
     */
    @Override
    public ExternalContext getExternalContext()
    {
        // Every accessor checks first, so use after release fails immediately.
        assertNotReleased();

        if (m_externalContext == null)
        {
            // Created on first use and cached. It wraps the external context of the wrapped
            // context, so setWrapped must run first.
            m_externalContext = new ServletExternalContext(getWrapped().getExternalContext());
        }

        return m_externalContext;
    }

    /**
     * Provide the {@link javax.servlet.ServletOutputStream servlet response output stream} as a
     * {@link javax.faces.context.ResponseStream ResponseStream}
     * 
     * @see javax.faces.context.FacesContext#getResponseStream()
     */
    @Override
    public ResponseStream getResponseStream()
    {
        assertNotReleased();

        // Created only when the CAF view handler is in use; otherwise this returns m_stream as it
        // stands, possibly null.
        if (m_stream == null && useCAFViewHandler())
        {
            try
            {
                m_stream = getRenderKit().createResponseStream(m_response.getOutputStream());
            }
            catch (IOException e)
            {
                LogUtils.log(e);
                throw new RuntimeException(e);
            }
        }

        return m_stream;
    }

    /**
     * Provide the {@link java.io.PrintWriter servlet response writer} as a {@link javax.faces.context.ResponseWriter ResponseWriter}.
     * If the pretty print init parameter is set to "true", then the writer is wrapped with a {@link com.talrero.caf.faces.context.PrettyPrintingResponseWriter PrettyPrintingResponseWriter}. If the 
     * "text/html" content type is set, then the writer is wrapped in a {@link com.talrero.caf.faces.render.html.HTMLResponseWriter HTMLResponseWriter}.
     * 
     * @see javax.faces.context.FacesContext#getResponseWriter()
     */
    @Override
    public ResponseWriter getResponseWriter()
    {
        assertNotReleased();

        // Built once and cached, then returned for the rest of the request.
        if (m_writer == null && useCAFViewHandler())
        {
            String contentType = m_response.getContentType();
            String charset = m_response.getCharacterEncoding();

            // With no response content type set, the request's "presentationData" map gives the
            // MIME type; if that map is absent, "text/html" is used.
            if (ConvertUtils.isEmpty(contentType))
            {
                Map<?, ?> pdo = (Map<?, ?>) m_request.getAttribute("presentationData");
                contentType = (pdo != null) ? (String) pdo.get("mimeType") : "text/html";
            }

            try
            {
                m_writer = getRenderKit().createResponseWriter(m_response.getWriter(), contentType, charset);
            }
            catch (IOException e)
            {
                LogUtils.log(e);
                throw new FacesException(e);
            }

            // Matched on the MIME type before any parameters, so a type with a charset suffix such
            // as "text/html; charset=UTF-8" is wrapped too.
            if (contentType != null && "text/html".equals(contentType.split(";")[0].trim()))
            {
                m_writer = new HTMLResponseWriter(m_writer);
            }

            // Pretty printing is applied last, so it wraps the HTML writer and sees every element
            // first.
            if (ConvertUtils.isTrue(getExternalContext().getInitParameter(PrettyPrintingResponseWriter.INIT_PARAM_PRETTY_PRINT)))
            {
                m_writer = new PrettyPrintingResponseWriter(m_writer);
            }
        }

        return m_writer;
    }

    /**
     * Release this context, then call super.release()
     * 
     * @see com.talrero.caf.faces.context.BaseFacesContext#release()
     */
    @Override
    public void release()
    {
        m_servletContext = null;
        m_request = null;
        m_response = null;

        // The external context is released before the reference is dropped; the base class is
        // released last.
        if (m_externalContext != null)
        {
            m_externalContext.release();
        }

        m_externalContext = null;

        super.release();
    }

    /**
     * Set the wrapped servlet context, request, and response
     * 
     * @see com.talrero.caf.faces.context.BaseFacesContext#setWrapped(FacesContext)
     */
    @Override
    public void setWrapped(FacesContext wrapped)
    {
        // The base class is set up first; then the servlet objects are taken from the wrapped
        // external context. That context must be servlet based, or the casts fail.
        super.setWrapped(wrapped);

        m_servletContext = (ServletContext) wrapped.getExternalContext().getContext();

        m_request = (HttpServletRequest) wrapped.getExternalContext().getRequest();

        m_response = (HttpServletResponse) wrapped.getExternalContext().getResponse();
    }

    /**
     * Internally use servlet type
     */
    public class ServletExternalContext extends BaseFacesContext.BaseExternalContext
    {

        /**
         * @see com.talrero.caf.faces.context.BaseFacesContext.BaseExternalContext#BaseExternalContext()
         */
        public ServletExternalContext()
        {
            super();
        }

        /**
         * @see com.talrero.caf.faces.context.BaseFacesContext.BaseExternalContext#BaseExternalContext(ExternalContext)
         */
        public ServletExternalContext(ExternalContext wrapped)
        {
            super(wrapped);
        }

    }

}
