package com.talrero.caf.faces.portlet.servlet;

import com.talrero.caf.faces.context.inproc.InprocServletResponse;
import com.talrero.caf.faces.context.inproc.ServletOutputStreamWrapper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.portlet.ActionResponse;
import javax.portlet.PortletResponse;
import javax.portlet.RenderResponse;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * Fake servlet response that wraps a PortletResponse.
 */
public class PortletServletResponse extends InprocServletResponse 
{
  //
  // Protected member data
  //
  
  /**
   * The portlet response
   */
  protected PortletResponse m_portletResponse;
    
  /**
   * Have the headers been copied?
   */
  protected boolean         m_copiedHeaders;
    
  //
  // Construction
  //
  
  /**
   * Construct an empty servlet response
   */
  public PortletServletResponse(
  )
  {
  }
  
  /**
   * Construct a servlet response from a portlet response
   * 
   * @param portletResponse The portlet response
   */
  public PortletServletResponse(
    PortletResponse portletResponse
  )
  {
    // Chaining to the no-argument constructor keeps any setup added there ahead of storing the
    // response.
    this();
    
    setPortletResponse(portletResponse);
  }
  
  /**
   * Release the response
   */
  @Override
  public void release()
  {
    m_portletResponse = null;
    // Resetting the flag lets a pooled wrapper buffer headers again for its next response.
    m_copiedHeaders   = false;
    
    super.release();
  }
  
  //
  // PortletServletResponse methods
  //
  
  /* (non-Javadoc)
   * Flush the buffer
   */
  public void flushBuffer(
  ) throws IOException
  {
    // Headers buffered so far must reach the portlet response before its content can be flushed
    // and committed.
    copyHeaders();
    
    PortletResponse   response = getPortletResponse();
    
    if (response instanceof RenderResponse)
    {
      ((RenderResponse)response).flushBuffer();
    }
  }

  /* (non-Javadoc)
   * Gets the buffer size.
   */
  public int getBufferSize()
  {
    PortletResponse   response = getPortletResponse();
    
    if (response instanceof RenderResponse)
    {
      return(((RenderResponse)response).getBufferSize());
    }
    else
    {
      return(0);
    }
  }

  /* (non-Javadoc)
   * Get the character encoding
   */
  public String getCharacterEncoding()
  {
    PortletResponse   response = getPortletResponse();
    
    if (response instanceof RenderResponse)
    {
      return(((RenderResponse)response).getCharacterEncoding());
    }
    else
    {
      // Non-render responses report UTF-8 so callers always get an encoding.
      return("UTF-8");
    }
  }

  /* (non-Javadoc)
   * Get the content type
   */
  public String getContentType()
  {
    PortletResponse   response = getPortletResponse();
    
    if (response instanceof RenderResponse)
    {
      return(((RenderResponse)response).getContentType());
    }
    else
    {
      return(null);
    }
  }

  /* (non-Javadoc)
   * Get the locale
   */
  public Locale getLocale()
  {
    PortletResponse   response = getPortletResponse();
    
    if (response instanceof RenderResponse)
    {
      return(((RenderResponse)response).getLocale());
    }
    else
    {
      return(Locale.getDefault());
    }
  }

  /**
   * Gets the output stream.
   */
  public ServletOutputStream getOutputStream(
  ) throws IOException
  {
    // Headers are copied before any body access, because once output starts they can no longer be
    // set on the portlet response.
    copyHeaders();
    
    if (m_outputStream == null)
    {
      PortletResponse   response = getPortletResponse();
    
      if (response instanceof RenderResponse)
      {
        RenderResponse  renderResponse = (RenderResponse)response;
        
        // The portlet byte stream is wrapped with the response encoding so character writes
        // through the servlet stream match getWriter.
        m_outputStream = new ServletOutputStreamWrapper(renderResponse.getPortletOutputStream(), 
                                                        getCharacterEncoding());
      }
      else if (response instanceof ServletResponse)
      {
        // Covers portal responses that also implement the servlet response interface; anything
        // else leaves the stream null.
        m_outputStream = ((ServletResponse)response).getOutputStream();
      }
    }
    
    return(m_outputStream);
  }

  /* (non-Javadoc)
   * Gets the writer.
   */
  public PrintWriter getWriter(
  ) throws IOException
  {
    copyHeaders();
    
    if (m_writer == null)
    {
      PortletResponse    response = getPortletResponse();
    
      if (response instanceof RenderResponse)
      {
        RenderResponse  renderResponse = (RenderResponse)response;
        
        m_writer = renderResponse.getWriter();
      }
      else if (response instanceof ServletResponse)
      {
        m_writer = ((ServletResponse)response).getWriter();
      }
    }
    
    return(m_writer);
  }

  /* (non-Javadoc)
   * Tests if the response is committed
   */
  public boolean isCommitted()
  {
    PortletResponse   response = getPortletResponse();
    
    if (response instanceof RenderResponse)
    {
      return(((RenderResponse)response).isCommitted());
    }
    else
    {
      return(false);
    }
  }

  /* (non-Javadoc)
   * Reset the response
   */
  public void reset()
  {
    PortletResponse   response = getPortletResponse();
    
    if (response instanceof RenderResponse)
    {
      ((RenderResponse)response).reset();;
    }
  }

  /* (non-Javadoc)
   * Reset the buffer
   */
  public void resetBuffer()
  {
    PortletResponse   response = getPortletResponse();
    
    if (response instanceof RenderResponse)
    {
      ((RenderResponse)response).resetBuffer();
    }
  }

  /* (non-Javadoc)
   * Sets the buffer size
   */
  public void setBufferSize(
    int size
  )
  {
    PortletResponse   response = getPortletResponse();
    
    if (response instanceof RenderResponse)
    {
      ((RenderResponse)response).setBufferSize(size);
    }
  }

  /* (non-Javadoc)
   * Sets the content length.
   */
  public void setContentLength(
    int   contentLength
  )
  {
    // Routed through the header methods, so it is buffered before the first output and passed
    // straight to the portlet response after.
    setIntHeader("Content-Length", contentLength);
  }

  /* (non-Javadoc)
   * Sets the content type
   */
  public void setContentType(
    String    contentType
  )
  {
    PortletResponse   response = getPortletResponse();
    
    if (response instanceof RenderResponse)
    {
      ((RenderResponse)response).setContentType(contentType);
    }
    else if (response instanceof ActionResponse)
    {
      // An action response has no content type setter, so only a running Faces ajax request gets
      // the type, via the HTTP response cast.
      FacesContext                facesContext = FacesContext.getCurrentInstance();
      
      if (facesContext != null)
      {
        // For ajax requests, set the content type on the underlying HttpServletResponse.
        if (facesContext.getPartialViewContext().isAjaxRequest() &&
            response instanceof HttpServletResponse)
        {
          ((HttpServletResponse)response).setContentType(contentType);
        }
      }
    }
  }

  //
  // HttpServletResponse methods
  //
  
  @Override
  public void addHeader(
    String            name,
    String            value
  )
  {
    // Before the headers are copied they are buffered in the base class; afterwards they go
    // straight to the portlet response as properties.
    if (!m_copiedHeaders) {
      super.addHeader(name, value);
      return;
    }
    PortletResponse   response = getPortletResponse();

    response.addProperty(name, value);
  }

  /**
   * Encode a redirect url.
   */ 
  public String encodeRedirectURL(
    String              url
  )
  {
    PortletResponse   response = getPortletResponse();

    // Portlet responses have no separate redirect encoding, so redirect URLs use the same encoding
    // as ordinary URLs.
    return(response.encodeURL(url));
  }

  /**
   * Encode a url.
   */ 
  public String encodeURL(
    String              url
  )
  {
    PortletResponse   response = getPortletResponse();

    return(response.encodeURL(url));
  }

  /**
   * Send a redirect
   */
  public void sendRedirect(
    String              location
  ) throws IOException
  {
    PortletResponse   response = getPortletResponse();

    // Redirects are only possible from action responses; in any other phase the call is silently
    // ignored.
    if (response instanceof ActionResponse)
    {
      ((ActionResponse)response).sendRedirect(location);
    }
  }

  /**
   * Set a header
   */
  @Override
  public void setHeader(
    String              name,
    String              value
  )
  {
    if (!m_copiedHeaders) {
      super.setHeader(name, value);
      return;
    }
    PortletResponse   response = getPortletResponse();

    response.setProperty(name, value);
  }

  /**
   * Set the status
   */
  @Override
  @Deprecated
  public void setStatus(
    int               statusCode,
    String            message
  )
  {
    PortletResponse   response = getPortletResponse();
    
    // If we have an http portlet response, pass the status straight through.
    if (response instanceof HttpServletResponse)
    {
      ((HttpServletResponse)response).setStatus(statusCode, message);
    }
    else
    {
      // With no HTTP response underneath, the status is only recorded in the base class.
      super.setStatus(statusCode, message);
    }
  }

  /**
   * Set the status
   */
  @Override
  public void setStatus(
    int               statusCode
  )
  {
    PortletResponse   response = getPortletResponse();
    
    // If we have an http portlet response, pass the status straight through.
    if (response instanceof HttpServletResponse)
    {
      ((HttpServletResponse)response).setStatus(statusCode);
    }
    else
    {
      super.setStatus(statusCode);
    }
  }

  /**
   * Copy the headers.
   */
  protected void copyHeaders()
  {
    // Runs once per response; the flag is set before copying so later header calls go directly to
    // the portlet response.
    if (m_copiedHeaders) {
      return;
    }
    m_copiedHeaders = true;

    PortletResponse   response = getPortletResponse();
    Map<String,List<String>>   headers  = getHeaders();

    if (headers != null)
    {
      for (Map.Entry<String,List<String>> entry : headers.entrySet())
      {
        for (String value : entry.getValue())
        {
          // Each value is added rather than set so multi-valued headers keep every value.
          response.addProperty(entry.getKey(), value);
        }
      }
    }
  }

  //
  // Accessors/Mutators
  //
  
  /**
   * @return Return the portlet response
   */
  public PortletResponse getPortletResponse()
  {
    return(m_portletResponse);
  }

  /**
   * Sets the portlet response
   * 
   * @param portletResponse The portlet response
   */
  public void setPortletResponse(
    PortletResponse portletResponse
  )
  {
    this.m_portletResponse = portletResponse;
  }

}
