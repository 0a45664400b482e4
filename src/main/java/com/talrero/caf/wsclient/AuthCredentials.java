package com.talrero.caf.wsclient;

import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.ThreadLocalUtil;
import com.talrero.caf.wsclient.logging.LogHandler;
import com.talrero.caf.wsclient.saml.IArtifactFactory;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * AuthCredentials Class
 * The AuthCredentials contains the required access information for a web service,
 * i.e. the user name, the password and the authentication method to use.
 */
public class AuthCredentials implements Cloneable, Serializable
{
    private static final long serialVersionUID = 1243253462326517319L;
    public static final String PROP_SAML_USE_BASIC = "wsclient.saml.use.basic";
    public static final String PROP_BASIC_DEFAULT_PASSWORD = "wsclient.basic.default.password";
    public static String BASIC_AUTH_DEFAULT_PASSWORD = "manage";

    static
    {
        // The default basic password can be overridden at class load through this system property.
        // The value is passed to CipherUtil.decrypt, so it is expected in the form that call
        // accepts.
        String pwd = System.getProperty(PROP_BASIC_DEFAULT_PASSWORD);
        if (StringTools.notEmpty(pwd))
        {
            try
            {
                // This runs once per class load. A later change to the system property has no
                // effect until the class is loaded again.
                BASIC_AUTH_DEFAULT_PASSWORD = CipherUtil.decrypt(pwd);
            }
            catch (Exception e)
            {
                // On a decrypt failure the previous value of BASIC_AUTH_DEFAULT_PASSWORD stays in
                // place and class loading continues.
                WSClient.logger.error("Unable to decrypted password", e);  
            }
        }
    }

    public static final int METHOD_NONE = 0;     //Null auth method
    public static final int METHOD_BASIC = 1;    //Basic auth method
    public static final int METHOD_SAML = 2;     //SAML auth method
    public static final int METHOD_HYBRID = 3;   //Hybrid SAML assertion / SAML artifact + Basic auth method
    public static final int METHOD_NONCE = 4;    //Nonce auth method

    /**
     * Shared instances, so callers that mutate them through the setters change them for every
     * other user of the same constant.
     */
    public static final AuthCredentials EMPTY_AUTH = new AuthCredentials("", "", false);
    /**
     * Built by the int constructor, so user name and password stay null until a getter fills them
     * from the runtime context.
     */
    public static final AuthCredentials SAML_AUTH = new AuthCredentials(AuthCredentials.METHOD_SAML);
    public static final AuthCredentials SAML_HYBRID_AUTH = new AuthCredentials(AuthCredentials.METHOD_HYBRID);
    public static final AuthCredentials NONCE_AUTH = new AuthCredentials(AuthCredentials.METHOD_NONCE);

    protected String m_userName;
    protected String m_password;
    protected int m_authMethod = METHOD_BASIC;

    /**
     * A null value means not yet probed. isMwsRuntime fills it on first use and caches the result
     * for the life of the class.
     */
    protected static Boolean s_isMwsRuntime = null;

    private static final String PROP_HYBRID_USE_SAMLARTIFACT = "wsclient.hybrid.use.samlartifact";

    /**
     * The new AuthCredentials created with the user name and password of the given credentials. 
     * 
     * @param authCredentials the credentials to copy the user name and password from.
     */
    public AuthCredentials(AuthCredentials authCredentials)
    {
        // Only the user name and password are copied. The authentication method of the new object
        // starts at the field default, METHOD_BASIC.
        this.m_userName = authCredentials.m_userName;
        this.m_password = authCredentials.m_password;
    }

    /**
     * The new AuthCredentials created with the specified username and password. 
     * 
     * @param userName and password which needs to be passed into the MWS.
     */
    public AuthCredentials(String userName, String password)
    {
        this.m_userName = userName;
        this.m_password = password;
    }

    /**
     * The requiresAuth argument is not stored. getRequiresAuth returns true whatever is passed
     * here.
     */
    public AuthCredentials(String userName, String password, boolean requiresAuth)
    {
        this.m_userName = userName;
        this.m_password = password;
    }

    public AuthCredentials(int authenticationMethod)
    {
        this.m_authMethod = authenticationMethod;
    }

    /**
     * Returns the user name associated with this class.
     * If authentication method is hybrid this returns either the current MWS user
     * or "SAMLart" when a SAML artifact is to be used.
     * @return username for this class
     */
    public String getUserName()
    {
        // For the hybrid method the user name is recomputed on every call from the runtime
        // context, without using the stored field. It is not a simple getter then.
        if (m_authMethod == METHOD_HYBRID)
        {
            // The current runtime user is used when SAML falls back to basic, or when SAML2 is
            // active, which is the default unless the artifact property is set to true. Otherwise
            // the fixed marker "SAMLart" is returned and the field is left unchanged.
            if(useBasicForSAML() || useSAML2ForHybrid()) {
                return getCurrentUserFromMWS();
            }
            else {
                return "SAMLart";
            }
        }
        return m_userName;
    }

    /**
     * Sets the user name for this class.
     * @param newVal the new user name.
     */
    public void setUserName(String newVal)
    {
        m_userName = newVal;
    }

    /**
     * Returns the password associated with this class.
     * If authentication method is hybrid this returns the SAML artifact,
     * unless SAML falls back to basic authentication.
     * @return password for this class
     */
    public String getPassword()
    {
        // getAuthenticationMethod is used here rather than the field, so a user name of "SAMLart"
        // switches this object to the hybrid method before the switch is evaluated.
        switch (getAuthenticationMethod())
        {
            case METHOD_HYBRID:
                // With basic fallback the runtime password is fetched and returned without storing it.
                // Otherwise the current SAML artifact from the configured factory is returned and
                // the field is not touched.
                if (useBasicForSAML())
                {
                    return getCurrentUserPasswordFromMWS();
                }
                // This throws NullPointerException when no client is initialized or the config has
                // no artifact factory, because getArtifactFactory returns null in those cases.
                return getArtifact();
            default:
                break;
        }
        return m_password;
    }

    /**
     * Sets the password for this class.
     * @param newVal the new password.
     */
    public void setPassword(String newVal)
    {
        m_password = newVal;
    }

    /**
     * Returns the value indicating whether this class requires 
     * authentication. 
     * @return the value indicating whether authentication is 
     * required for this class.
     */
    public boolean getRequiresAuth()
    {
        return true;
    }

    /**
     * Sets the value indicating whether this class requires 
     * authentication. 
     * @param newVal the new value that indicates whether authentication is 
     * required for this class.
     */
    public void setRequiresAuth(boolean newVal)
    {
    }

    /**
     * Returns the value indicating whether SAML should be used or not. SAML is always used (if available) in default implementation.
     * 
     * @return True if  SAML should be used, false otherwise. 
     * 
     */
    public boolean getUseSAML()
    {
        // Both plain SAML and hybrid count as SAML. This decides which branch getID takes.
        return getAuthenticationMethod() == METHOD_SAML || getAuthenticationMethod() == METHOD_HYBRID;
    }


    /**
     * Returns the value indicating whether Nonce should be used or not. Nonce is always used (if available) in default implementation.
     * 
     * @return True if Nonce should be used, false otherwise. 
     * 
     */
    public boolean getUseNonce()
    {
        return getAuthenticationMethod() == METHOD_NONCE;
    }

    /**
     * Sets the authentication method to Nonce.
     */
    public void setUseNonce()
    {
        m_authMethod = METHOD_NONCE;
    }

    public boolean getAllowNullPasswords()
    {
        return true;
    }

    /**
     * Sets the value to that allows/disallows null passwords
     * @param newVal A new value for allowing null passwords.
     */
    public void setAllowNullPasswords(boolean newVal)
    {
    }

    public int getAuthenticationMethod()
    {
        // Setting the user name to "SAMLart" permanently switches the method to hybrid on the next
        // read. Setting the method back later is overridden again while that name remains.
        if ("SAMLart".equals(m_userName))
        {
            m_authMethod = METHOD_HYBRID;
        }
        return m_authMethod;
    }

    public void setAuthenticationMethod(int newVal)
    {
        m_authMethod = newVal;
    }

    public String getArtifact()
    {
        // There is no null check on the factory here, unlike getID.
        return getArtifactFactory().getArtifact();
    }

    public String getID()
    {
        String id = null;
        // SAML credentials are identified by the factory's associated user only. Two SAML
        // instances with different stored passwords therefore compare equal.
        if (getUseSAML())
        {
            IArtifactFactory artifactFactory = this.getArtifactFactory();
            if (artifactFactory == null)
            {
                throw new IllegalStateException("Attempting to use SAML but no IArtifactFactory was set");
            }

            // A null associated user leads to a NullPointerException on hashCode.
            String associatedSamlUser = artifactFactory.getAssociatedUser();
            id = String.valueOf(associatedSamlUser.hashCode());
        }
        else
        {
            if (id == null)
            {
                id = "";
            }

            // Null user name and password are replaced with "" in the fields themselves as a side
            // effect. Later getters then return "" instead of null.
            if (this.m_userName == null)
            {
                this.m_userName = "";
            }

            if (this.m_password == null)
            {
                this.m_password = "";
            }
            // The ID is the sum of two String hash codes, so it can overflow and wrap in int
            // arithmetic. Different user/password pairs can yield the same ID, for example swapped
            // values when the hashes sum the same.
            id = String.valueOf(this.m_userName.hashCode() + this.m_password.hashCode());
        }
        return id;
    }

    @Override
    public boolean equals(Object thatObj)
    {
        // Equality relies only on getID, which may call into SAML configuration or mutate fields.
        // hashCode is derived from getID to match.
        if (thatObj == null || !(thatObj instanceof AuthCredentials))
        {
            return false;
        }

        return getID().equals(((AuthCredentials) thatObj).getID());
    }

    @Override
    public int hashCode()
    {
        return getID().hashCode();
    }

    protected IArtifactFactory getArtifactFactory()
    {
        WSClientConfig clientConfig = getClientConfig();
        if (clientConfig != null)
        {
            return clientConfig.getArtifactFactory();
        }
        return null;
    }

    protected WSClientConfig getClientConfig()
    {
        // Returns null when WSClient has not been initialized, instead of throwing.
        WSClient wsClient = WSClient.instance();
        if (wsClient == null)
        {
            return null;
        }
        return WSClient.getClientConfig();
    }

    @Override
    public AuthCredentials clone()
    {
        try
        {
            // The copy is shallow. The String fields are shared, which is harmless since Strings
            // are immutable.
            return (AuthCredentials)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            LogHandler.logException(this.getClass().getName(), e.getMessage(), e);
        }
        // Reached only if cloning fails after logging, so callers may receive null.
        return null;
    }

    /**
     * getCurrentUserFromMWS
     * 
     * Figures out what user we are in the MWS context to make sure the proper source is used.
     * @return current user name in the overall context (MWS)
     */
    @SuppressWarnings("unchecked")
    protected String getCurrentUserFromMWS()
    {
        String currentUserName = null;
        // Outside the portal runtime this returns null without looking anything up.
        if (isMwsRuntime())
        {
            try
            {
                //we are running in MWS so lets try and find out who the logged in user is.
                Object authInfo = ThreadLocalUtil.getTLS("auth.info");
                LogHandler.logDebug("wsclient", "authInfo :" + authInfo);
                if (authInfo != null){
                    // The thread-local "auth.info" value is parsed as a string-encoded map, and
                    // only its "username" entry is read.
                    Map<String, String> authInfoMap = ListTools.stringToMap(authInfo.toString());
                    currentUserName = authInfoMap.get("username")!= null?authInfoMap.get("username"):null;
                }
                LogHandler.logDebug("wsclient", "currentUserName :" + currentUserName);
                if (currentUserName == null)
                {
                    // This is a fallback to the portal context, reached by reflection so that this
                    // bundle needs no compile-time dependency on the portal classes.
                    // acquireContext(true) is a static call.
                    Class<?> contextFactory = loadClassByName("com.talrero.portal.bizPolicy.impl.ContextFactory");
                    if (contextFactory != null)
                    {
                        Method acquireContextMethod = contextFactory.getMethod("acquireContext", new Class[] { boolean.class });
                        Object context = acquireContextMethod.invoke(null, Boolean.TRUE);
                        if (context != null)
                        {
                            Method getUserNameMethod = context.getClass().getMethod("getUserName");
                            if (getUserNameMethod != null)
                            {
                                currentUserName = (String) getUserNameMethod.invoke(context);
                            }
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // Every lookup failure, including reflection errors, is surfaced as an unchecked
                // IllegalStateException with the cause attached.
                throw new IllegalStateException("Unable to determine the current MWS user", ex);
            }
        }
        return currentUserName;
    }

    private String getPassword(Object authInfo)
    {
        if (authInfo == null)
        {
            return null;
        }

        String currentPassword = null;

        Class<?> clazz =  authInfo.getClass();
        try
        {
            if(clazz != null)
            {
                // The password is read reflectively through a public no-argument getPassword on
                // whatever object is stored in the thread-local. Only its presence is logged,
                // never the value.
                Method getPswdMethod = clazz.getMethod("getPassword", (Class[])null);
                if (getPswdMethod != null)
                {                	
                    currentPassword = (String) getPswdMethod.invoke(authInfo);
                }
            }
            LogHandler.logDebug("wsclient", "currentPassword found :" + (currentPassword != null));	
        }
        catch (Exception ex)
        {
            throw new IllegalStateException("Unable to determine the current MWS password", ex);
        }

        return currentPassword;
    }

    /**
     * getCurrentUserPasswordFromMWS
     * 
     * Figures out the password of the current user in the MWS context.
     * For the sysadmin user the configured default basic auth password is returned.
     * @return current password in the overall context (MWS)
     *
     */
    protected String getCurrentUserPasswordFromMWS()
    {   	
    	String currentPassword = null;
        if (isMwsRuntime())
        {
            try
            {
                //we are running in MWS so lets try and find out who the logged in user is.
            	String userName = (getCurrentUserFromMWS()).toLowerCase();
            	LogHandler.logDebug("wsclient", "userName : "+ userName );
            	//the sysadmin user uses the default basic auth password
                if ("sysadmin".equals(userName))
                {
                	currentPassword = BASIC_AUTH_DEFAULT_PASSWORD;
                }
                else
                {
                	Object authInfo = ThreadLocalUtil.getTLS("auth.info");
                    currentPassword = getPassword(authInfo);
                    // The thread-local password is tried first. The portal context is consulted
                    // only when it yields null.
                    if( currentPassword == null )
                    {
                    	Class<?> contextFactory = loadClassByName("com.talrero.portal.bizPolicy.impl.ContextFactory");
                    	if (contextFactory != null)
                    	{
                    		Method acquireContextMethod = contextFactory.getMethod("acquireContext", new Class[] { boolean.class });
                    		Object context = acquireContextMethod.invoke(null, Boolean.TRUE);
                    		if (context != null)
                    		{      		
                    			Method getPassMethod = context.getClass().getMethod("getPassword");
                    			if (getPassMethod != null)
                    			{
                    				currentPassword = (String) getPassMethod.invoke(context);
                    			}
                    		}
                    	}	                	
                    }
                }
            }
            catch (Exception ex)
            {
                throw new IllegalStateException("Unable to determine the current MWS pass", ex);
            }
        }

        return currentPassword;
    }

    /**
     * 
     * @return returns true if SAML should fall back to basic authentication
     */
    protected boolean useBasicForSAML()
    {
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        // It is read on every call, so it can be toggled at runtime.
        return Boolean.getBoolean(PROP_SAML_USE_BASIC);
    }

    protected static boolean isMwsRuntime()
    {
        // This check is not synchronized. Concurrent first calls may each probe, but they compute
        // the same result.
        if (s_isMwsRuntime == null)
        {
            Class<?> contextFactory = loadClassByName("com.talrero.portal.bizPolicy.impl.ContextFactory");
            // The runtime counts as the portal server exactly when the portal ContextFactory class
            // can be loaded.
            s_isMwsRuntime = new Boolean(contextFactory != null);
        }
        return s_isMwsRuntime.booleanValue();
    }
    
    private static Class<?> loadClassByName(String className) {
	    // Under OSGi the class is loaded from the "com.talrero.caf.server" bundle, since this
	    // bundle's own loader may not see it. Without a framework, the plain class loader is used.
	    Bundle currBundle = FrameworkUtil.getBundle(AuthCredentials.class);
	
	    if (currBundle != null) {
	    	BundleContext context = currBundle.getBundleContext();
	    	for (Bundle bundle : context.getBundles()) {
	
	    		// getSymbolicName can return null for bundles without a symbolic name, which would
	    		// throw here. Only the first matching bundle is tried, and a miss there returns
	    		// null without the Class.forName fallback.
	    		if (bundle.getSymbolicName().equals("com.talrero.caf.server")) {
	    		    try {
	    		        return bundle.loadClass(className);
	    		    } catch (ClassNotFoundException e) {
	    		    	return null;
	    		    }
	    		}
	    	}
	    }
	    try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}    


    public static boolean useSAML2ForHybrid()
    {
        // SAML2 is the default. Only a system property value of "true" selects the artifact form.
        return !Boolean.getBoolean(PROP_HYBRID_USE_SAMLARTIFACT);
    }
}
