package com.talrero.caf.portalclient;

import com.talrero.caf.portalclient.access.access.IaccessPortType;
import com.talrero.caf.portalclient.alias.alias.IaliasPortType;
import com.talrero.caf.portalclient.alias.alias2.Ialias2PortType;
import com.talrero.caf.portalclient.dir.directoryService.IdirectoryServicePortType;
import com.talrero.caf.portalclient.dir.directorySystem.IdirectorySystemPortType;
import com.talrero.caf.portalclient.dir.principal.IprincipalPortType;
import com.talrero.caf.portalclient.dir.principalAttribute.IprincipalAttributePortType;
import com.talrero.caf.portalclient.dir.user.IuserPortType;
import com.talrero.caf.portalclient.impl.PortalClientAPI;
import com.talrero.caf.portalclient.impl.URI;
import com.talrero.caf.portalclient.inproc.WSInProcProxyFactory;
import com.talrero.caf.portalclient.meta.basic.IbasicPortType;
import com.talrero.caf.portalclient.meta.folder.IfolderPortType;
import com.talrero.caf.portalclient.system.system.IsystemPortType;
import com.talrero.caf.portalclient.task.task.ItaskPortType;
import com.talrero.caf.portalclient.task.task.ItaskPortTypeEx;
import com.talrero.caf.wsclient.AuthCredentials;
import com.talrero.caf.wsclient.WSClient;
import com.talrero.caf.wsclient.WSClientException;
import com.talrero.caf.wsclient.auth.IFailedAuthCallback;
import com.talrero.caf.wsclient.logging.ILogListener;
import com.talrero.caf.wsclient.logging.LogHandler;
import com.talrero.caf.wsclient.proxy.IWSClientProxy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** 
 * The WmPODC client wrapper.
 * Provides 1 entry point to all the provider client objects.
 * 
 */
public class PortalClient
{
	public static final String PORTAL_CLIENT_MOD = PortalClient.class.getName();
	protected static final String INPROC_FACTORY_ID = "inproc_factory";
	
	protected static Map<Class<?>, PortalClientAPI> m_portalClientMap;
	protected static boolean m_init;
	
	// Only 1 hard code portal now, save the context
	protected static PortalClientContext m_defaultContext = null;
	
	protected static boolean m_inprocFactoriesRegistered = false;	
	

	/**
	 * Initializes the portal client library
	 * @param portalServerURL the portal URL to connect to.
	 * @see initialize(String portalServerURL,AuthCredentials authCred)
	 */
	public static void initialize(String portalServerURL)
	{
		initialize(portalServerURL, null, true);
	}
	
	/**
	 * Initializes the portal client library, optionally supplying credentials
	 * @param portalServerURL the portal URL to connect to.
	 * @see initialize(String portalServerURL,AuthCredentials authCred)
	 */
	public static void initialize(String portalServerURL,AuthCredentials authCred)
	{
		initialize(portalServerURL, authCred, true);
	}

	/**
	 * Optionally specify whether the in-proc check is turned on or off. Sometimes, it is better to turn this off 
	 * if no in-proc need be done for the context.
	 * @param portalServerURL
	 * @param authCred
	 * @param doInprocCheck
	 */
	public static void initialize(String portalServerURL,AuthCredentials authCred,boolean doInprocCheck)
	{
		// The default context is rebuilt when the URL differs ignoring case, when the in-proc flag
		// differs, or when stored credentials are not equal to the new ones. If the stored
		// credentials are null, a change of credentials alone does not trigger a rebuild.
		boolean reInit = false;
		
		if (m_defaultContext != null && m_defaultContext.m_portalEndpoint != null)
		{
			if (!m_defaultContext.m_portalEndpoint.equalsIgnoreCase(portalServerURL))
			{
				reInit = true;
			}
			else if (doInprocCheck != m_defaultContext.m_enableInprocCheck)
			{	
				reInit = true;
			}
			else if (m_defaultContext.getAuthCredentials() != null)
				reInit = (!m_defaultContext.getAuthCredentials().equals(authCred));
		}
		
		// A repeat call with the same settings changes nothing. Any rebuild drops the old default
		// context, along with its cached in-proc result and remote VMID.
		if (!m_init || reInit)
		{
			m_defaultContext = new PortalClientContext(portalServerURL, authCred, doInprocCheck);//Initialize the default PortalClientContext
			
			if (reInit)
				LogHandler.logDebug(PORTAL_CLIENT_MOD, "Portal Client re-initialized with new config info");
			else
				LogHandler.logDebug(PORTAL_CLIENT_MOD, "Portal Client initialized");
			
			// This must come after the context is set. It registers the in-proc factory for every
			// mapped interface, even when the URL is not in-proc, and it does so only once per
			// JVM.
			registerInProcFactories();

			m_init = true;			
		}
	}

	public static boolean isInitialized()
	{
		return m_init;
	}
	
	public static PortalClientContext getClientContext(String portalServerURL, AuthCredentials authCred)
	{
		return getClientContext(portalServerURL, authCred, true);
	}	
	
	public static PortalClientContext getClientContext(String portalServerURL, AuthCredentials authCred, boolean doInprocCheck)
	{
		// When nothing is initialized yet, the first caller's settings also become the default
		// context used by the static port type getters.
		if (!PortalClient.isInitialized())
			PortalClient.initialize(portalServerURL, authCred, doInprocCheck); 	// initialize the default first, if the default one is not initialized yet.
		// Each call returns a new context that is not stored, so its VMID lookup and in-proc
		// result are not shared with other callers.
		PortalClientContext portalContext = new PortalClientContext(portalServerURL, authCred, doInprocCheck);
		
		if (portalContext.isInProc())
			registerInProcFactories();
		
		return portalContext;
	}
	
	
	/**
	 * The factories are registered once for the life of the class. Interfaces added to the map
	 * after this runs never get an in-proc factory.
	 */
	protected static void registerInProcFactories()
	{
		if (!m_inprocFactoriesRegistered)
		{
			// A single factory instance is shared by every interface and is built from the client
			// config at the time of the first call.
			WSInProcProxyFactory inProcFactory = new WSInProcProxyFactory(WSClient.getClientConfig());
			
			// Register the inproc factory with the WS Client
			Iterator<Class<?>> mapIter = PortalClient.getPortalClientMap().keySet().iterator();
			
			Class<?> interfaceClass = null;
			// Each interface is keyed under INPROC_FACTORY_ID, so a context can ask WSClient for
			// that ID instead of the default factory.
			while (mapIter != null && mapIter.hasNext())
			{
				interfaceClass = mapIter.next();
				WSClient.registerFactory(interfaceClass,INPROC_FACTORY_ID,inProcFactory);
			}
			
			m_inprocFactoriesRegistered = true;
		}				
	}

		
	
	/**
	 * Utility routines to create the WSDL client side data types
	 */
	public static URI createAlias(String alias)
	{
		// This wraps a plain alias string in the WSDL URI type. A null alias is stored as given.
		URI uri = new URI();
		uri.value = alias;
		return uri;
	}
	
	/**
	 * 
	 * Only use this port type to get information about the system itself. 
	 * @param authCredentials
	 * @return The WS proxy interface of the same class type.
	 * @throws WSClientException
	 */
	public static IdirectorySystemPortType getIdirectorySystemPortType(AuthCredentials authCredentials) throws WSClientException
	{
		// All static getters use the default context, so initialize must be called first or the
		// context is null. Passing null credentials falls back to the context's own credentials.
		return  (IdirectorySystemPortType)getDefaultClientContext().getPortType(authCredentials, IdirectorySystemPortType.class,true);
	}
	
	public static IdirectoryServicePortType getIdirectoryServicePortType(AuthCredentials authCredentials) throws WSClientException
	{
		return  (IdirectoryServicePortType) getDefaultClientContext().getPortType(authCredentials, IdirectoryServicePortType.class,true);
	}
	
	/**
	 * 
	 * @param authCredentials
	 * @return the WS proxy interface of the same class type.
	 * @throws WSClientException
	 */
	public static IprincipalPortType getIprincipalPortType(AuthCredentials authCredentials) throws WSClientException
	{
		return (IprincipalPortType) getDefaultClientContext().getPortType(authCredentials, IprincipalPortType.class,true);
	}
	
	/**
	 * 
	 * @param authCredentials
	 * @return the WS proxy interface of the same class type.
	 * @throws WSClientException
	 */
	public static IprincipalAttributePortType getIprincipalAttributePortType(AuthCredentials authCredentials) throws WSClientException
	{
		return (IprincipalAttributePortType) getDefaultClientContext().getPortType(authCredentials, IprincipalAttributePortType.class,true);		
	}
	
	/**
	 * 
	 * @param authCredentials
	 * @return the WS proxy interface of the same class type.
	 * @throws WSClientException
	 */	
	public static IuserPortType getIuserPortType(AuthCredentials authCredentials) throws WSClientException
	{
		return (IuserPortType) getDefaultClientContext().getPortType(authCredentials, IuserPortType.class,true);
	}

	/**
	 * 
	 * @param authCredentials
	 * @return the WS proxy interface of the same class type.
	 * @throws WSClientException
	 */	
	public static IaccessPortType getIaccessPortType(AuthCredentials authCredentials) throws WSClientException
	{
		return (IaccessPortType) getDefaultClientContext().getPortType(authCredentials, IaccessPortType.class,true);
	}
	
	
	/**
	 * Return the proxy object with the auth credential, its proxy instance is cached and re-used.
	 * 
	 * @param authCredentials
	 * @return the WS proxy interface of the same class type.
	 * @throws WSClientException
	 */
	public static IbasicPortType getIbasicPortType(AuthCredentials authCredentials) throws WSClientException
	{
		return ( IbasicPortType) getDefaultClientContext().getPortType(authCredentials, IbasicPortType.class,true);
	}	
	
	/**
	 * Return the proxy object with the auth credential, notice its proxy instance shall not be cached and re-used.
	 * 
	 * @param authCredentials
	 * @return the WS proxy interface of the same class type.
	 * @throws WSClientException
	 */
	public static ItaskPortType getItaskPortType(AuthCredentials authCredentials) throws WSClientException
	{
		// The task proxies pass false for useCache, so each call asks the factory for a new,
		// uncached proxy.
		return (ItaskPortType) getDefaultClientContext().getPortType(authCredentials, ItaskPortType.class,false);
	}	
	
	/**
	 * Return the proxy object with the auth credential, notice its proxy instance shall not be cached and re-used.
	 * 
	 * @param authCredentials
	 * @return the WS proxy interface of the same class type.
	 * @throws WSClientException
	 */
	public static ItaskPortTypeEx getItaskPortTypeEx(AuthCredentials authCredentials) throws WSClientException
	{
		return (ItaskPortTypeEx) getDefaultClientContext().getPortType(authCredentials, ItaskPortTypeEx.class,false);
	}		
	
	/**
	 * 
	 * @param authCredentials
	 * @return the WS proxy interface of the same class type.
	 * @throws WSClientException
	 */
	public static IfolderPortType getIfolderPortType(AuthCredentials authCredentials) throws WSClientException
	{
		return (IfolderPortType) getDefaultClientContext().getPortType(authCredentials, IfolderPortType.class,true);
	}
	
	/**
	 * Get the alias port type for the given credentials.
	 * 
	 * @param authCredentials
	 * @return the WS proxy interface of the same class type.
	 * @throws WSClientException
	 */
	public static IaliasPortType getIaliasPortType(AuthCredentials authCredentials) throws WSClientException
	{
		return (IaliasPortType) getDefaultClientContext().getPortType(authCredentials, IaliasPortType.class,true);
	}


	/**
	 * Gets the ialias2 port type or proxy for the given credentials.
	 * 
	 * @param authCredentials
	 * @return the WS proxy interface of the same class type.
	 * @throws WSClientException
	 */
	public static Ialias2PortType getIalias2PortType(AuthCredentials authCredentials) throws WSClientException
	{
		return (Ialias2PortType) getDefaultClientContext().getPortType(authCredentials, Ialias2PortType.class,true);
	}

	/**
	 * Get the system port type for the given credentials.
	 * 
	 * @param authCredentials
	 * @return the WS proxy interface of the same class type.
	 * @throws WSClientException
	 */
	public static IsystemPortType getIsystemPortType(AuthCredentials authCredentials) throws WSClientException
	{
		return (IsystemPortType) getDefaultClientContext().getPortType(authCredentials, IsystemPortType.class,true);
	}
		
	/**
	 * Return the Portal Client Map, constructing it on first use.
	 */
	public static Map<Class<?>, PortalClientAPI> getPortalClientMap()
	{
		// The map is built lazily without synchronization. Concurrent first calls may each build a
		// map, and the last assignment wins.
		if (m_portalClientMap == null)//If the map isn't constructed
			initClientMap();//Construct and cache the Map
		
		return m_portalClientMap;
	}

	public static IWSClientProxy getPortType(AuthCredentials authCredentials,  Class<?> clazz)
	{
		// This is a generic form for any mapped interface. It always uses the cache.
		return getDefaultClientContext().getPortType(authCredentials, clazz,true);
	}
	
		
	/**
	 * This returns null until initialize has run.
	 */
	protected static PortalClientContext getDefaultClientContext()
	{
		return m_defaultContext;
	}
	
	protected static void initClientMap()
	{
		// The keys here are the only interfaces that getPortType can resolve. An interface not
		// listed here makes getPortType fail because no PortalClientAPI is found.
		m_portalClientMap = new HashMap<Class<?>, PortalClientAPI>();
		
		/**  
		 * Populate the client map with all client interfaces 
		 * and their respective WSDL and service EPR context. 
		 */
		
		// Dir Services 
		m_portalClientMap.put(IdirectorySystemPortType.class, 
				 PortalClientAPI.constructClientAPI(IdirectorySystemPortType.class, "dir", "directorySystem"));
		
		m_portalClientMap.put(IdirectoryServicePortType.class, 
				 PortalClientAPI.constructClientAPI(IdirectoryServicePortType.class, "dir", "directoryService"));
		
		
		m_portalClientMap.put(IprincipalPortType.class, 
				 PortalClientAPI.constructClientAPI(IprincipalPortType.class, "dir", "principal"));
		
		m_portalClientMap.put(IprincipalAttributePortType.class, 
				 PortalClientAPI.constructClientAPI(IprincipalAttributePortType.class, "dir", "principalAttribute"));
		
		m_portalClientMap.put(IuserPortType.class, 
				 PortalClientAPI.constructClientAPI(IuserPortType.class, "dir", "user"));
		
		
		// Auth Services
		m_portalClientMap.put(IaccessPortType.class, 
				 PortalClientAPI.constructClientAPI(IaccessPortType.class, "access", "access"));
		
		// Meta Services
		m_portalClientMap.put(IbasicPortType.class, 
				 PortalClientAPI.constructClientAPI(IbasicPortType.class, "meta", "basic"));		
		
		
		m_portalClientMap.put(IfolderPortType.class, 
				 PortalClientAPI.constructClientAPI(IfolderPortType.class, "meta", "folder"));
		
		// Alias Service
		m_portalClientMap.put(IaliasPortType.class, 
				 PortalClientAPI.constructClientAPI(IaliasPortType.class, "alias", "alias"));
		// Alias2 Service
		m_portalClientMap.put(Ialias2PortType.class,
				PortalClientAPI.constructClientAPI(Ialias2PortType.class, "alias", "alias2"));		
		
		
		// Systems Service
		m_portalClientMap.put(IsystemPortType.class,
				PortalClientAPI.constructClientAPI(IsystemPortType.class, "system", "system"));

				
		// Task Services
		m_portalClientMap.put(ItaskPortType.class,
				PortalClientAPI.constructClientAPI(ItaskPortType.class, "task", "task"));
		
		// The task and taskEx entries share the service name "task" but differ in the first
		// argument.
		m_portalClientMap.put(ItaskPortTypeEx.class,
				PortalClientAPI.constructClientAPI(ItaskPortTypeEx.class, "taskEx", "task"));	
	}
	
	
	/**
	 *  Callback/Logging APIs.
	 * **/
	public static void addLogListener(ILogListener listener)
	{
		LogHandler.getInstance().addListener(listener);
	}
	
	public static void removeLogListener(ILogListener listener)
	{
		LogHandler.getInstance().removeListener(listener);
	}	
	
	/**
	 * Callbacks are registered on WSClient globally, not per context.
	 */
	public static void addFailedAuthCallback(IFailedAuthCallback callbackObj)
	{
		WSClient.addFailedAuthCallback(callbackObj);
	}
	
	public static void removeFailedAuthCallback(IFailedAuthCallback callbackObj)
	{
		WSClient.removeFailedAuthCallback(callbackObj);
	}
}
