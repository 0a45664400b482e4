/*
 * Holds the state of one web-service client conversation: credentials, host, id, expiry and busy
 * flags, captured cookies and the latest outbound context. getProxyContext builds a fresh
 * ProxyContext through createContext. That context replays stored cookies and, when there are none
 * or a system property forces it, attaches basic auth or a SAML interceptor chosen by the
 * credentials' method and by global config entries. Every context also gets two inner interceptors
 * that write back into this session: one records the outbound request context, the other stores
 * response cookies or marks the session expired.
 */
package com.talrero.caf.wsclient.session.impl;

import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.wsclient.AuthCredentials;
import com.talrero.caf.wsclient.WSClient;
import com.talrero.caf.wsclient.WSClientException;
import com.talrero.caf.wsclient.logging.LogHandler;
import com.talrero.caf.wsclient.saml.IArtifactFactory;
import com.talrero.caf.wsclient.saml.SAML2OutboundInterceptor;
import com.talrero.caf.wsclient.saml.SamlOutboundInterceptor;
import com.talrero.caf.wsclient.session.IWSClientSession;
import com.talrero.caf.wsclient.session.IWSClientSessionPool;
import com.talrero.caf.wsserver.auth.saml.SAMLArtifactNotFoundException;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.web.IWebAppRuntimeConfigManager;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.webapp.config.ICafAppConfig;
import com.talrero.portal.webapp.config.TypedValue;

import electric.glue.context.ProxyContext;
import electric.http.InboundHTTPResponse;
import electric.http.cookies.ClientCookie;
import electric.http.cookies.ClientCookies;
import electric.soap.ISOAPInterceptor;
import electric.soap.SOAPMessage;
import electric.util.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class WSClientSession implements IWSClientSession
{
    public WSClientSession(IWSClientSessionPool clientSessionPool, AuthCredentials authCredentials, String hostURL, String id)
    {
        // Sessions built through this constructor are marked as not pooled.
        this(clientSessionPool, authCredentials, hostURL, id, false);
    }

    public WSClientSession(IWSClientSessionPool clientSessionPool, AuthCredentials authCredentials, String hostURL, String id, boolean pooledSession)
    {
        m_sessionPool = clientSessionPool;
        m_authCredentials = authCredentials;
        m_hostURL = hostURL;
        m_id = id;
        m_expired = false;
        // Both interceptors are created once and reused by every context this session builds, so
        // each call's callbacks update this same session object.
        m_cookieInterceptor = new CookieInterceptor(this);
        this.ctxInterceptor = new ContextInterceptor(this);
        m_useSessionPool = pooledSession;
    }

    /**
     * Retrieves the session ID
     * 
     * @return session ID
     */
    public String getID()
    {
        return m_id;
    }

    /**
     * Retrieves the host URL associated with this Session
     * 
     * @return host URL
     */
    public String getHostURL()
    {
        return m_hostURL;
    }

    public ProxyContext getProxyContext()
    {
        try
        {
            ProxyContext proxyContext = this.createContext();
            // Listeners receive the context after credentials and interceptors are attached; the
            // pool must already have a session manager here.
            m_sessionPool.getSessionManager().fireOnProxyContextCreated(proxyContext);
            return proxyContext;
        }
        catch (Exception e)
        {
            // Any failure, such as a password CipherUtil cannot decrypt or a listener error,
            // reaches the caller as an unchecked WSClientException.
            throw new WSClientException(e);
        }
    }

    /**
     * Determines whether the session has expired
     * 
     * @return boolean indicating if session has expired
     */
    public boolean isExpired()
    {
        return m_expired;
    }

    /**
     * Determines whether the session is being used
     * 
     * @return boolean indicating if session is busy
     */
    public boolean isBusy()
    {
        return m_busy;
    }

    /**
     * Sets whether the session is in use
     * 
     * @param newVal busy status
     */
    public void setBusy(boolean newVal)
    {
        m_busy = newVal;
        if (!m_busy)
        {
            // Releasing the session drops the context recorded by ContextInterceptor, so
            // getContext returns null until the next outbound request.
            this.context = null;
        }
    }

    /**
     * Set client authentication credentials
     * 
     * @param authCredentials
     */
    public void setAuthCredentials(AuthCredentials authCredentials)
    {
        m_authCredentials = authCredentials;
    }

    /**
     * Retrieves client authentication credentials
     * 
     * @return authCredentials
     */
    public AuthCredentials getAuthCredentials()
    {
        return m_authCredentials;
    }

    /**
     * Set session expiration status
     * 
     * @param newVal boolean indicating whether session is expired
     */
    public void setExpired(boolean newVal)
    {
        // Clearing the cookies, for either value of the flag, leaves the next createContext
        // nothing to replay, so it falls back to sending credentials.
        m_cookies = null;
        m_expired = newVal;
    }

    /**
     * Creates the context associated with a SOAP request:
     * applies auth credentials & registers relevant interceptors
     * 
     * @return the new proxy context
     * @throws Exception
     */
    private ProxyContext createContext() throws Exception
    {
        ProxyContext proxyContext = new ProxyContext();

        // An empty array counts as having no cookies, just like null.
        final boolean hasCookies = ( m_cookies != null && m_cookies.length > 0 );

        if (hasCookies)
        {
            // Stored cookies are replayed so the server can continue the existing conversation.
            Stream.of(m_cookies).forEach(c -> ClientCookies.addCookie(proxyContext, c));
        }

        // Credentials go out on the first call and after expiry; once a response has supplied
        // cookies they are left out unless the wsclient.always.send.credentials system property
        // was true.
        if (ALWAYS_SEND_CREDENTIALS || !hasCookies)
        {
            final String username = m_authCredentials.getUserName();
            Map<String, String> authEntryMappings = WSClientSession.getAuthEnvsEntries();
            // A missing enabled entry defaults to false, and Boolean.valueOf treats any text
            // except a case-insensitive true as false, so only values such as true or TRUE switch
            // to the global account.
            boolean isBasicAuthOn = Boolean.valueOf(authEntryMappings.getOrDefault(IS_BASIC_ENABLED, Boolean.FALSE.toString()));

            // Methods other than the three cases below get no credentials, only replayed cookies
            // and the two session interceptors.
            switch (m_authCredentials.getAuthenticationMethod())
            {
                case AuthCredentials.METHOD_BASIC:
                case AuthCredentials.METHOD_HYBRID:
                    // METHOD_BASIC also enters this case but fails this test, so it always uses
                    // the session's own username and password.
                    if (m_authCredentials.getAuthenticationMethod() == AuthCredentials.METHOD_HYBRID
                            && AuthCredentials.useSAML2ForHybrid())
                    {
                        // With global basic auth enabled, the account from the config entries
                        // replaces the session user, even for hybrid SAML 2.0.
                        if (isBasicAuthOn)
                        {
                            setUpBasicAuth(proxyContext, authEntryMappings.get(USERNAME_KEY), authEntryMappings.get(PASSWORD_KEY));
                        }
                        else
                        {
                            // Otherwise the user is named on the context, and each outgoing
                            // message carries a SAML 2.0 assertion for that user as a header.
                            proxyContext.setAuthUser(username);
                            proxyContext.addOutboundSoapRequestInterceptor(new SAML2OutboundInterceptor(username));
                        }
                        break;
                    }
                    else
                    {
                        // Hybrid without the SAML 2.0 switch behaves exactly like basic.
                        setUpBasicAuth(proxyContext, username, m_authCredentials.getPassword());
                        break;
                    }
                case AuthCredentials.METHOD_SAML:
                    if (isBasicAuthOn)
                    {
                        setUpBasicAuth(proxyContext, authEntryMappings.get(USERNAME_KEY), authEntryMappings.get(PASSWORD_KEY));
                    }
                    else
                    {
                        // SAML credentials send only an artifact header from the configured
                        // factory; no user name is set on the context.
                        IArtifactFactory factory = WSClient.getClientConfig().getArtifactFactory();
                        SamlOutboundInterceptor samlOutboundInterceptor = new SamlOutboundInterceptor(factory);
                        proxyContext.addOutboundSoapRequestInterceptor(samlOutboundInterceptor);
                    }
                    break;
            }
        }

        // Added to every context, whatever auth path ran, so each outbound request records its
        // context in this session.
        proxyContext.addOutboundSoapRequestInterceptor(ctxInterceptor);

        /** registers cookie-extraction interceptor */
        proxyContext.addInboundSoapResponseInterceptor(m_cookieInterceptor);

        return proxyContext;
    }

    private static final String WS_CONTENT_BASIC_AUTH_ENVS_PREFIX = "wsclient.global.basicauth";

    private static final String KEY_SEPARATOR = "-";

    /**
     * The three keys resolve to wsclient.global.basicauth-username,
     * wsclient.global.basicauth-password and wsclient.global.basicauth-enabled.
     */
    private static final String USERNAME_KEY = WS_CONTENT_BASIC_AUTH_ENVS_PREFIX + KEY_SEPARATOR + "username";

    private static final String PASSWORD_KEY = WS_CONTENT_BASIC_AUTH_ENVS_PREFIX + KEY_SEPARATOR + "password";

    private static final String IS_BASIC_ENABLED = WS_CONTENT_BASIC_AUTH_ENVS_PREFIX + KEY_SEPARATOR
            + "enabled";

    private static void setUpBasicAuth(final ProxyContext proxyContext, final String username, final String password)
            throws Exception
    {
        proxyContext.setBasicAuthMethod();
        proxyContext.setAuthUser(username);
        // The password, whether from the session or from the global entries, goes through
        // CipherUtil.decrypt, so it is expected in the encrypted form that method accepts.
        proxyContext.setAuthPassword(CipherUtil.decrypt(password));
    }

    private static Map<String, String> getAuthEnvsEntries()
    {
        // Without an IWebApplication provider an empty map is returned, which leaves global basic
        // auth off and sends createContext down the per-session paths.
        IWebApplication webAppProvider = (IWebApplication) PortalSystem.getComponentProvider(IWebApplication.class);
        if (webAppProvider != null)
        {
            IWebAppRuntimeConfigManager runtimeConfigMgr = webAppProvider.getWebAppRuntimeConfigManager();

            ICafAppConfig globalConfig = runtimeConfigMgr.getCafAppGlobalConfig();

            // Keeps every entry whose key contains the prefix anywhere and maps it to its typed
            // value's plain value; the map is rebuilt on each createContext call.
            return globalConfig
                    .getCafWebAppConfig()
                    .getEnvEntries()
                    .entrySet()
                    .stream()
                    .filter(e -> e.getKey().contains(WS_CONTENT_BASIC_AUTH_ENVS_PREFIX))
                    .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue().getValue()));
        }
        return Collections.emptyMap();
    }

    @Deprecated
    public static boolean notEmptyString(String str)
    {
        // True for any non-null string of length one or more; whitespace counts as content.
        return str != null && str.length() > 0;
    }

    /**
     * Retrieves this session's cookies
     * 
     * @return cookies value
     */
    public ClientCookie[] getSessionCookies()
    {
        return m_cookies;
    }

    /**
     * Updates this session's cookies
     * 
     * @param cookies value
     */
    public void setSessionCookies(ClientCookie[] cookies)
    {
        // The array is stored as given, and createContext replays whatever it holds when the next
        // context is built.
        m_cookies = cookies;
    }

    /**
     * A Glue posthook that provides access to session cookies
     *
     */
    private class CookieInterceptor implements ISOAPInterceptor
    {
        private WSClientSession m_parentSession;

        /**
         * Constructor
         * 
         * @param parentSession back-reference
         */
        CookieInterceptor(WSClientSession parentSession)
        {
            m_parentSession = parentSession;
        }

        /**
         * Obtains the cookie state from incoming messages.
         * Note that we expressly access the inbound http response header to obtain a listing of all cookies
         * @param soapMessage current SOAP response message
         * @param ctx message context
         */
        public void intercept(SOAPMessage soapMessage, Context ctx)
        {
            // Cookies are read from the raw HTTP response; when the context has no such property,
            // the session is left unchanged.
            InboundHTTPResponse resp = (InboundHTTPResponse) ctx.getProperty("httpResponse");
            if (resp != null)
            {
                // Only a session that already holds cookies can be judged expired here.
                ClientCookie[] reqCookies = m_parentSession.getSessionCookies();
                // session expiration check if session available
                if (reqCookies != null && reqCookies.length > 0 && resp.getStatus() == 500)
                {
                    // check content of the response message for SAMLArtifactNotFoundException
                    boolean isSamlArtifactException = soapMessage.toString().contains(SAMLArtifactNotFoundException.class.getName());
                    // A 500 response naming SAMLArtifactNotFoundException means the server no
                    // longer accepts this session; setExpired drops the cookies, and the early
                    // return stops cookies from this failed response from replacing them.
                    if (isSamlArtifactException)
                    {
                        m_parentSession.setExpired(true);
                        return;
                    }
                }
                // Response cookies replace the whole stored set, while a response with no cookies
                // keeps the previous ones.
                final ClientCookie[] respCookies = resp.getCookies(null);
                if (respCookies != null && respCookies.length > 0)
                {
                    m_parentSession.setSessionCookies(respCookies);
                    LogHandler.logDebug("wsclient", "Set session cookie " + m_parentSession.getCurrentSessionCookie() + " on "
                            + m_parentSession);
                }
            }
        }
    }

    /**
     * A Glue interceptor that stores the context of outbound requests in the session
     *
     */
    private class ContextInterceptor implements ISOAPInterceptor
    {
        private WSClientSession session;

        ContextInterceptor(WSClientSession parentSession)
        {
            this.session = parentSession;
        }

        /**
         * @param soapMessage current SOAP request message
         * @param ctx message context
         */
        public void intercept(SOAPMessage soapMessage, Context ctx)
        {
            // Overwritten by each outbound request, so it holds the most recent call's context
            // until setBusy(false) clears it.
            session.context = ctx;
        }
    }

    public void setSessionCookieMap(Map<String, String> cookies)
    {
        // Builds one ClientCookie per entry in the map's iteration order; a null or empty map
        // leaves the current cookies in place rather than clearing them.
        ClientCookie[] cookieArr = null;
        int i = 0;
        if (cookies != null && cookies.size() > 0)
        {
            cookieArr = new ClientCookie[cookies.size()];
            for (Map.Entry<String, String> entry : cookies.entrySet())
            {
                ClientCookie cookie = new ClientCookie(entry.getKey(), entry.getValue());
                cookieArr[i++] = cookie;
            }
            m_cookies = cookieArr;
        }
    }

    public Map<String, String> getSessionCookieMap()
    {
        // Returns null rather than an empty map when there are no cookies; if two cookies share a
        // name, the later one in the array wins.
        Map<String, String> cookieMap = null;
        if (m_cookies != null && m_cookies.length > 0)
        {
            cookieMap = new HashMap<String, String>();
            for (ClientCookie cookie : m_cookies)
            {
                cookieMap.put(cookie.getName(), cookie.getValue());
            }
        }
        return cookieMap;
    }

    public Context getContext()
    {
        // Null before the first outbound request and after the session is released.
        return this.context;
    }

    /**
     * Finds and returns the session cookie value from the list of cookies of this session.
     * 
     * @return the value of the session cookie
     */
    String getCurrentSessionCookie()
    {
        if (m_cookies != null)
        {
            for (ClientCookie each : m_cookies)
            {
                // The JSESSIONID name is matched case-insensitively and the first match is
                // returned; null means no such cookie or no cookies at all.
                if (MWS_SESSIONID.equalsIgnoreCase(each.getName()))
                {
                    return each.getValue();
                }
            }
        }
        return null;
    }

    private static final String MWS_SESSIONID = "JSESSIONID";

    /**
     * Read once when the class loads, so changing the system property afterwards has no effect.
     */
    private static boolean ALWAYS_SEND_CREDENTIALS = Boolean.parseBoolean(System.getProperty("wsclient.always.send.credentials",
            Boolean.FALSE.toString()));

    // context of the current outbound request; cleared when the session is released
    Context context;

    protected CookieInterceptor m_cookieInterceptor = null;

    /**
     * Used only to reach the session manager when a context is created.
     */
    private IWSClientSessionPool m_sessionPool;

    private String m_id;

    private String m_hostURL;

    private AuthCredentials m_authCredentials;

    /**
     * Expired and busy both start false; the pool reads them through isExpired and isBusy.
     */
    protected boolean m_expired;

    protected boolean m_busy;

    /**
     * Null until cookies are set, and may also hold an empty array.
     */
    private ClientCookie[] m_cookies = null;

    private boolean m_useSessionPool;

    private ContextInterceptor ctxInterceptor;
}
