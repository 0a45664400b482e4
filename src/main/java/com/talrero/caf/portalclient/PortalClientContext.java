package com.talrero.caf.portalclient;

import com.talrero.caf.portalclient.access.access.IaccessPortType;
import com.talrero.caf.portalclient.alias.alias.IaliasPortType;
import com.talrero.caf.portalclient.dir.directoryService.IdirectoryServicePortType;
import com.talrero.caf.portalclient.dir.directorySystem.IdirectorySystemPortType;
import com.talrero.caf.portalclient.dir.principal.IprincipalPortType;
import com.talrero.caf.portalclient.dir.principalAttribute.IprincipalAttributePortType;
import com.talrero.caf.portalclient.dir.user.IuserPortType;
import com.talrero.caf.portalclient.impl.PortalClientAPI;
import com.talrero.caf.portalclient.impl.PortalClientUtil;
import com.talrero.caf.portalclient.meta.basic.IbasicPortType;
import com.talrero.caf.portalclient.system.system.IsystemPortType;
import com.talrero.caf.portalclient.task.task.ItaskPortType;
import com.talrero.caf.portalclient.util.InProcHelper;
import com.talrero.caf.wsclient.AuthCredentials;
import com.talrero.caf.wsclient.WSClient;
import com.talrero.caf.wsclient.WSClientException;
import com.talrero.caf.wsclient.logging.LogHandler;
import com.talrero.caf.wsclient.proxy.IWSClientProxy;
import com.talrero.caf.wsclient.proxy.IWSProxyFactory;
import com.talrero.caf.wsclient.util.WSClientUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * An object that represents a client context, this object is used 
 * to switch between Portal endpoints and decides whether to route in proc.
 * 
 *
 */
public class PortalClientContext implements Serializable {
	/**
	 * A fixed serial id keeps serialized contexts compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = -7970121875561198792L;
	protected String m_portalEndpoint = null;
	protected AuthCredentials m_authCredentials = null;
	/**
	 * This starts from the URL protocol and may later be set true by checkRemoteVMID. It is never
	 * reset to false.
	 */
	protected boolean m_inProc = false;
	protected boolean m_isAuthenticated = false;	
	/**
	 * This is fetched lazily and cached. It stays null if the lookup fails, so later calls retry.
	 */
	protected String m_remoteVMID = null;
	protected boolean m_enableInprocCheck = true;
	
	/**
	 * The no-arg form leaves the endpoint null. getPortType then has no base URL to append paths
	 * to.
	 */
	public PortalClientContext()
	{
	}
	
	public PortalClientContext(String portalServerURL)
	{
		this(portalServerURL, null, true);
	}
	
	/**
	 * Constructs a PortalClientContext.
	 * @param portalServerURL The portal endpoint to connect to.
	 * @param authCred The AuthCredentials, or null (for default identity used by host)
	 */
	public PortalClientContext(String portalServerURL, AuthCredentials authCred)
	{
		this(portalServerURL, authCred, true);
	}	
	
	public PortalClientContext(String portalServerURL, AuthCredentials authCred, boolean enableInprocCheck)
	{
		m_portalEndpoint = portalServerURL;
		m_authCredentials = authCred;
		m_enableInprocCheck = enableInprocCheck;
		
		// An in-proc protocol in the URL means the Portal runs in this JVM
		m_inProc = PortalClientUtil.checkInprocProtocol(portalServerURL);
	}
	
	public String getPortalServerURL()
	{
		return m_portalEndpoint;
	}
	
	public AuthCredentials getAuthCredentials()
	{
		return m_authCredentials;
	}
	
    public boolean isInProc()
    {
    	return m_inProc;
    }
    
    public boolean isAuthenticated()
    {
    	return m_isAuthenticated;
    }
    
	/**
	 * An unmapped clazz gives a null portalClientAPI and fails when its URLs are read.
	 */
	public IWSClientProxy getPortType(AuthCredentials authCredentials,  Class clazz, boolean useCache)
	{
		Map portalClientMap = PortalClient.getPortalClientMap();
		PortalClientAPI portalClientAPI = (PortalClientAPI)portalClientMap.get(clazz);
		// This must run before the factory ID is chosen, because it can switch m_inProc to true
		// for a remote URL that turns out to be served by this JVM.
		checkRemoteVMID();//We need to checkRemoteVMID first					
		
		 //Determine if the Portal is in the same JVM, if so switch to use the InProcProxyFactory
		 String factoryID = null;
		 // A null factoryID selects WSClient's default factory. INPROC_FACTORY_ID only resolves if
		 // registerInProcFactories has run.
		 if(isInProc())//If the request is sent locally
		 {
		 	factoryID = PortalClient.INPROC_FACTORY_ID;//Use the InProc ID to get try to get the InProc factory
		 }
		 
		 //If the passed in AuthCredentials is null, use the one passed in during initialization
		 if (authCredentials == null)
			 authCredentials = getAuthCredentials();
		
		IWSProxyFactory factory = WSClient.getFactory(clazz, factoryID);
		 
		IWSClientProxy clientProxy = factory.getProxy(clazz, 
											portalClientAPI.getWsdlURL(), 
											portalClientAPI.getMapURLs(),
											getEndpoint(portalClientAPI.getServiceEndpoint()),
											useCache,
											true,
											authCredentials);	
		return clientProxy;
	}	
	
	
	/** 
	 * Builds the service endpoint from the portal server URL.
	 * @param serviceEndpoint
	 * @return
	 */
	protected String getEndpoint(String serviceEndpoint)
	{
		String endpoint = WSClientUtil.appendPath(getPortalServerURL(), serviceEndpoint);
		return endpoint;
	}
	
	public IdirectorySystemPortType getIdirectorySystemPortType(AuthCredentials authCredentials) throws WSClientException
	{
		return  (IdirectorySystemPortType)  getPortType(authCredentials, IdirectorySystemPortType.class,true);
	}	
	
	public IdirectoryServicePortType getIdirectoryServicePortType(AuthCredentials authCredentials) throws WSClientException
	{
		return  (IdirectoryServicePortType) getPortType(authCredentials, IdirectoryServicePortType.class,true);
	}
	
	public IprincipalPortType getIprincipalPortType(AuthCredentials authCredentials) throws WSClientException
	{
		return (IprincipalPortType) getPortType(authCredentials, IprincipalPortType.class,true);
	}
	
	public IprincipalAttributePortType getIprincipalAttributePortType(AuthCredentials authCredentials) throws WSClientException
	{
		return (IprincipalAttributePortType) getPortType(authCredentials, IprincipalAttributePortType.class,true);		
	}
	
	public IuserPortType getIuserPortType(AuthCredentials authCredentials) throws WSClientException
	{
		return (IuserPortType) getPortType(authCredentials, IuserPortType.class,true);
	}
	
	public IaccessPortType getIaccessPortType(AuthCredentials authCredentials) throws WSClientException
	{
		return (IaccessPortType)  getPortType(authCredentials, IaccessPortType.class,true);
	}
	
	public IbasicPortType getIbasicPortType(AuthCredentials authCredentials) throws WSClientException
	{
		return ( IbasicPortType) getPortType(authCredentials, IbasicPortType.class,true);
	}
	
	public ItaskPortType getItaskPortType(AuthCredentials authCredentials) throws WSClientException
	{
		return (ItaskPortType) getPortType(authCredentials, ItaskPortType.class,false);
	}
	
	public IaliasPortType getIaliasPortType(AuthCredentials authCredentials) throws WSClientException
	{
		// Unlike the static PortalClient getters, the alias and system getters here skip the proxy
		// cache.
		return (IaliasPortType) getPortType(authCredentials, IaliasPortType.class,false);
	}
	
	public IsystemPortType getIsystemPortType(AuthCredentials authCredentials) throws WSClientException
	{
		return (IsystemPortType) getPortType(authCredentials, IsystemPortType.class,false);
	}	
	
	protected String getRemoteVMID()
	{
		if (m_remoteVMID == null)
		{
			try
			{
				// The VMID is asked of the system service at a fixed path under the portal URL,
				// using the context's own credentials rather than the caller's.
				String vmidServiceURL = WSClientUtil.appendPath(getPortalServerURL(), "services/bizPolicy/system");
				IsystemPortType dPortType = (IsystemPortType) WSClient.getProxy(IsystemPortType.class, 
																"classpath:wsdl/system.wsdl",
																vmidServiceURL,
																true,
																true,
																this.getAuthCredentials());
				m_remoteVMID = dPortType.getvmid();
			}
			catch(Exception ex)
			{
				//We don't necessarily need to fail just because we can't get a VMID, presumably, this is due to an out-of-proc Portal
				LogHandler.logDebug(PortalClient.PORTAL_CLIENT_MOD, "Remote Portal didn't return a VMID, assuming out-of-proc Portal");
			}
		}
		
		return m_remoteVMID;
	}
	
	protected void checkRemoteVMID()
	{
		
		boolean sameVM = false;
		
		// The check is skipped when disabled or when the URL already marks the call as in-proc.
		// That avoids a remote call.
		if (m_enableInprocCheck && !m_inProc)
		{
			try
			{	
				// If it's not implicitly out-of-proc, then we should check out
				// to see if we can bypass http to connect to the other Portal
				String localVMID = InProcHelper.getLocalVMID();
				String remoteVMID = getRemoteVMID();
				
				// The remote VMID may match the local one even when the
				// URL points to a different host, so always do the check
				if ((remoteVMID != null && localVMID != null) &&
					remoteVMID.equals(localVMID))
				{
					sameVM = true;
				}
			}
			catch (PortalClientException ex)
			{
				LogHandler.logDebug(PortalClient.PORTAL_CLIENT_MOD, "Unable to determine if remote VMID matches remote VMID, reason=" + ex);
			}						
		}
		
		// If the remote VMID matches the local VM ID, 
		// re-default to use in proc
		if (sameVM)
		{
			// It can only switch the context to in-proc.
			m_inProc = sameVM;		
		}
	}
}
