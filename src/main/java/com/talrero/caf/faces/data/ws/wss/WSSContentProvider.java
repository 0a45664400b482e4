/*
 * Builds an Axis2 generated client stub reflectively and, before each use, prepares its service
 * context with a pooled HTTP client, session cookies and, when needed, authentication (basic, SAML
 * artifact header or hybrid SAML2 assertion). Settings come from initParams (environment values
 * with defaults, plus JVM system properties for connection limits). getObjectInstance must create
 * the stub before getSession, because the session pool key is a proxy built from the stub's target
 * address. setCookie saves the last response's Set-Cookie into the pooled session,
 * isSessionExpired looks for a 401 failure while cookies are held, and refresh always hands the
 * session back to the pool.
 */
package com.talrero.caf.faces.data.ws.wss;

import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.common.ServerCommon;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.ws.BaseWSClientContentProvider;
import com.talrero.caf.wsclient.AuthCredentials;
import com.talrero.caf.wsclient.WSClient;
import com.talrero.caf.wsclient.proxy.impl.WSClientDynamicProxy;
import com.talrero.caf.wsclient.saml.IArtifactFactory;
import com.talrero.caf.wsclient.session.IWSClientSession;
import com.talrero.caf.wsclient.util.WSClientUtil;
import com.talrero.rtl.encode.URLEncoder;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.naming.Context;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.SOAPHeaderBlock;
import org.apache.axis2.AxisFault;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.context.OperationContext;
import org.apache.axis2.description.AxisModule;
import org.apache.axis2.description.TransportOutDescription;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.transport.TransportSender;
import org.apache.axis2.transport.http.CommonsHTTPTransportSender;
import org.apache.axis2.transport.http.CommonsTransportHeaders;
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.axis2.transport.http.HttpTransportProperties;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Web Service content provider for axis 2 client
 */
public class WSSContentProvider extends BaseWSClientContentProvider {

    private static final long serialVersionUID = 7142002908276473431L;
    public static final String WSCLIENT_WSS_ENV_CFG_CTX = "wsclient-wss-cfgctx";
	/**
	 * Read once when the class loads; when true, credentials are attached even while session
	 * cookies are being sent.
	 */
	private static boolean ALWAYS_SEND_CREDENTIALS = Boolean.parseBoolean(System.getProperty("wsclient.always.send.credentials", "false"));
	/**
	 * Fallback configuration context used by initParams when the environment supplies none for the
	 * application.
	 */
	private static ConfigurationContext defaultCtx;
	private static final String USER_AGENT = "Axis2";
	
	public static void init(ConfigurationContext ctx) {
		init(ctx, null);
	}
	
	// init the global default configuration context and JNDI context
	public static void init(ConfigurationContext ctx, Context jnc) {
		// Both values are static, so they apply to every provider; init must run before initParams
		// for the fallback context to be non-null.
		defaultCtx = ctx;
		jndiContext = jnc;
	}
	
	private static Logger logger =  LoggerFactory.getLogger(WSSContentProvider.class);
	
	/**
	 * JVM system property names read by initParams through Integer.getInteger; a missing or
	 * non-numeric property gives the default value beside it (10 per host, 100 in total).
	 */
	private static String DEFAULT_MAX_CONNECTIONS_PER_HOST_PARAM = "axisclient.DefaultMaxConnectionsPerHost";
	private static int DEFAULT_MAX_CONNECTIONS_PER_HOST_VALUE = 10;
	
	private static String MAX_TOTAL_CONNECTIONS_PARAM = "axisclient.MaxTotalConnections";
	private static int MAX_TOTAL_CONNECTIONS_VALUE = 100;
	
	/**
	 * Separator used both to join stored cookie values and as the trailing character of the Cookie
	 * header.
	 */
	private static String COOKIE_DELIMITER = ";";
	
	private AuthCredentials authCredentials;
	private Class<?> clientStubClass;
	private ConfigurationContext configurationContext;
	private boolean reuseSession;
	private int socketTimeout;
	
	private int defaultMaxConnectionsPerHost;
	private int maxTotalConnections;
	private HttpClient axis2Client;
	private IWSClientSession session = null;
	private WSClientDynamicProxy dynamicProxy;
	
	public WSSContentProvider(Class<?> clientStubClass, String method,
			String[] parameterNames) {
		super(clientStubClass, method,parameterNames);
		this.clientStubClass = clientStubClass;
		authCredentials = new AuthCredentials(0);
	}

	public AuthCredentials getAuthCredentials() {
		return authCredentials;
	}

	public ConfigurationContext getConfigurationContext() {
		return configurationContext;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}


	public boolean isReuseSession() {
		return reuseSession;
	}

	public void setAuthCredentials(AuthCredentials authCredentials) {
		// The environment's credentials are defaults: read now, they do not overwrite these later.
		initParamsOnce();
		this.authCredentials = authCredentials;
	}

	public void setConfigurationContext(ConfigurationContext configurationContext) {
		this.configurationContext = configurationContext;
	}

	public void setReuseSession(boolean reuseSession) {
		this.reuseSession = reuseSession;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}
	

	@Override
	protected synchronized Object getObjectInstance() throws ContentProviderException {
		try{
			if (objectInstance == null) {
				String epa = getEndpointAddress();
	
				//try to find the right constructor
				Object[] args = (epa != null && !epa.isEmpty())?new Object[]{configurationContext,epa}:new Object[]{configurationContext};
				Class<?>[] paramTypes = new Class[args.length];
				for (int i=0;i<paramTypes.length;i++){
					// Any ConfigurationContext subclass is mapped to the declared type so
					// getDeclaredConstructor matches the stub's signature rather than the runtime
					// class.
					paramTypes[i] = args[i] instanceof ConfigurationContext?ConfigurationContext.class:args[i].getClass();
				}
				Stub clientStub = (Stub)clientStubClass.getDeclaredConstructor(paramTypes).newInstance(args);
				
				Options clientOptions = clientStub._getServiceClient().getOptions();
				clientOptions.setManageSession(true);
				// The timeout is in milliseconds; initParams defaults it to 60000.
				clientOptions.setTimeOutInMilliSeconds(socketTimeout);
				objectInstance = clientStub;
				// The pooled HttpClient is created only together with the stub, so each provider
				// reuses one connection manager across calls.
				axis2Client = createAxis2Client();
			}
			
			ServiceClient servClient = ((Stub)objectInstance)._getServiceClient();
			
			Map<String,Object> props = new HashMap<String,Object>();
			// Axis2 reuses the HttpClient stored under this property instead of creating its own.
			props.put("CACHED_HTTP_CLIENT", axis2Client);

			//get the cookies
			Map<String, String> cookieMap = getSession().getSessionCookieMap(); 
			boolean hasCookies = (cookieMap!=null && !cookieMap.isEmpty());
			
			if(hasCookies) {
				// Each stored value is a whole name=value pair, so values "A=1" and "B=2" join to
				// "A=1;B=2", which then goes through ensureTrailing with the same delimiter.
				String cookieHeader =  cookieMap.values().stream().collect(Collectors.joining(COOKIE_DELIMITER));
				props.put("Cookie", StringTools.ensureTrailing(cookieHeader, COOKIE_DELIMITER));
			}

			// Held cookies normally stand in for authentication; credentials are added only
			// without cookies or when the system property forces it.
			if(ALWAYS_SEND_CREDENTIALS || !hasCookies) {
				if (authCredentials != null) {
	
					IArtifactFactory factory = WSClient.getClientConfig().getArtifactFactory();
					List<String> authSchemes = new ArrayList<>();
					// BASIC and HYBRID fall through to the code after the switch; SAML and any
					// other method install the properties and return early.
					switch (authCredentials.getAuthenticationMethod()) {
						case AuthCredentials.METHOD_BASIC: // Basic Authentication
							authSchemes.add(HttpTransportProperties.Authenticator.BASIC);
						break;
						
						case AuthCredentials.METHOD_SAML: // SAML Authentication
							SOAPFactory soapFactory = OMAbstractFactory.getSOAP12Factory();  // Soap12
							OMNamespace ns = soapFactory.createOMNamespace("","");
							SOAPHeaderBlock header = soapFactory.createSOAPHeaderBlock("SAMLart", ns);
							// The SAML artifact from the configured factory goes in as an
							// attribute of a mustUnderstand SOAP header; setCookie removes headers
							// added this way.
							header.addAttribute("SAMLart", factory.getArtifact(), null);
							header.setMustUnderstand(true);
							servClient.addHeader(header);
							//don't need to authenticate in this case, return object
							servClient.getServiceContext().setProperties(props);
							return objectInstance;
						case AuthCredentials.METHOD_HYBRID: // Hybrid Authentication

							break;
						default: // no auth
							servClient.getServiceContext().setProperties(props);
							return objectInstance;
					}
					// Hybrid with SAML2 sends a URL-encoded assertion as an HTTP header and no
					// authenticator; hybrid without it takes the else branch with an empty scheme
					// list.
					if (authCredentials.getAuthenticationMethod()== AuthCredentials.METHOD_HYBRID && AuthCredentials.useSAML2ForHybrid()) {
						Map<String, String> httpHeaderMap = new HashMap<String, String>();
						String assertion = factory.getAssertion(authCredentials.getUserName(), 2,false);
						httpHeaderMap.put("SAMLAssertion",URLEncoder.encoder().encode(assertion));
						props.put("HTTP_HEADERS", httpHeaderMap);
					} else {
						HttpTransportProperties.Authenticator authenticator = new HttpTransportProperties.Authenticator();
						authenticator.setAuthSchemes(authSchemes);
						authenticator.setUsername(authCredentials.getUserName());
						// The stored password is kept encrypted and is decrypted only when the
						// authenticator is built.
						authenticator.setPassword(CipherUtil.decrypt(authCredentials.getPassword()));
						authenticator.setPreemptiveAuthentication(true);
						AxisConfiguration axisConfiguration = this.configurationContext.getAxisConfiguration();
						
						if(ServerCommon.isTELibrary() && axisConfiguration != null) {
							logger.debug("Running in TELibrary mode");
							TransportOutDescription transportOut = axisConfiguration.getTransportOut("http");
							if(transportOut != null) {
								TransportSender ts = transportOut.getSender();
								// The sender is replaced unless its class is
								// CommonsHTTPTransportSender or a supertype of it; the replacement
								// is set on the description held by the shared AxisConfiguration,
								// so every client of that configuration sees it.
								if((ts != null) && !ts.getClass().isAssignableFrom(CommonsHTTPTransportSender.class)) {
									setTransportSender(transportOut);
									Options options = servClient.getOptions();
									options.setProperty("__CHUNKED__", "true");
									options.setProperty(HTTPConstants.CHAR_SET_ENCODING,StandardCharsets.UTF_8);
									options.setTransportOut(transportOut);
									
									AxisModule addressModule = axisConfiguration.getModule("addressing");
									if(addressModule != null) {
										servClient.engageModule(addressModule.getName());
									}
								}
							}
						}
						// Preemptive authentication sends the credentials with the first request
						// instead of waiting for a challenge.
						props.put(HTTPConstants.AUTHENTICATE, authenticator);
					}
	 						
				}
			}
			
			// Reached by basic and hybrid authentication, when no credentials are held, and when
			// cookies suppress authentication.
			servClient.getServiceContext().setProperties(props);
			return objectInstance;
		}catch(Throwable re){
			logger.error(re.getMessage(),re);
			throw new ContentProviderException(re);
		}
		
	}

	@Override
	protected void initParams() {
		super.initParams();
		
		String appName = getApplicationName(getClass());
		// The casts need environment values of exactly these types; the second argument is the
		// default used when the application defines none.
		socketTimeout = ((Integer)lookupEnviromentValue("wsclient-socketTimeout",60000,appName)).intValue();
		authCredentials.setUserName((String)lookupEnviromentValue("wsclient-username","",appName));
		authCredentials.setPassword((String)lookupEnviromentValue("wsclient-password","",appName));
		authCredentials.setRequiresAuth(((Boolean)lookupEnviromentValue("wsclient-requiresAuth",false,appName)).booleanValue());
		configurationContext = (ConfigurationContext)lookupEnviromentValue(WSCLIENT_WSS_ENV_CFG_CTX,defaultCtx,appName);
		// These come from JVM-wide system properties, not from the application environment, so
		// every provider gets the same limits.
		defaultMaxConnectionsPerHost = Integer.getInteger(DEFAULT_MAX_CONNECTIONS_PER_HOST_PARAM, DEFAULT_MAX_CONNECTIONS_PER_HOST_VALUE);
		maxTotalConnections = Integer.getInteger(MAX_TOTAL_CONNECTIONS_PARAM, MAX_TOTAL_CONNECTIONS_VALUE);
		logger.debug("axis client defaultMaxConnectionsPerHost: "+defaultMaxConnectionsPerHost);
		logger.debug("axis client maxTotalConnections: "+maxTotalConnections);
	}

	protected void setCookie(){
		try{
			// Needs a created stub and at least one completed call, because it reads the last
			// operation's inbound message.
			ServiceClient servClient = ((Stub)objectInstance)._getServiceClient();
			servClient.removeHeaders();
			// Clearing the HttpClient state, the SOAP headers and the transport keeps the earlier
			// call's state from being sent again with the stored cookies.
			axis2Client.getState().clear();
			servClient.cleanupTransport();
			MessageContext msgCtxt = servClient.getLastOperationContext().getMessageContext("In");
			if(msgCtxt != null){
				CommonsTransportHeaders headers = (CommonsTransportHeaders)msgCtxt.getProperty("TRANSPORT_HEADERS");
				if(headers != null){
					@SuppressWarnings("rawtypes")
					Object setCookie = headers.get("Set-Cookie");
					// Only one Set-Cookie value is taken from the transport headers, wrapped as a
					// one-element list.
					List cookies = (setCookie != null) ? java.util.Collections.singletonList(setCookie) : null;
					
					if(cookies != null){
						Map<String, String> cookieMap = new HashMap<String, String>();  
						for(Object cookieObj: cookies) {  
						    String cookie = cookieObj.toString();  
						    int startIndex = cookie.indexOf("="); 
						    if(startIndex != -1) {
							    int endIndex = cookie.indexOf(";", startIndex);  
							    String key = cookie.substring(0, startIndex);  
							    // The stored value is the name=value pair without attributes:
							    // "ID=abc; Path=/" gives key "ID" and value "ID=abc"; a cookie
							    // with no '=' is skipped.
							    String val = (endIndex != -1) ? cookie.substring(0, endIndex): cookie;  
							    cookieMap.put(key, val);  
						    }
						}  
						// The new map replaces the session's cookies; when the response carries no
						// headers or no Set-Cookie, the stored cookies are left as they were.
						getSession().setSessionCookieMap(cookieMap);
						
					}
				}
			}
		}catch(AxisFault e){
			throw new ContentProviderException(e);
		}
	}
	
	/**
	 * clear the session cookies
	 */
	protected void clearCookie(){
		// With the cookies null, isSessionExpired reports false, and getObjectInstance sends
		// credentials again when the cookie map it reads is empty.
		getSession().setSessionCookies(null);
	}
	
	/**
	 * check if the session is expired
	 * @return true if the session is expired
	 */
	@SuppressWarnings("deprecation")
	protected boolean isSessionExpired(){
		
		try{
			ServiceClient servClient = ((Stub)objectInstance)._getServiceClient();
			OperationContext opCtx = servClient.getLastOperationContext();
			// Without stored cookies there is no session that could have expired.
			if(getSession().getSessionCookies() == null) {
				return false;
			}
	    	
			if(logger.isDebugEnabled()){
				logger.debug("old cookie used: " + getSession().getSessionCookieMap());
			}
			Exception failureReason = opCtx.getMessageContext("Out").getFailureReason();
			// A match is any failure message containing "401", for example "Transport error: 401
			// Error: Unauthorized"; any exception during the check, such as no previous operation,
			// is logged and counts as not expired.
			return (failureReason != null)&&failureReason.getMessage().contains(Integer.toString(HttpURLConnection.HTTP_UNAUTHORIZED));
			
		}catch(Exception e){
			logger.error("Error while check if session is expired :",e);
		}
		return false;
		
		
	}
	
	
	
	@Override
	public void refresh() throws ContentProviderException{
		try{
			synchronized(this) {
				// Only the refresh itself holds the lock; the session is released afterwards even
				// when the refresh throws.
				super.refresh();
			}
			
		}finally{
			release();
		}
		
	}
	
	/**
	 * The session is fetched from a pool keyed by the client proxy and the "Axis2" user agent
	 * whenever none is held; release must use the same key.
	 */
	protected synchronized IWSClientSession getSession() {
		try {
			if(session  == null ) {
				WSClientDynamicProxy dynamicProxy = getClientProxy();

				//pass the dynamicProxy as a key
				session = WSClient.getSessionManager().getSessionPool(dynamicProxy, USER_AGENT).getSession(dynamicProxy);
			}
			return session;
		} catch (Exception e) {
			throw new ContentProviderException(e);
		}
	}
	
	/**
	 * Built once, on first use, from the stub's target address; the proxy keeps the credentials
	 * object held at that time, so a later setAuthCredentials does not reach it.
	 */
	private WSClientDynamicProxy getClientProxy() {
		if(dynamicProxy == null) {
			dynamicProxy = new WSClientDynamicProxy();
			ServiceClient  servClient = ((Stub)objectInstance)._getServiceClient();
			if(servClient.getOptions() != null && servClient.getOptions().getTo() != null) {
				String hostURL = servClient.getOptions().getTo().getAddress();
				// Only the host part of the target address is kept, so providers for different
				// services on one host build the same kind of key.
				dynamicProxy.setHostURL(WSClientUtil.extractHostURL(hostURL));
			}
			dynamicProxy.setReuseSession(true);
			dynamicProxy.setUseCache(true);
			dynamicProxy.setAuthCredentials(authCredentials);
		}
		return dynamicProxy;
	}
	
	private HttpClient createAxis2Client() {
		HttpConnectionManagerParams params = new HttpConnectionManagerParams();
		// With the defaults this allows 10 connections per host and 100 in total, shared by all
		// threads using this provider.
		params.setDefaultMaxConnectionsPerHost(defaultMaxConnectionsPerHost);
		params.setMaxTotalConnections(maxTotalConnections);
		MultiThreadedHttpConnectionManager httpConnMng = new MultiThreadedHttpConnectionManager();
		httpConnMng.setParams(params);
		HttpClient axis2Client = new HttpClient(httpConnMng);
		return axis2Client;
	}
	
	private void setTransportSender(TransportOutDescription trransportOut) throws AxisFault{
		TransportSender sender = new CommonsHTTPTransportSender();
		// The new sender is initialised with this provider's configuration context before it
		// replaces the old one on the description.
		sender.init(configurationContext, trransportOut);
		trransportOut.setSender(sender);
	}

	protected void release() {
		// Releases only a session that was acquired; the session field is cleared afterwards, so a
		// later getSession fetches a new one from the pool.
		if(session!=null) {
			WSClient.getSessionManager().getSessionPool(dynamicProxy, USER_AGENT).releaseSession(session);
			session = null;
		}
		
	}

	
}
