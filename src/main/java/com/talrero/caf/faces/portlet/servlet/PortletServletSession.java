package com.talrero.caf.faces.portlet.servlet;

import com.talrero.caf.faces.context.inproc.InprocServletSession;

import java.util.Enumeration;

import javax.portlet.PortletContext;
import javax.portlet.PortletSession;
import javax.servlet.ServletContext;

/**
 * This wraps a PortletSession as an HttpSession.
 */
public class PortletServletSession extends InprocServletSession
{
  //
  // Protected member data
  //
  
  /**
   * The portlet session
   */
  protected PortletSession  m_portletSession;
    
  //
  // Construction
  //
  
  /**
   * Create an empty session
   */
  public PortletServletSession(
  )
  {
  }
  
  /**
   * Create a session from a portlet session
   * 
   * @param portletSession
   */
  public PortletServletSession(
    PortletSession    portletSession
  )
  {
    // Chaining to the no-argument constructor keeps any setup added there ahead of storing the
    // session.
    this();
    
    setPortletSession(portletSession);
  }
  
  /**
   * Release the session
   */
  @Override
  public void release()
  {
    // Cleared before the base release so the released wrapper no longer reaches the portal
    // session.
    m_portletSession    = null;
    
    super.release();
  }
  
  //
  // PortletServletSession methods
  //
  
  /* (non-Javadoc)
   * Get an attribute
   */
  public Object getAttribute(
    String    name
  )
  {
    // Attributes use the portlet session's default portlet scope, so they are not visible to
    // servlets using the application scope.
    return getPortletSession().getAttribute(name);
  }

  /* (non-Javadoc)
   * Get the attribute names
   */
  public Enumeration<String> getAttributeNames()
  {
    return getPortletSession().getAttributeNames();
  }

  /* (non-Javadoc)
   * Get the creation time
   */
  public long getCreationTime()
  {
    return getPortletSession().getCreationTime();
  }

  /* (non-Javadoc)
   * Get the Id
   */
  public String getId()
  {
    return getPortletSession().getId();
  }

  /* (non-Javadoc)
   * Get the time of last access
   */
  public long getLastAccessedTime()
  {
    return getPortletSession().getLastAccessedTime();
  }

  /* (non-Javadoc)
   * Get the max inactive interval
   */
  public int getMaxInactiveInterval()
  {
    return getPortletSession().getMaxInactiveInterval();
  }

  /* (non-Javadoc)
   * Get the servlet context
   */
  public ServletContext getServletContext()
  {
    // Created lazily and cached so every call returns the same context wrapper for this session.
    if (m_servletContext == null)
    {
      PortletContext  portletContext = getPortletSession().getPortletContext();
      
      m_servletContext = new PortletServletContext(portletContext);
    }
    
    return(m_servletContext);
  }

  /* (non-Javadoc)
   * Invalidate the session
   */
  public void invalidate()
  {
    // Invalidation acts on the real portal session, not only this wrapper.
    getPortletSession().invalidate();
  }

  /* (non-Javadoc)
   * Test for new session
   */
  public boolean isNew()
  {
    return getPortletSession().isNew();
  }

  /* (non-Javadoc)
   * Remove an attribute
   */
  public void removeAttribute(
    String    name
  )
  {
    getPortletSession().removeAttribute(name);
  }

  /* (non-Javadoc)
   * Set an attribute
   */
  public void setAttribute(
    String    name, 
    Object    value
  )
  {
    getPortletSession().setAttribute(name, value);
  }

  /* (non-Javadoc)
   * Set the max inactive interval
   */
  public void setMaxInactiveInterval(
    int      interval
  )
  {
    getPortletSession().setMaxInactiveInterval(interval);
  }

  //
  // Accessors/Mutators
  //
  
  /**
   * @return Returns the portlet session
   */
  public PortletSession getPortletSession()
  {
    return(m_portletSession);
  }

  /**
   * Sets the portlet session
   * 
   * @param portletSession The portlet session
   */
  public void setPortletSession(
    PortletSession      portletSession
  )
  {
    this.m_portletSession = portletSession;
  }
}
