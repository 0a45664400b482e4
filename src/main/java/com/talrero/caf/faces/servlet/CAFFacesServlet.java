package com.talrero.caf.faces.servlet;

import com.talrero.caf.common.ThreadLocalUtil;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;

import java.io.IOException;

import javax.faces.FacesException;
import javax.faces.FactoryFinder;
import javax.faces.application.Application;
import javax.faces.application.ApplicationFactory;
import javax.faces.application.ResourceHandler;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.context.ResponseWriter;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@MultipartConfig
public class CAFFacesServlet extends HttpServlet 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Both keys are read from the servlet context init parameters, not from this servlet's own
	 * init parameters. Each value is a path passed to getRequestDispatcher.
	 */
	public static final String INIT_PARAM_HEAD = "com.talrero.caf.faces.servlet.HEAD";
	public static final String INIT_PARAM_FOOT = "com.talrero.caf.faces.servlet.FOOT";
	
	protected Application m_application = null;
	protected FacesContextFactory m_facesContextFactory = null;
	protected Lifecycle m_lifecycle = null;
	protected ServletConfig m_servletConfig = null;
	
	protected String m_head = null;
	protected String m_foot = null;
	
	@Override
	public void destroy() 
	{
		m_application = null;
		m_facesContextFactory = null;
		m_lifecycle = null;
		m_servletConfig = null;
		
		m_head = null;
		m_foot = null;
	}
	
	/**
	 * The JSF factories are looked up once here. Every request reuses the same lifecycle instance.
	 */
	@Override
	public void init(ServletConfig servletConfig) throws ServletException 
	{
		m_servletConfig = servletConfig;
		ServletContext servletContext = servletConfig.getServletContext();
		
		try
		{
			m_facesContextFactory = (FacesContextFactory)FactoryFinder.getFactory(
					"javax.faces.context.FacesContextFactory");
			
			ApplicationFactory applicationFactory = (ApplicationFactory)FactoryFinder.getFactory(
					"javax.faces.application.ApplicationFactory");
			m_application = applicationFactory.getApplication();
						
			LifecycleFactory lifecycleFactory = (LifecycleFactory)FactoryFinder.getFactory(
					"javax.faces.lifecycle.LifecycleFactory");
			
			// A context parameter can select a non-default lifecycle. If it is absent, the default
			// lifecycle is used.
			String lifecycleId = servletContext.getInitParameter("javax.faces.LIFECYCLE_ID");
			if (lifecycleId == null) // if not provided, use the default behavior
			{
				lifecycleId = LifecycleFactory.DEFAULT_LIFECYCLE;
			}
			
			m_lifecycle = lifecycleFactory.getLifecycle(lifecycleId);
			
			m_head = servletContext.getInitParameter(INIT_PARAM_HEAD);
			m_foot = servletContext.getInitParameter(INIT_PARAM_FOOT);
		}
		catch (FacesException ex)
		{
			// The FacesException is unwrapped one level so the ServletException carries the
			// underlying failure.
			throw new ServletException(ex.getCause() != null ? ex.getCause() : ex);
		}
	}
	
	/**
	 * Checks for whether the request is a GET, HEAD or POST. If it is not, then it sets the 
	 * status code as HttpServletResponse.SC_METHOD_NOT_ALLOWED and 
	 * sets the "Allow" HTTP header with the value as "GET, HEAD, POST".
	 * The character encoding for the response is set as UTF-8.
	 * 
	 * @param request the HTTP request
	 * @param response the HTTP response
	 * @return true is the request method is one of the allowed methods, false otherwise.
	 */
    protected boolean checkForAllowedMethod(HttpServletRequest request, HttpServletResponse response)
    {
        // The comparison ignores case, so "get" passes. A rejected request gets no body here;
        // service returns straight after.
        String method = request.getMethod();
        if (!"GET".equalsIgnoreCase(method) && !"HEAD".equalsIgnoreCase(method) && !"POST".equalsIgnoreCase(method))
        {
            response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            response.setHeader("Allow", "GET, HEAD, POST");
			response.setCharacterEncoding("UTF-8");
            return false;
        }
        return true;
    }
    
	/**
	 * Return true to indicate that the render phase should be skipped when it is a HEAD request.
	 * 
	 * @return true if render phase should be skipped when it is a HEAD request, otherwise false.
	 */
    protected boolean shouldSkipRenderPhaseForHeadRequest()
    {
        // Subclasses may return false to render HEAD responses in full.
        return true;
    }
    
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
	{
        // Rejected methods stop here, before a session is created or a faces context is obtained.
        if (!checkForAllowedMethod(request, response))
        {
            return;
        }

        // Make the session's AuthInfo available in thread local storage for this request
        HttpSession session = request.getSession();
        // getSession() with no argument creates a session when none exists, so every accepted
        // request gets one, resource requests included. The value is removed again in the finally
        // block.
        ThreadLocalUtil.putTLS("auth.info", session.getAttribute("authInfo"));
		
		ServletContext servletContext = m_servletConfig.getServletContext();

		// The context is obtained before the try, so the release in finally always has a context.
		FacesContext context = m_facesContextFactory.getFacesContext(servletContext, request, response, m_lifecycle);
		try
		{
			ResourceHandler handler = context.getApplication().getResourceHandler();
			
			if (handler.isResourceRequest(context))
			{
				handler.handleResourceRequest(context);
			}
			else
			{
				// The order is window, then execute, then render, as in the standard faces
				// servlet.
				m_lifecycle.attachWindow(context);
				m_lifecycle.execute(context);
				
                // If the request parameter "__norender" is "true", the execute phases run but the
                // body is empty. Render, head and foot are all skipped.
                boolean isNoRender = "true".equals(request.getParameter("__norender"));
                if (isNoRender)
                {
                    context.getExternalContext().setResponseContentLength(0);
                }
                else
                {
                    boolean isSkippedHeadRequest = shouldSkipRenderPhaseForHeadRequest() && "HEAD".equals(request.getMethod());
                    // A response completed during execute, for example by a redirect, gets no
                    // render.
                    if (!isSkippedHeadRequest && !context.getResponseComplete())
                    {
						// Ajax partial responses never get head or foot markup.
						if (context.getPartialViewContext().isAjaxRequest()) 
						{
		                    m_lifecycle.render(context);
						} 
						else 
						{
	                    	boolean useCAFViewHandler = ContextUtils.isCafView(context);
	                    	if (useCAFViewHandler)
	                    	{
								// Initialize the response writer (this is needed as we write out the head content before the render phase).
		                    	ContextUtils.initializeResponseWriter(context);
								
								// Note: This call must be after the lifecycle.execute - otherwise there is no view root and nothing happens in it.
								if(!ComponentUtils.isAsyncRequest(context)) {
									renderHead(request, response, context);
								}
	                    	}
	                    	
	                        // Render sits between head and foot. The head writes the opening html
	                        // and body elements, and the foot closes them after the view content.
	                        m_lifecycle.render(context);

							if(useCAFViewHandler && !ComponentUtils.isAsyncRequest(context)) 
							{
								// Render the foot afterwards (see renderHead above).
								renderFoot(request, response, context);
							}
                        }
                    }
                }
			}
		}
		catch (Throwable ex)
		{
			// Print the stack trace of the root cause before rethrowing.
			Throwable cause = ex;
			// This walks to the innermost cause for logging only; the original throwable is what
			// gets rethrown.
			while (cause.getCause() != null)
			{
				cause = cause.getCause();
			}
			
			cause.printStackTrace();
			
			if (ex instanceof ServletException)
			{
				throw (ServletException)ex;
			}
			else if (ex instanceof IOException)
			{
				throw (IOException)ex;
			}
			else if (ex instanceof RuntimeException)
			{
				throw (RuntimeException)ex;
			}
			else
			{
				// Checked types the signature allows pass through unchanged. Errors and other
				// throwables are wrapped in a ServletException.
				throw new ServletException(ex);
			}
		}
		finally
		{
			// Since we're finished with the request, do not leave any state we set around in TLS
			ThreadLocalUtil.removeTLS("auth.info");
			context.release();
		}
	}

	/**
	 * Renders the head section, either by including the configured head resource or by rendering the default head.
	 * 
	 * @param request - The http servlet request.
	 * @param response - The http servlet response.
	 * @param context - The faces context.
	 * 
	 * @throws IOException
	 * @throws ServletException
	 */
	protected void renderHead(HttpServletRequest request, HttpServletResponse response, FacesContext context) throws IOException, ServletException 
	{
		ServletContext servletContext = m_servletConfig.getServletContext();
		// m_head names the include target. When no dispatcher comes back, the built-in markup is
		// written instead.
		RequestDispatcher head = servletContext.getRequestDispatcher(m_head);
		if (head != null)
		{
			head.include(request, response);
		}
		else // no dispatcher for the configured head
		{
			renderDefaultHead(request, response, context);
		}
	}

	/**
	 * Renders the default head for a normal JSF HTTP (non-portlet) style page. This is used
	 * when there is no head include available.
	 * 
	 * @param request - The http servlet request.
	 * @param response - The http servlet response.
	 * @param context - The faces context.
	 * 
	 * @throws IOException
	 */
	protected void renderDefaultHead(HttpServletRequest request, HttpServletResponse response, FacesContext context) throws IOException 
	{
		// Write out the document type, html, head and body tags.
		
		HTMLBean htmlBean = new HTMLBean();
		// This must run before the first write. The content type is fixed once the response is
		// committed, and the GZIP wrapper chooses whether to compress from the content type at the
		// first write.
		htmlBean.setHeaders();
		
		ResponseWriter writer = context.getResponseWriter();
		// The DOCTYPE is written raw before startElement so that it precedes the html element.
		writer.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">\r\n");
		writer.startElement("html", null);
		
		writer.startElement("head", null);

		// Write the content type and character encoding.
		writer.startElement("meta", null);
		writer.writeAttribute("http-equiv", "Content-Type", null);
		writer.writeAttribute("content", "text/html; charset=UTF-8", null);
		writer.endElement("meta");

        // Turn off Internet Explorer's compatibility view.
		writer.startElement("meta", null);
		writer.writeAttribute("http-equiv", "X-UA-Compatible" , null);
		writer.writeAttribute("content", "IE=Edge" , null);
		writer.endElement("meta");
		
		writer.startElement("title", null);
		writer.writeText(htmlBean.getTitle(), null);
		writer.endElement("title");
		
		writer.startElement("link", null);
		String portletStyleSheet = htmlBean.getPortletStylesheet();
		writer.writeAttribute("href", portletStyleSheet, null);
		writer.writeAttribute("rel", "stylesheet", null);
		writer.writeAttribute("type", "text/css", null);
		writer.endElement("link");
		
		writer.endElement("head");

		// Note: This start body MUST match the end body tag in the renderDefaultFoot method!
		
		writer.startElement("body", null);
	}
	
	/**
	 * Renders the foot section, either by including the configured foot resource or by rendering the default foot.
	 * 
	 * @param request - The http servlet request.
	 * @param response - The http servlet response.
	 * @param context - The faces context.
	 * 
	 * @throws IOException
	 * @throws ServletException
	 */
	protected void renderFoot(HttpServletRequest request, HttpServletResponse response, FacesContext context) throws IOException, ServletException 
	{
		ServletContext servletContext = m_servletConfig.getServletContext();
		// The fallback matches renderHead. The default foot closes the body and html elements
		// opened by renderDefaultHead.
		RequestDispatcher foot = servletContext.getRequestDispatcher(m_foot);
		if (foot != null)
		{
			foot.include(request, response);
		}
		else // no dispatcher for the configured foot
		{
			renderDefaultFoot(request, response, context);
		}
	}
	
	/**
	 * Renders the default foot for a normal JSF HTTP (non-portlet) style page. This is used
	 * when there is no foot include available.
	 * 
	 * @param request - The http servlet request.
	 * @param response - The http servlet response.
	 * @param context - The faces context.
	 * 
	 * @throws IOException
	 */
	protected void renderDefaultFoot(HttpServletRequest request, HttpServletResponse response, FacesContext context) throws IOException 
	{
		ResponseWriter writer = context.getResponseWriter();
		// This closes, in reverse order, the elements renderDefaultHead left open.
		writer.endElement("body");
		writer.endElement("html");
	}
}
