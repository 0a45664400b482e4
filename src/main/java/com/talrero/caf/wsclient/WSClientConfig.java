package com.talrero.caf.wsclient;

import com.talrero.caf.wsclient.saml.IArtifactFactory;

/**
 * This class defines the configuration options for the Web Service client. The default WSClientConfig constructor may
 * be used to create a new Web Service client with default settings. Or, one of the WSClientConfig constructors may be
 * used to configure a new Web Service client with more specific settings.
 */
public class WSClientConfig
{
	/** The default cache size. */
	public static final int DEFAULT_CACHE_SIZE = 1000;
	/** The default cache timeout in milliseconds. */
	public static final long DEFAULT_CACHE_TIMEOUT = 10 * 60 * 1000; // 10 minutes expressed in milliseconds
	/** The default socket timeout in milliseconds. */
	public static final int DEFAULT_SOCKET_TIMEOUT = 60000; // 60 seconds.
	/** The default authentication credentials to use when connecting to a Web Service via HTTP. */
	public static final AuthCredentials DEFAULT_AUTH_CREDENTIALS = new AuthCredentials("", ""); //$NON-NLS-1$ //$NON-NLS-2$
	/** The default basic authentication validator class name. */
	public static final String DEFAULT_BASIC_AUTH_VALIDATOR_CLASS_NAME = "com.talrero.caf.portalclient.impl.BasicRealmAuthenticator"; //$NON-NLS-1$

	/** The cache capacity. The default value is {@value #DEFAULT_CACHE_SIZE}. */
	private int m_initialCacheSize = DEFAULT_CACHE_SIZE;

	/**
	 * The cache timeout in milliseconds. The default value is {@value #DEFAULT_CACHE_TIMEOUT}.
	 */
	private long m_cacheTimeout = DEFAULT_CACHE_TIMEOUT;

	/**
	 * The socket timeout in milliseconds for HTTP connections to a Web Service. It may be overridden with the
	 * "WSClientConfig.SocketTimeout" system property.
	 */
	
	private String CUSTOM_SOCKET_TIMOUT = System.getProperty("WSClientConfig.SocketTimeout");  
	/**
	 * Read once per instance when the field initializers run, before any constructor body, so a
	 * later change to the system property only affects configs created after it. A value that is
	 * not a decimal integer makes Integer.parseInt throw NumberFormatException, so every
	 * constructor of this class fails while such a property is set. Example:
	 * -DWSClientConfig.SocketTimeout=30000 gives 30000 ms instead of 60000.
	 */
	private int m_socketTimeout = (CUSTOM_SOCKET_TIMOUT==null)?DEFAULT_SOCKET_TIMEOUT:Integer.parseInt(CUSTOM_SOCKET_TIMOUT); // Default socket timeout

	/**
	 * The set of credentials to use to authenticate the client when accessing a Web Service via HTTP.
	 */
	private AuthCredentials m_authCredentials;
	
	/** The endpoint to use when authenticating with SAML. */
	private String m_samlSecurityEndpoint;
	
	/** The artifact factory to use when authenticating with SAML. */
	private IArtifactFactory m_artifactFactory;

	/**
	 * The basic auth user store validator class name to use when authenticating with Basic authentication.
	 */
	private String m_basicAuthValidatorClassName = DEFAULT_BASIC_AUTH_VALIDATOR_CLASS_NAME;
	

	/**
	 * Creates a new WSClientConfig instance with default values. The authentication credentials will be initialized
	 * using DEFAULT_AUTH_CREDENTIALS. There is no artifact factory. The cache size is
	 * initialized to DEFAULT_CACHE_SIZE and the cache timeout is initialized to DEFAULT_CACHE_TIMEOUT. The
	 * socket timeout is initialized to DEFAULT_SOCKET_TIMEOUT.
	 */
	public WSClientConfig()
	{
		// Every instance built this way shares the single static DEFAULT_AUTH_CREDENTIALS object,
		// so the credentials are the same reference across configs.
		setAuthCredentials(DEFAULT_AUTH_CREDENTIALS);
	}


	/**
	 * Creates a new WSClientConfig instance with the specified AuthCredentials and default values for the cache size,
	 * cache timeout, and socket timeout.
	 * 
	 * @param authCredentials
	 *            The set of credentials to use to authenticate the client when accessing a Web Service.
	 */
	public WSClientConfig(AuthCredentials authCredentials)
	{
		// The credentials are stored as given, including null; the cache and socket settings keep
		// the field initializer values.
		setAuthCredentials(authCredentials);
	}


	/**
	 * Creates a new WSClientConfig instance with the specified AuthCredentials, cache size, and cache timeout and
	 * default values for all other settings.
	 * 
	 * @param authCredentials
	 *            The set of credentials to use to authenticate the client when accessing a Web Service.
	 * @param initialCacheSize
	 *            The initial capacity of the cache.
	 * @param cacheTimeout
	 *            The cache timeout in milliseconds.
	 */
	public WSClientConfig(AuthCredentials authCredentials, int initialCacheSize, int cacheTimeout)
	{
		setAuthCredentials(authCredentials);
		// Cache size and timeout are stored without range checks. Per
		// WSLruCache.CacheItem.isFresh, a timeout below 1 makes every cached entry stale at once.
		setInitialCacheSize(initialCacheSize);
		// The int argument widens to long, so this constructor cannot express a timeout above
		// Integer.MAX_VALUE ms, about 24.8 days.
		setCacheTimeout(cacheTimeout);
	}


	/**
	 * Creates a new WSClientConfig instance with the specified AuthCredentials and artifact factory and default values
	 * for all other settings.
	 * 
	 * @param authCredentials
	 *            The set of credentials to use to authenticate the client when accessing a Web Service.
	 * @param artifactFactory
	 *            An artifact factory to create SAML Artifact objects from authentication context objects.
	 */
	public WSClientConfig(AuthCredentials authCredentials, IArtifactFactory artifactFactory)
	{
		setAuthCredentials(authCredentials);
		setArtifactFactory(artifactFactory);
	}


	/**
	 * Creates a new WSClientConfig instance with the specified settings.
	 * 
	 * @param authCredentials
	 *            The set of credentials to use to authenticate the client when accessing a Web Service.
	 * @param artifactFactory
	 *            An artifact factory to create SAML Artifact objects from authentication context objects.
	 * @param initialCacheSize
	 *            The initial capacity of the cache.
	 * @param cacheTimeout
	 *            The cache timeout in milliseconds.
	 */
	public WSClientConfig(AuthCredentials authCredentials, IArtifactFactory artifactFactory, int initialCacheSize, long cacheTimeout)
	{
		setAuthCredentials(authCredentials);
		setArtifactFactory(artifactFactory);
		setInitialCacheSize(initialCacheSize);
		setCacheTimeout(cacheTimeout);
	}


	/**
	 * Gets the set of credentials to use to authenticate the client when accessing a Web Service.
	 * 
	 * @return The set of credentials to use to authenticate the client when accessing a Web Service.
	 */
	public AuthCredentials getAuthCredentials()
	{
		// Returns the stored reference itself, which may be null if a constructor or setter was
		// given null.
		return m_authCredentials;
	}


	/**
	 * Sets the set of credentials to use to authenticate the client when accessing a Web Service.
	 * 
	 * @param authCredentials
	 *            The set of credentials to use to authenticate the client when accessing a Web Service.
	 */
	public void setAuthCredentials(AuthCredentials authCredentials)
	{
		m_authCredentials = authCredentials;
	}


	/**
	 * Gets the initial capacity of the cache.
	 * 
	 * @return The initial capacity of the cache.
	 */
	public int getInitialCacheSize()
	{
		return m_initialCacheSize;
	}


	/**
	 * Sets the initial capacity of the cache.
	 * 
	 * @param initialCacheSize
	 *            The initial capacity of the cache.
	 */
	public void setInitialCacheSize(int initialCacheSize)
	{
		m_initialCacheSize = initialCacheSize;
	}


	/**
	 * Gets the cache timeout in milliseconds.
	 * 
	 * @return The cache timeout.
	 */
	public long getCacheTimeout()
	{
		return m_cacheTimeout;
	}


	/**
	 * Sets the cache timeout in milliseconds.
	 * 
	 * @param cacheTimeout
	 *            The cache timeout.
	 */
	public void setCacheTimeout(long cacheTimeout)
	{
		m_cacheTimeout = cacheTimeout;
	}

	/**
	 * 
	 * @return <code>int</code> - Socket timeout value to be applied for connections to Web Service
	 */
	public int getSocketTimeout()
	{
		// Either the constructor-time system property value or the value last passed to
		// setSocketTimeout.
		return m_socketTimeout;
	}


	/**
	 * 
	 * @param socketTimeout The socket timeout in milliseconds for connections to a Web Service.
	 */
	public void setSocketTimeout(int socketTimeout)
	{
		m_socketTimeout = socketTimeout;
	}

	/**
	 * Gets the endpoint to use when authenticating with SAML.
	 * 
	 * @return The endpoint to use when authenticating with SAML.
	 */
	public String getSamlSecurityEndpoint()
	{
		return m_samlSecurityEndpoint;
	}


	/**
	 * Sets the endpoint to use when authenticating with SAML. 
	 * 
	 * @param samlSecurityEndpoint The endpoint to use when authenticating with SAML.
	 */
	public void setSamlSecurityEndpoint(String samlSecurityEndpoint)
	{
		m_samlSecurityEndpoint = samlSecurityEndpoint;
	}


	/**
	 * The artifact factory to use when authenticating with SAML.
	 * 
	 * @return The artifact factory to use when authenticating with SAML.
	 */
	public IArtifactFactory getArtifactFactory()
	{
		return m_artifactFactory;
	}


	/**
	 * The artifact artifactFactory to use when authenticating with SAML.
	 * 
	 * @param artifactFactory The artifact factory to use when authenticating with SAML.
	 */
	public void setArtifactFactory(IArtifactFactory artifactFactory)
	{
		m_artifactFactory = artifactFactory;
	}


	/**
	 * The basic auth user store validator class name to use when authenticating with Basic.
	 * 
	 * @return The basic auth user store validator class name to use when authenticating with Basic.
	 */
	public String getBasicAuthValidatorClassName()
	{
		return m_basicAuthValidatorClassName;
	}


	/**
	 * The basic auth user store validator class name to use when authenticating with Basic.
	 * 
	 * @param basicAuthValidatorClassName The basic auth user store validator class name to use when authenticating with Basic.
	 */
	public void setBasicAuthValidatorClassName(String basicAuthValidatorClassName)
	{
		m_basicAuthValidatorClassName = basicAuthValidatorClassName;
	}


	/**
	 * Determines if this Web Service client configuration is equal to the specified client configuration.
	 * 
	 * @param otherConfig
	 *            The other client configuration to which this configuration will be compared.
	 * 
	 * @return true if the two client configurations are not null and are equivalent; false otherwise.
	 */
	public boolean equals(WSClientConfig otherConfig)
	{
		// This overloads rather than overrides Object.equals, so collections and Object-typed
		// callers still use identity equality, and hashCode is not overridden to match.
		if (otherConfig == null)
		{
			return false;
		}

		if (otherConfig == this)
		{
			return true;
		}

		// Compares cache size, both timeouts, credentials, SAML endpoint and validator class name.
		// The artifact factory is not compared, so two configs that differ only in factory count
		// as equal.
		if (getInitialCacheSize() != otherConfig.getInitialCacheSize())
		{
			return false;
		}

		if (getCacheTimeout() != otherConfig.getCacheTimeout())
		{
			return false;
		}

		if (getSocketTimeout() != otherConfig.getSocketTimeout())
		{
			return false;
		}
		
		// AuthCredentials equality is whatever that class defines; the shared
		// DEFAULT_AUTH_CREDENTIALS instance matches itself by reference.
		if (!isEqual(getAuthCredentials(), otherConfig.getAuthCredentials()))
		{
			return false;
		}

		if (!isEqual(getSamlSecurityEndpoint(), otherConfig.getSamlSecurityEndpoint()))
		{
			return false;
		}

		if (!isEqual(getBasicAuthValidatorClassName(), otherConfig.getBasicAuthValidatorClassName()))
		{
			return false;
		}

		return true;
	}


	/**
	 * Determines if the two objects are equal or both null.
	 * 
	 * @param obj1
	 *            The first object to compare.
	 * @param obj2
	 *            The second object to compare.
	 * 
	 * @return true if the two objects are equal or both null; false otherwise.
	 */
	protected boolean isEqual(Object obj1, Object obj2)
	{
		// Identity check first also covers both null, so the later branches only ever see at least
		// one non-null argument.
		if (obj1 == obj2)
		{
			return true;
		}

		if (obj1 == null && obj2 != null)
		{
			return false;
		}

		if (obj1 != null && obj2 == null)
		{
			return false;
		}

		// obj1 is non-null here because the earlier checks returned for every case where it was
		// null.
		if (!obj1.equals(obj2))
		{
			return false;
		}

		return true;
	}
}
