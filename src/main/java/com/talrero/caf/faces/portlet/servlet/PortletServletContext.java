package com.talrero.caf.faces.portlet.servlet;

import com.talrero.caf.faces.context.inproc.InprocServletContext;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;

/**
 * Fake servlet context that wraps a PortletContext.
 */
public class PortletServletContext extends InprocServletContext
{
  //
  // Protected member data
  //

  /**
   * The portlet context
   */
  protected PortletContext  m_portletContext;
  
  /**
   * The portlet config.  If this is null, then we've
   * been constructed with a PortletContext
   */  
  protected PortletConfig   m_portletConfig;  
  
  //
  // Construction
  //
  
  /**
   * Construct an empty servlet context
   */
  public PortletServletContext(
  )
  {
  }
 
  /**
   * Construct a servlet context from a portlet context
   * 
   * @param portletContext The portlet context
   */
  public PortletServletContext(
    PortletContext    portletContext
  )
  {
    // Chaining to the no-argument constructor keeps any setup added there ahead of storing the
    // context.
    this();
    
    setPortletContext(portletContext);
  }
  
  /**
   * Construct a servlet context from a portlet config
   * 
   * @param portletConfig The portlet config
   */
  public PortletServletContext(
    PortletConfig    portletConfig
  )
  {
    this();
    
    setPortletConfig(portletConfig);
  }
  
  //
  // Public methods
  //
  
  /**
   * Release all resources used by this object.
   */
  @Override
  public void release()
  {
    // Both fields are cleared so a released wrapper holds no reference to the portal objects; a
    // later call then fails on the null context.
    m_portletContext    = null;
    m_portletConfig     = null;
    
    super.release();
  }
  
  //
  // PortletServletContext methods
  //
  
  /* (non-Javadoc)
   * Get an attribute
   */
  public Object getAttribute(
    String    name
  )
  {
    // Attributes live only in the portlet context, so values set here are shared with every
    // portlet in the same application.
    return getPortletContext().getAttribute(name);
  }

  /* (non-Javadoc)
   * Get the attribute names
   */
  public Enumeration<String> getAttributeNames()
  {
    return getPortletContext().getAttributeNames();
  }

  /* (non-Javadoc)
   * Get an init parameter, looking in the portlet config first
   */
  public String getInitParameter(
    String    name
  )
  {
    // Config values win over context values; null from the config means "not set" and falls
    // through to the context.
    String    s = null;
    
    PortletConfig   config = getPortletConfig();
    
    if (config != null)
    {
      s = config.getInitParameter(name);
    }
    
    if (s == null)
    {
      // When neither level defines the name the result stays null, as a servlet context would
      // return.
      s = getPortletContext().getInitParameter(name);
    }
    
    return s;
  }

  /* (non-Javadoc)
   * Get the init parameter names
   */
  public Enumeration<String> getInitParameterNames()
  {
    PortletConfig   config = getPortletConfig();
    
    // Without a config there is nothing to merge, so the context enumeration is returned as is.
    if (config == null)
    {
      return getPortletContext().getInitParameterNames();
    }

    // A set removes names defined at both levels, so each name appears once; the order of names is
    // not kept.
    Set<String>     parameterNames = new HashSet<String>(16);
    
    parameterNames.addAll(Collections.list(getPortletContext().getInitParameterNames()));
    parameterNames.addAll(Collections.list(config.getInitParameterNames()));
    
    return Collections.enumeration(parameterNames);
  }

  /* (non-Javadoc)
   * Get the major version
   */
  public int getMajorVersion()
  {
    return getPortletContext().getMajorVersion();
  }

  /* (non-Javadoc)
   * Get the mime type
   */
  public String getMimeType(
    String      file
  )
  {
    return getPortletContext().getMimeType(file);
  }

  /* (non-Javadoc)
   * Get the minor version
   */
  public int getMinorVersion()
  {
    return getPortletContext().getMinorVersion();
  }

  /* (non-Javadoc)
   * Gets the real path
   */
  public String getRealPath(
    String      path
  )
  {
    return getPortletContext().getRealPath(path);
  }

  /* (non-Javadoc)
   * Get a resource url
   */
  public URL getResource(
    String    path
  ) throws MalformedURLException
  {
    return getPortletContext().getResource(path);
  }

  /* (non-Javadoc)
   * Get a resource stream
   */
  public InputStream getResourceAsStream(
    String    path
  )
  {
    return getPortletContext().getResourceAsStream(path);
  }

  /* (non-Javadoc)
   * Gets the resource paths under a path.
   */
  public Set<String> getResourcePaths(
    String     path
  )
  {
    return getPortletContext().getResourcePaths(path);
  }

  /* (non-Javadoc)
   * Gets the server info from the portal.
   */
  public String getServerInfo()
  {
    return getPortletContext().getServerInfo();
  }

  /* (non-Javadoc)
   * Gets the servlet context name
   */
  public String getServletContextName()
  {
    // The portlet context name stands in for the servlet context name.
    return getPortletContext().getPortletContextName();
  }

  /* (non-Javadoc)
   * Logs an exception with a message.
   */
  public void log(
    String            message, 
    Throwable         throwable
  )
  {
    getPortletContext().log(message, throwable);
  }
 
  /* (non-Javadoc)
   * Logs a message.
   */
  public void log(
    String            message
  )
  {
    getPortletContext().log(message);
  }

  /* (non-Javadoc)
   * Remove an attribute
   */
  public void removeAttribute(
    String   name
  )
  {
    getPortletContext().removeAttribute(name);
  }

  /* (non-Javadoc)
   * Set an attribute
   */
  public void setAttribute(
    String   name, 
    Object    value
  )
  {
    getPortletContext().setAttribute(name, value);
  }

  //
  // Accessors/Mutators
  //
  
  /**
   * @return Return the portlet context
   */
  public PortletContext getPortletContext()
  {
    // A wrapper built from a config only fetches the context on first use and caches it; a context
    // set explicitly is never replaced.
    if (m_portletContext == null && m_portletConfig != null)
    {
      m_portletContext = m_portletConfig.getPortletContext();
    }
    
    return(m_portletContext);
  }

  /**
   * Sets the portlet context
   * 
   * @param portletContext The portlet context
   */
  public void setPortletContext(
    PortletContext portletContext
  )
  {
    this.m_portletContext = portletContext;
  }

  /**
   * @return Return the portlet config
   */
  public PortletConfig getPortletConfig()
  {
    return(m_portletConfig);
  }

  /**
   * Sets the portlet config
   * 
   * @param portletConfig The portlet config
   */
  public void setPortletConfig(
    PortletConfig portletConfig
  )
  {
    this.m_portletConfig = portletConfig;
  }
}
