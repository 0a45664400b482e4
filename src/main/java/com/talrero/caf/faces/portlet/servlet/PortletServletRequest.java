package com.talrero.caf.faces.portlet.servlet;

import com.talrero.caf.faces.context.inproc.InprocServletRequest;
import com.talrero.caf.faces.context.inproc.ServletInputStreamWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpSession;

/**
 * Fake servlet request that wraps a PortletRequest.
 */
public class PortletServletRequest extends InprocServletRequest
{
  //
  // Protected member data
  //
  
  /**
   * The portlet request
   */
  protected PortletRequest  m_portletRequest;
  
  //
  // Construction
  //
  
  /**
   * Create an empty servlet request
   */
  public PortletServletRequest(
  )
  {
  }
 
  /**
   * Create a servlet request from a portlet request
   * 
   * @param portletRequest The portlet request
   */
  public PortletServletRequest(
    PortletRequest      portletRequest
  )
  {
    // Chaining to the no-argument constructor keeps any setup added there ahead of storing the
    // request.
    this();
    
    setPortletRequest(portletRequest);
  }
  
  /**
   * Release the request
   */
  @Override
  public void release()
  {
    // Cleared first so the released wrapper no longer reaches the portlet request before the base
    // class resets its own state.
    m_portletRequest        = null;
    
    super.release();
  }
  
  //
  // Methods
  //
   
  /* (non-Javadoc)
   * Get the attribute
   */
  public Object getAttribute(
    String              name
  )
  {
    PortletRequest    request = getPortletRequest();
    
    return request.getAttribute(name);
  }

  /* (non-Javadoc)
   * Get the attribute names
   */
  public Enumeration<String> getAttributeNames()
  {
    PortletRequest    request = getPortletRequest();
    
    return(request.getAttributeNames());
  }

  /* (non-Javadoc)
   * Gets the character encoding.
   */
  public String getCharacterEncoding()
  {
    PortletRequest    request = getPortletRequest();
    
    // Only action requests carry a body, so body-related values are null or zero for every other
    // request type.
    if (request instanceof ActionRequest)
    {
      return(((ActionRequest)request).getCharacterEncoding());
    }
    else
    {
      return(null);
    }
  }

  /* (non-Javadoc)
   * Gets the content length.
   */
  public int getContentLength()
  {
    PortletRequest    request = getPortletRequest();
    
    if (request instanceof ActionRequest)
    {
      return(((ActionRequest)request).getContentLength());
    }
    else
    {
      return(0);
    }
  }

  /* (non-Javadoc)
   * Gets the content type.
   */
  public String getContentType()
  {
    PortletRequest    request = getPortletRequest();
    
    if (request instanceof ActionRequest)
    {
      return(((ActionRequest)request).getContentType());
    }
    else
    {
      return(null);
    }
  }

  /* (non-Javadoc)
   * Gets the input stream; only available for action requests.
   */
  public ServletInputStream getInputStream(
  ) throws IOException
  {
    // The wrapper is built once and cached so repeated calls read the same underlying portlet
    // stream.
    if (m_inputStream == null)
    {
      PortletRequest    request = getPortletRequest();
      
     // For non-action requests the stream stays null and null is returned.
     if (request instanceof ActionRequest)
      {
        ActionRequest           actionRequest = (ActionRequest)request;
        
        m_inputStream = new ServletInputStreamWrapper(actionRequest.getPortletInputStream());
      }
    }
 
    return(m_inputStream);
  }
  
  /* (non-Javadoc)
   * Gets the local address.
   */
  public String getLocalAddr()
  {
    String     localAddr;
    
    try
    {
      // Resolves the portal server name through DNS on every call; any lookup failure falls back
      // to the all-zero address.
      localAddr = InetAddress.getByName(getServerName()).getHostAddress();
    }
    catch (Exception e)
    {
      localAddr = "0.0.0.0";
    }
      
    return(localAddr);
  }

  /* (non-Javadoc)
   * Get the locale
   */
  public Locale getLocale()
  {
    PortletRequest    request = getPortletRequest();
    
    return(request.getLocale());
  }

  /* (non-Javadoc)
   * Gets the locales.
   */
  public Enumeration<Locale> getLocales()
  {
    PortletRequest    request = getPortletRequest();
    
    return(request.getLocales());
  }

  /* (non-Javadoc)
   * Gets the local name.
   */
  public String getLocalName()
  {
    // The portal's server name and port are reused as the local name and port, since the portlet
    // request exposes no separate local values.
    return(getServerName());
  }

  /* (non-Javadoc)
   * Get the local port.
   */
  public int getLocalPort()
  {
    return(getServerPort());
  }

  /* (non-Javadoc)
   * Get a parameter value
   */
  public String getParameter(
    String    name
  )
  {
    PortletRequest    request = getPortletRequest();
    
    return(request.getParameter(name));
  }

  /* (non-Javadoc)
   * Get the parameter map
   */
  public Map<String,String[]> getParameterMap()
  {
    PortletRequest    request = getPortletRequest();
    
    return(request.getParameterMap());
  }

  /* (non-Javadoc)
   * Get the parameter names
   */
  public Enumeration<String> getParameterNames()
  {
    PortletRequest    request = getPortletRequest();
    
    return(request.getParameterNames());
  }

  /* (non-Javadoc)
   * Get the parameter values for a name
   */
  public String[] getParameterValues(
    String    name
  )
  {
    PortletRequest    request = getPortletRequest();
    
    return(request.getParameterValues(name));
  }

  /* (non-Javadoc)
   * Get the reader
   */
  public BufferedReader getReader(
  ) throws IOException
  {
    PortletRequest    request = getPortletRequest();
    
    if (request instanceof ActionRequest)
    {
      return(((ActionRequest)request).getReader());
    }
    else
    {
      return(null);
    }
  }

  /* (non-Javadoc)
   * Gets the remote address.
   */
  public String getRemoteAddr()
  {
    // The portlet request gives no client address, so a fixed placeholder is returned for both
    // address and host.
    return("1.1.1.1");
  }

  /* (non-Javadoc)
   * Get the remote host
   */
  public String getRemoteHost()
  {
    return("1.1.1.1");
  }

  /* (non-Javadoc)
   * Get the remote port
   */
  public int getRemotePort()
  {
    return(0);
  }

  /* (non-Javadoc)
   * Get the scheme
   */
  public String getScheme()
  {
    PortletRequest    request = getPortletRequest();
    
    return(request.getScheme());
  }

  /* (non-Javadoc)
   * Gets the server name.
   */
  public String getServerName()
  {
    PortletRequest    request = getPortletRequest();
    
    return(request.getServerName());
  }

  /* (non-Javadoc)
   * Gets the server port.
   */
  public int getServerPort()
  {
    PortletRequest    request = getPortletRequest();
    
    return(request.getServerPort());
  }

  /* (non-Javadoc)
   * Tests being secure
   */
  public boolean isSecure()
  {
    PortletRequest    request = getPortletRequest();
    
    return(request.isSecure());
  }

  /* (non-Javadoc)
   * Remove an attribute
   */
  public void removeAttribute(
    String              name
  )
  {
    PortletRequest    request = getPortletRequest();
    
    request.removeAttribute(name);
  }

  /* (non-Javadoc)
   * Set an attribute
   */
  public void setAttribute(
    String              name, 
    Object              value
  )
  {
    PortletRequest    request = getPortletRequest();
    
    request.setAttribute(name, value);
  }

  /* (non-Javadoc)
   * Sets the character encoding
   */
  public void setCharacterEncoding(
    String              charset
  ) throws UnsupportedEncodingException
  {
    PortletRequest    request = getPortletRequest();
    
    if (request instanceof ActionRequest)
    {
      ((ActionRequest)request).setCharacterEncoding(charset);
    }
  }

  /* (non-Javadoc)
   * Get the authentication type
   */
  public String getAuthType()
  {
    PortletRequest    request = getPortletRequest();
    
    return(request.getAuthType());
  }

  /* (non-Javadoc)
   * Get the context path
   */
  public String getContextPath()
  {
    PortletRequest    request = getPortletRequest();
    
    return(request.getContextPath());
  }

  /* (non-Javadoc)
   * Get a header value
   */
  public String getHeader(
    String    name
  )
  {
    PortletRequest    request = getPortletRequest();
    
    // Headers map onto portlet request properties, which the portal fills from the incoming
    // request headers.
    return(request.getProperty(name));
  }

  /* (non-Javadoc)
   * Get the header names
   */
  public Enumeration<String> getHeaderNames()
  {
    PortletRequest    request = getPortletRequest();
    
    return(request.getPropertyNames());
  }

  /* (non-Javadoc)
   * Get the header values for a name
   */
  public Enumeration<String> getHeaders(
    String              name
  )
  {
    PortletRequest    request = getPortletRequest();
    
    return(request.getProperties(name));
  }

  /* (non-Javadoc)
   * Get the method
   */
  public String getMethod()
  {
    PortletRequest    request = getPortletRequest();
    
    // Action requests are reported as POST and all others as GET, whatever method the client
    // actually used.
    if (request instanceof ActionRequest)
    {
      return("POST");
    }
    else
    {
      return("GET");
    }
  }

  /* (non-Javadoc)
   * Get the remote user
   */
  public String getRemoteUser()
  {
    PortletRequest    request = getPortletRequest();
    
    return(request.getRemoteUser());
  }

  /* (non-Javadoc)
   * Get the requested session Id
   */
  public String getRequestedSessionId()
  {
    PortletRequest    request = getPortletRequest();
    
    return(request.getRequestedSessionId());
  }

  /* (non-Javadoc)
   * Get the session
   */  
  public HttpSession getSession()
  {
    return(getSession(true));
  }
  
  /* (non-Javadoc)
   * Get the session
   */  
  public HttpSession getSession(
    boolean           allowCreate
  )
  {
    // The session wrapper is created once and cached; with allowCreate false and no portal
    // session, null is returned.
    if (m_session == null)
    {
      PortletRequest    request = getPortletRequest();
      // getPortletSession creates the portal session only when allowCreate is true.
      PortletSession    session = request.getPortletSession(allowCreate);
    
      if (session != null)
      {
        m_session = new PortletServletSession(session);
      }
    }
    
    return(m_session);
  }

  /* (non-Javadoc)
   * Get the user principal
   */
  public Principal getUserPrincipal()
  {
    PortletRequest    request = getPortletRequest();
    
    return(request.getUserPrincipal());
  }

  /* (non-Javadoc)
   * Tests if the user is in a role
   */
  public boolean isUserInRole(
    String    role
  )
  {
    PortletRequest    request = getPortletRequest();
    
    return(request.isUserInRole(role));
  }
 
  //
  // Accessors/Mutators
  //
  
  /**
   * @return Returns the portlet request
   */
  public PortletRequest getPortletRequest()
  {
    return(m_portletRequest);
  }

  /**
   * Sets the portlet request
   * 
   * @param portletRequest The portlet request
   */
  public void setPortletRequest(
    PortletRequest      portletRequest
  )
  {
    this.m_portletRequest = portletRequest;
  }
}
