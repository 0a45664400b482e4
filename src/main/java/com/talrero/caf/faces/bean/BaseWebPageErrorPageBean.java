package com.talrero.caf.faces.bean;

import com.talrero.caf.faces.util.LogUtils;

import javax.faces.context.ExternalContext;

/**
 * This class defines the base bean class for a web error page,
 * exposing the servlet error request attributes.
 * 
 */
public class BaseWebPageErrorPageBean extends BaseWebPageBean {

  private static final long serialVersionUID = 1L;


  /**
   * @return the error status code of the request
   */
  public Integer getErrorStatusCode() {
    // These read the standard servlet error request attributes; each returns null when the request
    // is not an error dispatch.
    ExternalContext externalContext = getFacesContext().getExternalContext();
    return (Integer)externalContext.getRequestMap().get("javax.servlet.error.status_code");  
  }

  public String getErrorRequestUri() {
    ExternalContext externalContext = getFacesContext().getExternalContext();
    return (String)externalContext.getRequestMap().get("javax.servlet.error.request_uri");  
  }

  public String getExceptionType() {
    ExternalContext externalContext = getFacesContext().getExternalContext();
    Object type = externalContext.getRequestMap().get("javax.servlet.error.exception_type");
    if (type instanceof Class) {
      return ((Class<?>)type).getName();
    }
    return (String)type;
  }

  public String getErrorMessage() {
    ExternalContext externalContext = getFacesContext().getExternalContext();
    return (String)externalContext.getRequestMap().get("javax.servlet.error.message");  
  }

  /**
   * A stored throwable that is not an Exception, such as an Error, is returned wrapped in an
   * Exception.
   */
  public Exception getException() {
    ExternalContext externalContext = getFacesContext().getExternalContext();
    Object t = externalContext.getRequestMap().get("javax.servlet.error.exception");
    if (t == null || t instanceof Exception) {
      return (Exception)t;
    }
    return new Exception((Throwable)t);
  }

  public String getExceptionStackTrace() {
   
    Exception e = getException();
    if (e != null) {
        return LogUtils.getStackTrace(e);
    }
    return null;
  }
}
