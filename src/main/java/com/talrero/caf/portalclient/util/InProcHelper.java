package com.talrero.caf.portalclient.util;

import com.talrero.caf.portalclient.PortalClient;
import com.talrero.caf.portalclient.PortalClientException;
import com.talrero.caf.portalclient.impl.AliasValue;
import com.talrero.caf.portalclient.impl.ListView;
import com.talrero.caf.portalclient.impl.Locale;
import com.talrero.caf.portalclient.impl.PagingCookie;
import com.talrero.caf.portalclient.impl.ThingIDList;
import com.talrero.caf.portalclient.impl.TypedAttribute;
import com.talrero.caf.portalclient.impl.URI;
import com.talrero.caf.portalclient.impl.View;
import com.talrero.caf.portalclient.impl.ViewProperty;
import com.talrero.caf.wsclient.logging.LogHandler;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class contain utility methods to work with in-process Portal commands and method 
 * calls. The main focus of this class is to perform type casting and data conversion
 * between in-process Portal objects and their WSDL marshalling counterparts. Data conversions
 * include Portal interface URIs, object collections to arrays and other types.
 */
public class InProcHelper
{
    public static final String PORTAL_URI_CLASS_NAME           = "com.talrero.portal.system.impl.URI";
    public static final String PORTAL_PAGINGCOOKIE_CLASS_NAME  = "com.talrero.portal.service.view.impl.BasePagingCookie";
    public static final String PORTAL_THINGID_CLASS_NAME       = "com.talrero.portal.service.meta2.thing.impl.ThingID";
    public static final String PORTAL_ALIASVALUE_CLASS_NAME    = "com.talrero.portal.service.cache.impl.AliasValue";
    public static final String PORTAL_TYPEDATTRIBUTE_CLASS_NAME = "com.talrero.portal.service.dir.impl.typed.TypedAttribute";

    public static final String PORTAL_URI_INTERFACE_NAME            = "com.talrero.portal.system.IURI";
    public static final String PORTAL_VIEW_INTERFACE_NAME           = "com.talrero.portal.service.view.IView";
    public static final String PORTAL_LISTVIEW_INTERFACE_NAME       = "com.talrero.portal.service.view.IListView";
    public static final String PORTAL_PAGINGCOOKIE_INTERFACE_NAME   = "com.talrero.portal.service.view.IPagingCookie";
    public static final String PORTAL_THINGID_INTERFACE_NAME        = "com.talrero.portal.service.meta2.thing.IThingID";
    public static final String PORTAL_THINGIDLIST_INTERFACE_NAME    = "com.talrero.portal.service.meta2.thing.IThingIDList";
    public static final String PORTAL_TYPEDATTRIBUTE_INTERFACE_NAME = "com.talrero.portal.service.dir.impl.typed.TypedAttribute";
    public static final String PORTAL_ALIASVALUE_INTERFACE_NAME     = "com.talrero.portal.service.cache.impl.AliasValue";
    

    public static final String ICOMMANDBEAN_CLASS = "com.talrero.portal.bizPolicy.command.ICommandBean";
    
    /**
     * These maps are created lazily by their getters; read them through those getters so the maps
     * have been filled.
     */
    public static Map m_portalTypeMap = null;
    public static Map m_wsdlTypeMap = null;
    
    /**
     * The portal system, context factory and command provider are each looked up once and then
     * reused.
     */
    protected static Object m_portalSystemRef = null;
    protected static Object m_contextFactory = null;
    protected static Object m_commandProvider = null;
    
    
    /**
     * This map is lazily built and keyed by WSDL class, pointing to the name of the static
     * converter method in this class that turns that WSDL type into its in-process counterpart.
     */
    public static Map getWsdlTypeMap()
    {
        if (m_wsdlTypeMap == null)
        {
            m_wsdlTypeMap = new HashMap();
            m_wsdlTypeMap.put(URI.class, "toPortalURI");
            m_wsdlTypeMap.put(PagingCookie.class, "toPortalPagingCookie");
            m_wsdlTypeMap.put(Locale.class, "toPortalLocale");
            
        }
        return m_wsdlTypeMap;
    }
    

    /**
     * The map is built lazily on the first call. It is keyed by type name so that portal classes
     * are resolved only at lookup time.
     */
    public static Map getPortalTypeMap()
    {
        if (m_portalTypeMap == null)
        {
            // A LinkedHashMap is used because toWsdlType tries these entries in order and takes
            // the first non-null result. Reordering the entries changes which converter wins for
            // an object that matches more than one type.
            m_portalTypeMap = new LinkedHashMap();
            m_portalTypeMap.put(PORTAL_URI_INTERFACE_NAME, "toWsdlURI");
            m_portalTypeMap.put(PORTAL_VIEW_INTERFACE_NAME, "toWsdlView");
            m_portalTypeMap.put(PORTAL_LISTVIEW_INTERFACE_NAME, "toWsdlListView");
            m_portalTypeMap.put(PORTAL_PAGINGCOOKIE_INTERFACE_NAME, "toWsdlPagingCookie");
            m_portalTypeMap.put(PORTAL_THINGIDLIST_INTERFACE_NAME, "toWsdlThingIDList");
            // Thing IDs are converted with the same method as URIs, so a ThingID is rendered as
            // its string form inside a WSDL URI.
            m_portalTypeMap.put(PORTAL_THINGID_INTERFACE_NAME, "toWsdlURI");
            m_portalTypeMap.put(PORTAL_TYPEDATTRIBUTE_INTERFACE_NAME, "toWsdlTypedAttribute");
            m_portalTypeMap.put(PORTAL_ALIASVALUE_INTERFACE_NAME, "toWsdlAliasValue");
            // The collection and locale entries come after the portal types, so a portal object
            // that also implements Map or List is first converted by its portal-specific
            // converter.
            m_portalTypeMap.put(Map.class.getName(), "toWsdlMap");
            m_portalTypeMap.put(List.class.getName(), "toWsdlList");
            m_portalTypeMap.put(java.util.Locale.class.getName(), "toWsdlLocale");
            
        }
        return m_portalTypeMap;
    }
    
    
    /**
     * Classes are resolved through this class's own loader, so portal types must be visible to
     * that loader.
     */
    public static Class loadClazz(String className)
        throws ClassNotFoundException
    {
        return InProcHelper.class.getClassLoader().loadClass(className);
    }
    
    
    public static Object toWsdlType(Object portalObj)
    {
        // A null input gives a null result without consulting the type map.
        Object retObj = null;        // assume null value
        
        if (portalObj != null)
        {
            Class portalClass = portalObj.getClass();
            Iterator mapIter = getPortalTypeMap().keySet().iterator();
            // Iteration follows insertion order in the LinkedHashMap, and the loop stops at the
            // first converter that returns non-null. Earlier entries in getPortalTypeMap therefore
            // take priority when an object implements several mapped types.
            while (retObj == null && mapIter != null && mapIter.hasNext())
            {
                String className = (String)mapIter.next();
                try
                {
                    Class c = loadClazz(className);
                    // Type names that cannot be loaded throw inside the try block. They are
                    // printed and skipped, so the remaining types are still tried.
                    if (c != null && c.isAssignableFrom(portalClass))
                    {
                        String converterMethod = (String)getPortalTypeMap().get(className);
                        if (converterMethod != null)
                        {
                            Method m = InProcHelper.class.getMethod(converterMethod,
                                new Class [] { Object.class });
                            retObj = m.invoke(null, new Object [] { portalObj });
                        }
                        
                    }
                }
                catch (Exception ex)
                {
                    System.out.println("toWsdlType, ex=" + ex);
                }
            
            }
            // If no converter matched, or every matching converter returned null, the original
            // object is passed through unconverted.
            if (retObj == null)
            {
                retObj = portalObj;
            }
        }
        return retObj;
    }
    

    /**
     * This is the reverse of toWsdlType. When no converter produces a value, the WSDL object is
     * returned as is, and a null input returns null.
     */
    public static Object toPortalType(Object wsdlObj)
    {
        Object retObj = null;        // assume null value
        
        if (wsdlObj != null)
        {
            Class wsdlClass = wsdlObj.getClass();
            Iterator mapIter = getWsdlTypeMap().keySet().iterator();
            while (retObj == null && mapIter != null && mapIter.hasNext())
            {
                Class lookupClass = (Class)mapIter.next();
                try
                {
                    if (lookupClass.isAssignableFrom(wsdlClass))
                    {
                        String converterMethod = (String)getWsdlTypeMap().get(wsdlClass);
                        if (converterMethod != null)
                        {
                            // The converter is looked up by the WSDL object's exact class as its
                            // parameter type, so the converter's signature must declare that
                            // class.
                            Method m = InProcHelper.class.getMethod(converterMethod,
                                new Class [] { wsdlClass });
                            retObj = m.invoke(null, new Object [] { wsdlObj });
                        }
                        
                    }
                }
                catch (Exception ex)
                {
                    System.out.println("toPortalType, ex=" + ex);
                }
            
            }
            if (retObj == null)
            {
                retObj = wsdlObj;
            }
        }
        return retObj;
    }
    
    
    /**
      * Returns the in-process ContextFactory class that can be used to
      * retrieve an actual in-process Portal context.
      *  
      * @return in-process ContextFactory class
      */

    public static Object getPortalContextFactory()
        throws ClassNotFoundException
    {
        if (m_contextFactory == null)
        {
            m_contextFactory = ObjectUtil.getClass("com.talrero.portal.bizPolicy.impl.ContextFactory");
        }
        return m_contextFactory;
    }
    
    
    /**
      * Returns an in-process Portal context that can be used for
      * in-JVM Portal commands and method calls.
      * 
      * @return in-process Portal context
      * @exception PortalClientException in case of any errors 
      */

    public static Object getPortalContext()
        throws PortalClientException
    {
        Object retObj = null;
        try
        {
            Class contextFactory = ObjectUtil.getClass("com.talrero.portal.bizPolicy.impl.ContextFactory");
            Method acquireContextMethod = contextFactory.getMethod("acquireContext", new Class [] { boolean.class });
            // Passing true is the boolean argument of acquireContext. A new context is requested
            // on every call, and the result is not cached.
            retObj = acquireContextMethod.invoke(null, new Object [] { Boolean.TRUE });
        }
        catch(Exception ex)
        {
            String s = "Failed to get a Portal Context";
            throw new PortalClientException(s, ex);
        }
        return retObj;
    }
    

    /**
      * Returns an in-process Portal reference to the PortalSystem
      * object.
      * 
      * @return in-process Portal reference to PortalSystem
      * @exception PortalClientException in case of any errors 
      */

    public static Object getPortalSystem()
        throws PortalClientException
    {
        // After one successful lookup, the reference is cached and reused. A failed lookup leaves
        // it null, so the next call retries.
        if (m_portalSystemRef == null)
        {
            try
            {
                Class portalSystemClass = ObjectUtil.getClass("com.talrero.portal.system.PortalSystem");
                Method getPortalSystem = portalSystemClass.getMethod("getPortalSystem", null);
                // getPortalSystem is a static call, so the invocation target is null.
                m_portalSystemRef = getPortalSystem.invoke(null, null);
            }
            catch(Exception ex)
            {
                String s = "Failed to get a reference to PortalSystem";
                throw new PortalClientException(s, ex);
            }
        }
        return m_portalSystemRef;
    }
    

    /**
      * Returns the in-process Portal CommandProvider object
      * 
      * @return Portal CommandProvider object
      * @exception PortalClientException in case of any errors 
      */

    public static Object getCommandProvider()
        throws PortalClientException
    {
        if (m_commandProvider == null)
        {
            try
            {
                Object portalSystem = getPortalSystem();
                Method getCommandProviderMethod = portalSystem.getClass().getMethod("getCommandProvider", null);
                m_commandProvider = getCommandProviderMethod.invoke(portalSystem, null);
            }
            catch(Exception ex)
            {
                String s = "Failed to located CommandProvider";
                throw new PortalClientException(s, ex);
            }
        }
        return m_commandProvider;
    }
    
    
    /**
      * Returns the value of the properties a Portal object in the form
      * of a key/value Map object. 
      * 
      * @param obj in-process Portal object
      * @return map containing the object's properties
      * @exception PortalClientException in case of any errors 
      */

    public static Map getObjectProperties(Object obj)
        throws PortalClientException
    {
        Map retMap = null;
        try
        {
            // The target object must expose a public no-argument getProperties method. A result
            // that is not a Map yields null rather than an error.
            Method getPropsMethod = obj.getClass().getMethod("getProperties", null);
            Object retObj = getPropsMethod.invoke(obj, null);
            
            if (retObj != null && retObj instanceof Map)
            {
                retMap = (Map)retObj;
            }
        }
        catch (Exception ex)
        {
            String s = "Failed to properties from object";
            throw new PortalClientException(s, ex);
        }
        return retMap;
    }
    
    
    /**
      * Returns a instance of a Portal URI from a string
      * 
      * @param uriString string that can be parsed into a Portal URI
      * @return in-process Portal URI 
      * @exception PortalClientException in case of any errors 
      */

    public static Object acquireURI(String uriString)
        throws PortalClientException
    {
        Object retObj = null;
        try
        {
            Object portalSystem = getPortalSystem();
            Method acquireUriMethod = portalSystem.getClass().getMethod("acquireURI", new Class [] { String.class });
            retObj = acquireUriMethod.invoke(portalSystem, new Object [] { uriString });
        }
        catch(Exception ex)
        {
            String s = "Failed to acquire a URI from string: " + uriString;
            throw new PortalClientException(s, ex);
        }
        return retObj;
    }
    
    
    /**
      * Returns the String representation of the URI property of the
      * input in-process Portal object. Note: the URI property name must
      * be called "URI" for this method to work. 
      * 
      * @param obj in-process Portal object
      * @return URI property as a string
      * @exception PortalClientException in case of any errors 
      */

    public static String getUriPropertyAsString(Object obj)
        throws PortalClientException
    {
        String retVal = null;
        try
        {
            // The property must be named exactly URI. If it is null, the method returns null.
            Object uriObj = ObjectUtil.getProperty(obj, "URI");
            if (uriObj != null)
            {
                Method m = uriObj.getClass().getMethod("toString", null);
                retVal = (String)m.invoke(uriObj, null);
            }
        }
        catch(Exception ex)
        {
            String s = "Failed to get URI property from object";
            throw new PortalClientException(s, ex);
        }
        return retVal;
    }
    
    
    /**
      * Returns a PagingCookie object from an in-process Portal object.
      * The object must contain a getCookie method for this method to
      * properly work as it extracts the cookie through the following
      * method call:<br>
      * <br>
      * <li><b>object.getCookie()</b><br>
      * <br>
      * @param obj in-process Portal object containing Portal cookies
      * @return Portal PagingCookie object
      * @exception PortalClientException in case of any errors 
      */

    public static PagingCookie getPagingCookie(Object obj)
        throws PortalClientException
    {
        PagingCookie retPagingCookie = null;
        
        try
        {
            Method m = obj.getClass().getMethod("getCookie", null);
            Object portalPagingCookie = m.invoke(obj, null);
            // If the returned cookie is not the base paging cookie class, toWsdlPagingCookie
            // yields null and the list view carries no cookie.
            retPagingCookie = toWsdlPagingCookie(portalPagingCookie);
        }
        catch(Exception ex)
        {
            String s = "Failed to get paging cookies from object";
            throw new PortalClientException(s, ex);
        }
        return retPagingCookie;
    }
    
    
    /**
      * Returns an array of Views from a in-process Portal ListView object (as
      * a List). 
      * 
      * @param fromObj List object containing in-process Portal views
      * @return array of Views from Portal ListView object
      * @exception PortalClientException in case of any errors 
      */

    public static View[] getViewsFromListView(Object fromObj)
        throws PortalClientException
    {
        View[] retViews = null;
        // Input that is not a List yields null rather than an empty array. An empty List yields an
        // empty array.
        if (fromObj != null && fromObj instanceof List)
        {
            List fromViewList = (List)fromObj;
            retViews = new View[fromViewList.size()];
            for (int ix = 0; ix < fromViewList.size(); ix++)
            {
                Object viewObj = fromViewList.get(ix);
                // Elements that are not portal views become null entries in the array, so it keeps
                // the list's size.
                retViews[ix] = toWsdlView(viewObj);
            }
        }
        
        return retViews;
    }
    
    
    /**
      * Gets an array of URIs from an in-process ThingIDList type.
      * 
      * @param fromObj in-process Portal ThingIDList type
      * @return array of URIs of the listed ThingIDs
      * @exception PortalClientException in case of any errors 
      */

    public static URI[] getUrisFromThingIDList(Object fromObj)
        throws PortalClientException
    {
        URI[] retURIs = null;
        
        try
        {
            Method getListMethod = fromObj.getClass().getMethod("getList", null);
            Object listObj = getListMethod.invoke(fromObj, null);
            
            // If getList returns something other than a List, the result is null rather than an
            // empty array.
            if (listObj != null && listObj instanceof List)
            {
                List uriList = (List)listObj;
                retURIs = new URI[uriList.size()];
                for (int ix = 0; uriList != null && ix < uriList.size(); ix++)
                {
                    retURIs[ix] = toWsdlURI(uriList.get(ix));
                }
            }
        }
        catch(Exception ex)
        {
            String s = "Failed to get URIs from a ThingIDList";
            throw new PortalClientException(s, ex);
        }
        return retURIs;
    }
    
    
    /**
      * Creates a new command bean from Portal Context, Portal Command Interface
      * and a Map of properties.
      * 
      * @param portalContext in-process Portal Context
      * @param command in-process Portal Command
      * @param propMap Map of properties to initialize the command's properties
      * @return in-process Portal command bean
      * @exception PortalClientException in case of any errors
      */

    public static Object createCommandBean(Object portalContext, Object command, Map propMap)
        throws PortalClientException
    {
        Object commandBean = null;
        
        try
        {
            List propTypeList = new ArrayList();
            propTypeList.add(portalContext.getClass());
            propTypeList.add(Map.class);
            
            // createBean is matched on the context's concrete class and Map, so a command whose
            // createBean declares a supertype of the context must still be matched by
            // getMatchingMethod.
            Method createBeanMethod = ObjectUtil.getMatchingMethod(command.getClass(), "createBean", propTypeList);
            commandBean = createBeanMethod.invoke(command, new Object [] { portalContext, propMap });
        }
        catch(Exception ex)
        {
            String s = "Failed to get create command bean";
            throw new PortalClientException(s, ex);
        }

        return commandBean;
    }
    
    
    /**
      * Handles in-process Portal command with arguments.
      * 
      * @param commandName name of Portal command
      * @param args array of arguments of command
      * @return value from Portal command's handler method call
      * @exception PortalClientException in case of any errors
      */

    public static Object invokeCommand(String commandName, Object[] args)
        throws PortalClientException
    {
        Object retObj = null;
        
        try
        {
            // Each invocation acquires a new context, while the command provider is cached for the
            // life of the class.
            Object portalContext = getPortalContext();
            Object commandManager = getCommandProvider();
            
            List getCommandParmList = new ArrayList();
            getCommandParmList.add(portalContext.getClass());
            getCommandParmList.add(String.class);
            Method getCommandMethod = ObjectUtil.getMatchingMethod(commandManager.getClass(), "getCommand", getCommandParmList);
            Object command = getCommandMethod.invoke(commandManager, new Object [] { portalContext, commandName });
            
            Object commandBean = null;
            
            // create empty Command Bean
            
            Map commandBeanPropMap = new HashMap();
            // An empty bean is built first only to read its property descriptors. These supply the
            // property names that the positional args are keyed under for the real bean.
            Object emptyCommandBean = createCommandBean(portalContext, command, new HashMap());
    
            // create Map of Portal command bean properties
            
            if (emptyCommandBean != null)
            {
                Method getPropDescriptorsMethod = emptyCommandBean.getClass().getMethod("getPropertyDescriptors", null);
                PropertyDescriptor[] propDescriptors = (PropertyDescriptor[])getPropDescriptorsMethod.invoke(emptyCommandBean, null);
                if (propDescriptors != null && args != null)
                {
                    // A count mismatch is reported as a failure to locate the command, because the
                    // arguments cannot be matched to the bean's properties by position.
                    if (propDescriptors.length != args.length)
                    {
                        String s = "Failed to locate command for " + commandName;
                        throw new PortalClientException(s);
                    }
                    
                    // Each descriptor is paired with the argument at the same index, so callers
                    // must pass args in the order the bean reports its property descriptors. For
                    // example, descriptors [a, b] with args [x, y] produce {a: toPortalType(x), b:
                    // toPortalType(y)}.
                    for (int ix = 0; propDescriptors != null && ix < propDescriptors.length; ix++)
                    {
                        commandBeanPropMap.put(propDescriptors[ix].getName(), toPortalType(args[ix]));
                    }
                }
                // The real bean is created from the filled property map. When args is null or no
                // descriptors are returned, the map stays empty and the bean carries no
                // properties.
                commandBean = createCommandBean(portalContext, command, commandBeanPropMap);
            }
            
            // invoke the command's handle method with context and command bean
            
            List handleMethodArgs = new ArrayList();
            handleMethodArgs.add(portalContext.getClass());
            // The handle method is matched on the context's concrete class plus the command bean
            // interface, loaded by name so that no compile-time dependency on the portal classes
            // is needed.
            handleMethodArgs.add(loadClazz(ICOMMANDBEAN_CLASS));
            Method commandHandleMethod = ObjectUtil.getMatchingMethod(command.getClass(), "handle", handleMethodArgs);
            Object methodReturnObj = commandHandleMethod.invoke(command, new Object [] { portalContext, commandBean });
            // The raw return value of handle is converted to its WSDL counterpart. Values of
            // unmapped types are returned unchanged.
            retObj = toWsdlType(methodReturnObj);
        }
        catch (Exception ex)
        {
            String s = "Failed to invoke in-process Command, command=" + commandName;
            LogHandler.logException(PortalClient.PORTAL_CLIENT_MOD, s, ex);
            throw new PortalClientException(s, ex);
        }
        return retObj;
    }
    
    
    /**
      * Converts the WSDL marshalling instance of Portal URI to a in-process
      * Portal URI.
      * 
      * @param wsdlURI WSDL marshalling Portal URI
      * @return in-process Portal URI
      * @exception PortalClientException in case of any errors 
      */

    public static Object toPortalURI(URI wsdlURI)
        throws PortalClientException
    {
        // wsdlURI must not be null. Its string value is resolved through the portal system rather
        // than parsed locally.
        String uriString = wsdlURI.value;
        Object portalUri = acquireURI(uriString);
        return portalUri;
    }
    
    
    /**
      * Converts an in-process Portal URI object to its WSDL marshalling counterpart.
      * 
      * @param portalURI in-process Portal URI
      * @return WSDL marshalling URI object
      * @exception PortalClientException in case of any errors 
      */
      
    public static URI toWsdlURI(Object portalURI)
        throws PortalClientException
    {
        URI returnURI = null;
        
        try
        {
            Class uriClazz = ObjectUtil.getClass(PORTAL_URI_INTERFACE_NAME);
            // Both portal URIs and plain strings are accepted. Any other type, including null,
            // yields null.
            if (uriClazz != null && uriClazz.isInstance(portalURI))
            {
                returnURI = new URI();
                Method m = portalURI.getClass().getMethod("toString", null);
                String uriString = (String)m.invoke(portalURI, null);
                returnURI.value = uriString;
            }
            else if (portalURI instanceof String)
            {
                returnURI = new URI();
                returnURI.value = (String)portalURI;
            }
        }
        catch(Exception ex)
        {
            String s = "Failed to convert a URI to its WSDL marshalling counterpart";
            throw new PortalClientException(s, ex);
        }
        return returnURI;
    }
    
    
    /**
      * Converts an in-process Portal View to its WSDL marshalling counterpart
      * 
      * @param fromObj in-process Portal View object
      * @return WSDL marshalling View object
      * @exception PortalClientException in case of any errors 
      */

    public static View toWsdlView(Object fromObj)
        throws PortalClientException
    {
        View returnView = null;
        
        try
        {
            Class portalViewClazz = ObjectUtil.getClass(PORTAL_VIEW_INTERFACE_NAME);
            if (portalViewClazz != null && portalViewClazz.isInstance(fromObj))
            {
                returnView = new View();
                returnView.uri = new URI();
                // The view's URI holder is always created, even when the object has no URI
                // property and the value is null.
                returnView.uri.value = getUriPropertyAsString(fromObj);
                
                // get view properties
                
                Map props = getObjectProperties(fromObj);
                // The properties array is set only when the map is non-empty, so a view without
                // properties has a null properties field rather than an empty array.
                if (props != null && props.size() > 0)
                {
                    // The array is sized from the map before iterating, so each key occupies
                    // exactly one slot and ix never exceeds the size.
                    ViewProperty[] viewProps = new ViewProperty[props.size()];
                    Iterator mapIter = props.keySet().iterator();
                    int ix = 0;
                    while (mapIter != null && mapIter.hasNext())
                    {
                        Object key = mapIter.next();
                        Object value = props.get(key);
                        viewProps[ix] = new ViewProperty();
                        viewProps[ix].key = key;
                        viewProps[ix].value = value;
                        ix++;
                    }
                    returnView.properties = viewProps;
                }
            }
        }
        catch(Exception ex)
        {
            String s = "Failed to convert a View to its WSDL marshalling counterpart";
            throw new PortalClientException(s, ex);
        }
        return returnView;
    }
    
    
    /**
      * Converts an in-process Portal ListView to its WSDL marshalling counterpart
      * 
      * @param fromObj in-process Portal ListView object
      * @return WSDL marshalling ListView object
      * @exception PortalClientException in case of any errors
      */

    public static ListView toWsdlListView(Object fromObj)
        throws PortalClientException
    {
        ListView retListView = null;
        
        try
        {
            Class portalListViewClazz = ObjectUtil.getClass(PORTAL_LISTVIEW_INTERFACE_NAME);
            if (portalListViewClazz != null && portalListViewClazz.isInstance(fromObj))
            {
                retListView = new ListView();
                retListView.pagingCookie = getPagingCookie(fromObj);
                retListView.views = getViewsFromListView(fromObj);
            }
        }
        catch(Exception ex)
        {
            String s = "Failed to convert a ListView to its WSDL marshalling counterpart";
            throw new PortalClientException(s, ex);
        }
        return retListView;
    }
    
    
    /**
      * Creates a new in-process Portal Base Paging Cookie for a WSDL marshalling
      * PagingCookie object; the values of the input cookie are not copied.
      * 
      * @param fromObj WSDL marshalling PagingCookie object
      * @return in-process Portal Base Paging Cookie instance
      */

    public static Object toPortalPagingCookie(PagingCookie fromObj)
    {
        // A fresh base cookie with default values is created. None of the fields of the WSDL
        // cookie are carried over.
        Object uriObj = ObjectUtil.createObject(PORTAL_PAGINGCOOKIE_CLASS_NAME, new Object [] {});
        return uriObj;
    }
    
    
    /**
      * Converts an in-process Portal PagingCookie to its WSDL marshalling counterpart
      * 
      * @param fromObj in-process Portal PagingCookie object
      * @return WSDL marshalling PagingCookie object
      * @exception PortalClientException in case of any errors
      */

    public static PagingCookie toWsdlPagingCookie(Object fromObj)
        throws PortalClientException
    {
        PagingCookie returnCookie = null;
        
        try
        {
            Class portalCookieClazz = ObjectUtil.getClass(PORTAL_PAGINGCOOKIE_CLASS_NAME);
            // The check is against the concrete base cookie class, not the paging cookie
            // interface, so other cookie implementations convert to null.
            if (portalCookieClazz != null && portalCookieClazz.isInstance(fromObj))
            {
                returnCookie = new PagingCookie();
                // Missing numeric properties default to 0 and missing strings default to null.
                // resourceID and userID become null when they are neither portal URIs nor strings.
                returnCookie.end          = ObjectUtil.getPropertyAsInt(fromObj, "end", 0);
                returnCookie.order        = ObjectUtil.getPropertyAsString(fromObj, "order", null);
                returnCookie.orderAtoZ    = ObjectUtil.getPropertyAsBoolean(fromObj, "orderAtoZ", false);
                returnCookie.pageIndex    = ObjectUtil.getPropertyAsInt(fromObj, "pageIndex", 0);
                returnCookie.pageSize     = ObjectUtil.getPropertyAsInt(fromObj, "pageSize", 0);
                returnCookie.queryString  = ObjectUtil.getPropertyAsString(fromObj, "queryString", null);
                returnCookie.resourceID   = toWsdlURI(ObjectUtil.getProperty(fromObj, "resourceID"));
                returnCookie.sort         = ObjectUtil.getPropertyAsString(fromObj, "sort", null);
                returnCookie.start        = ObjectUtil.getPropertyAsInt(fromObj, "start", 0);
                returnCookie.total        = ObjectUtil.getPropertyAsInt(fromObj, "total", 0);
                returnCookie.userID       = toWsdlURI(ObjectUtil.getProperty(fromObj, "userID"));
                returnCookie.view         = ObjectUtil.getPropertyAsString(fromObj, "view", null);
            }
        }
        catch(Exception ex)
        {
            String s = "Failed to convert a PagingCookie to its WSDL marshalling counterpart";
            throw new PortalClientException(s, ex);
        }
        return returnCookie;
    }
    
    public static ThingIDList toWsdlThingIDList(Object fromObj)
        throws PortalClientException
    {
        ThingIDList retThingIDList = null;
        
        try
        {
            Class portalThingIDListClazz = ObjectUtil.getClass(PORTAL_THINGIDLIST_INTERFACE_NAME);
            if (portalThingIDListClazz != null && portalThingIDListClazz.isInstance(fromObj))
            {
                retThingIDList = new ThingIDList();
                retThingIDList.thingids = getUrisFromThingIDList(fromObj);
            }
        }
        catch(Exception ex)
        {
            String s = "Failed to convert a ThingIDList to its WSDL marshalling counterpart";
            throw new PortalClientException(s, ex);
        }
        return retThingIDList;
    }
    
    public static Hashtable toWsdlMap(Object fromObj)
        throws PortalClientException
    {
        Hashtable retMap = null;
        
        // An existing Hashtable is returned as the same instance. Other maps are copied into a new
        // Hashtable, which throws if any key or value is null.
        if (fromObj instanceof Hashtable)
        {
            retMap = (Hashtable)fromObj;
        }
        else if (fromObj instanceof Map)
        {
            retMap = new Hashtable((Map)fromObj);
        }
        else
        {
            String s = "Failed to convert a Map to its WSDL marshalling counterpart, type source type is not a Map, class=" + 
                        (fromObj == null ? null : fromObj.getClass().getName());
            throw new PortalClientException(s);
        }
            
        return retMap;
    }
    
    public static Object[] toWsdlList(Object fromObj)
        throws PortalClientException
    {
        Object[] retArray = null;
        
        if (fromObj instanceof List)
        {
            List list = (List)fromObj;
            // The list is flattened to an Object array, and its elements are not converted
            // further.
            retArray = list.toArray();
        }
        else
        {
            String s = "Failed to convert a List to its WSDL marshalling counterpart, type source type is not a Map, class=" + 
                        (fromObj == null ? null : fromObj.getClass().getName());
            throw new PortalClientException(s);
        }
            
        return retArray;
    }
    
    public static java.util.Locale toPortalLocale(Locale fromObj)
    {
        java.util.Locale locale = null;
        if (fromObj != null)
        {
            // All three fields are passed to the Locale constructor, so language, country and
            // variant must be non-null on the WSDL locale.
            locale = new java.util.Locale(fromObj.language, fromObj.country, fromObj.variant);
        }
        
        return locale;
    }
    
    
    public static Locale toWsdlLocale(Object fromObj)
    {
        Locale retLocale = null;
        
        if (fromObj != null && fromObj instanceof java.util.Locale)
        {
            java.util.Locale portalLocale = (java.util.Locale)fromObj;
            retLocale = new Locale();
            // An empty country or variant is carried over as an empty string, matching what
            // java.util.Locale returns.
            retLocale.language = portalLocale.getLanguage();
            retLocale.country = portalLocale.getCountry();
            retLocale.variant = portalLocale.getVariant();
        }
        
        return retLocale;
    }
    
    public static TypedAttribute toWsdlTypedAttribute(Object fromObj)
        throws PortalClientException
    {
        TypedAttribute retAttrib = null;
        
        try
        {
            Class portalTypeAttributeClazz = ObjectUtil.getClass(PORTAL_TYPEDATTRIBUTE_INTERFACE_NAME);
            // The class lookup result is used without a null check, unlike the other converters.
            if (fromObj != null && portalTypeAttributeClazz.isInstance(fromObj))
            {
                retAttrib = new TypedAttribute();
                retAttrib.dataType    = ObjectUtil.getPropertyAsString(fromObj, "dataType", null);
                retAttrib.displayName = ObjectUtil.getPropertyAsString(fromObj, "displayName", null);
                retAttrib.name        = ObjectUtil.getPropertyAsString(fromObj, "name", null);
                retAttrib.value       = ObjectUtil.getProperty(fromObj, "value");
            }
        }
        catch(Exception ex)
        {
            String s = "Failed to convert a TypedAttribute to its WSDL marshalling counterpart";
            throw new PortalClientException(s, ex);
        }
        
        return retAttrib;
    }
    
    
    public static AliasValue toWsdlAliasValue(Object fromObj)
        throws PortalClientException
    {
        AliasValue retValue = null;
        
        try
        {
            Class portalAliasValue = ObjectUtil.getClass(PORTAL_ALIASVALUE_INTERFACE_NAME);
            if (fromObj != null && portalAliasValue.isInstance(fromObj))
            {
                retValue = new AliasValue();
                retValue.params   = ObjectUtil.getPropertyAsString(fromObj, "params", null);
                retValue.system   = ObjectUtil.getPropertyAsBoolean(fromObj, "system", false);
                // targetID and uri are read as strings and then wrapped, so toWsdlURI takes its
                // string branch and a null value yields a null URI.
                retValue.targetID = toWsdlURI(ObjectUtil.getPropertyAsString(fromObj, "targetID", null));
                retValue.type     = ObjectUtil.getPropertyAsInt(fromObj, "type", 0);
                retValue.uri      = toWsdlURI(ObjectUtil.getPropertyAsString(fromObj, "uri", null));
                retValue.value    = ObjectUtil.getPropertyAsString(fromObj, "value", null);
            }
        }
        catch(Exception ex)
        {
            String s = "Failed to convert a AliasValue to its WSDL marshalling counterpart";
            throw new PortalClientException(s, ex);
        }
        
        return retValue;
    }
    
    
    public static Object toPortalAliasValue(AliasValue fromObj)
        throws PortalClientException
    {
        Object retObj = null;
        
        try 
        {
            retObj = ObjectUtil.createObject(PORTAL_ALIASVALUE_CLASS_NAME, new Object [] {});
            ObjectUtil.setProperty(retObj, "params", fromObj.params);
            // Primitive fields are boxed before being set, because setProperty takes Object
            // values.
            ObjectUtil.setProperty(retObj, "system", new Boolean(fromObj.system));
            // toPortalURI is called directly on these fields, so targetID and uri must be non-null
            // here or the whole conversion fails.
            ObjectUtil.setProperty(retObj, "targetID", toPortalURI(fromObj.targetID));
            ObjectUtil.setProperty(retObj, "type", new Integer(fromObj.type));
            ObjectUtil.setProperty(retObj, "uri", toPortalURI(fromObj.uri));
            ObjectUtil.setProperty(retObj, "value", fromObj.value);
        }
        catch(Exception ex)
        {
            String s = "Failed to create an AliasValue from its WSDL marshalling counterpart";
            throw new PortalClientException(s, ex);
        }
        
        return retObj;
    }
    
    
    public static String getLocalVMID()
        throws PortalClientException
    {
        String localVMID = null;
        
        try
        {
            Object portalSystem = getPortalSystem();
            Method m = portalSystem.getClass().getMethod("getVMID", null);
            Object vmidObj = m.invoke(portalSystem, null);
            // Only a String result is returned. Any other result, and any exception during the
            // lookup, yields null without raising an error.
            if (vmidObj != null && vmidObj instanceof String)
            {
                localVMID = (String)vmidObj;
            }
        }
        catch(Exception e)
        {
            
        }
        return localVMID;
    }
    
    
}
