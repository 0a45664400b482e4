package com.talrero.caf.faces.bean;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.object.ResourceBundleContentProvider;
import com.talrero.caf.faces.render.util.URLUtils;
import com.talrero.caf.faces.util.LogUtils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.faces.context.FacesContext;

/**
 * Container for common standard library elements:
 * <ul>
 * <li>delegating resource bundle for application messages and common
 * library message strings</li>
 * <li>shared resource URL provider</li>
 * </ul>
 * 
 */
public class StandardLibraryBean {

  /**
   * Provider to access application "faces" resource bundle entries for
   * localized strings.
   * 
   * @see ContextUtils#findBundle(FacesContext, String)
   * @return application resource bundle provider
   */
  public IContentProvider getResourceBundle() {
    // A new provider is built on every call, so the application message bundle is looked up again
    // each time rather than cached.
    ResourceBundle bundle = ContextUtils.findBundle(FacesContext
        .getCurrentInstance(), "com.talrero.caf.faces.resources.FacesResources");
    // Keys are looked up in the application message bundle first; the FacesResources bundle
    // answers only the keys that bundle lacks.
    return new DelegatingAppResourceBundleContentProvider(
        bundle);
  }
  
  /**
   * URL handler for caf-faces library classloader resource URLs.
   * 
   * @return application resource URL provider
   */ 
  public IContentProvider getResourceURL() {
    // The provider is created lazily and then reused by later calls on this bean; it keeps no
    // state of its own, so sharing it is harmless.
    if(m_ResourceURL==null)
      m_ResourceURL = new ResourceURLContentProvider();
    
    return m_ResourceURL;
  }
  /**
   * Shared ResourceURL provider instance.
   */
  protected IContentProvider m_ResourceURL = null;

  /**
   * IContentProvider implementation handles all keys by calling
   * URLUtils.createSharedResourceURL on the current FacesContext with the
   * key as path.
   * 
   * @see URLUtils#createSharedResourceURL(javax.faces.context.FacesContext,
   *      String)
   * @see IContentProvider
   */
  protected static class ResourceURLContentProvider implements IContentProvider {
    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.faces.data.IContentProvider#getValue(java.lang.Object)
     */
    public Object getValue(Object propertyKey) throws ELException,
        PropertyNotFoundException {
      // A null key is rejected here, while hasProperty reports false for it, so the two methods
      // agree on null.
      if (propertyKey == null)
        throw new PropertyNotFoundException("null");
      String path = propertyKey.toString();
      // Any non-null key is accepted and turned into a URL; no check is made that the resource
      // exists.
      return URLUtils.createSharedResourceURL(FacesContext.getCurrentInstance(),path);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.faces.data.IContentProvider#getType(java.lang.Object)
     */
    public Class<?> getType(Object propertyKey) throws PropertyNotFoundException
    {
      if (propertyKey == null)
        throw new PropertyNotFoundException("null");
      // Every URL this provider produces is a String, whatever the key.
      return String.class;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.faces.data.IContentProvider#hasProperty(java.lang.Object)
     */
    public boolean hasProperty(Object propertyKey)
    {
      // Any non-null key counts as present, because keys are resource paths rather than a fixed
      // set.
      return propertyKey != null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.faces.data.IContentProvider#getPropertyKeys()
     */
    public Object[] getPropertyKeys()
    {
      // The keys cannot be listed, because the set of possible paths is open-ended.
      return new Object[] {  };
    }
  }

  /**
   * Resource bundle wrapper that first tries to access the application's
   * message bundle, and then resolves from the specified fallback.
   * 
   * <p>
   * application messages bundle taken from {@link javax.faces.application.Application#getMessageBundle}
   * </p>
   */
  protected static class DelegatingAppResourceBundleContentProvider extends
      ResourceBundleContentProvider {
    /**
     * 
     * @param fallbackBundle the fallback messages
     */
    public DelegatingAppResourceBundleContentProvider(ResourceBundle fallbackBundle)
    {
      // The fallback bundle is handed to the superclass first, so it answers even when no
      // application bundle is found below.
      super(fallbackBundle);
      
      FacesContext facesContext = FacesContext.getCurrentInstance();
      // Outside a faces request there is no context, and only the fallback bundle is used.
      if (facesContext != null)
      {        
        String messageBundle = facesContext.getApplication().getMessageBundle();
        if (messageBundle != null)
        {
          try
          {
            // When the configured message bundle cannot be found, a warning is logged and
            // construction still succeeds, using the fallback only.
            appMessagesBundle = ContextUtils.findBundle(facesContext, messageBundle);
          }
          catch (MissingResourceException mre)
          {
            LogUtils.log(LogUtils.LEVEL_WARN, mre.getMessage(), mre);
          }
        }
      }      
    }

    /**
     * Application message bundle. 
     */
    protected ResourceBundle appMessagesBundle = null;

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.faces.data.IContentProvider#getValue(java.lang.Object)
     */
    public Object getValue(Object propertyKey) throws ELException,
        PropertyNotFoundException {
      // With a null key or no application bundle, the lookup goes straight to the fallback.
      if (propertyKey != null && appMessagesBundle!=null)
      {
        try
        {
          // A key missing from the application bundle is not an error here; the lookup falls
          // through to the fallback bundle.
          return appMessagesBundle.getObject(propertyKey.toString());
        }
        catch (MissingResourceException mre)
        {
          // ignore exception 
        }
      }
      return super.getValue(propertyKey);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.faces.data.IContentProvider#getType(java.lang.Object)
     */
    public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
      // This mirrors getValue, so the reported type comes from whichever bundle would supply the
      // value.
      if (propertyKey != null && appMessagesBundle!=null)
      {
        String key = propertyKey.toString();
        try
        {
          // Any failure while reading the application bundle, not only a missing key, falls back
          // to the fallback bundle's type.
          return appMessagesBundle.getObject(key).getClass();
        }
        catch (MissingResourceException mre)
        {
          // ignore exception 
        }
        catch (Exception exc)
        {
          // ignore exception 
        }
      }
      return super.getType(propertyKey);
    }
  }
}
