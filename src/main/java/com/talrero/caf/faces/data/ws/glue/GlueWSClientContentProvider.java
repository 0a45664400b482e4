package com.talrero.caf.faces.data.ws.glue;

import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.IUpdateableContentProvider;
import com.talrero.caf.faces.data.ws.BaseWSClientContentProvider;
import com.talrero.caf.wsclient.AuthCredentials;
import com.talrero.caf.wsclient.WSClient;
import com.talrero.caf.wsclient.WSClientConfig;
import com.talrero.caf.wsclient.auth.IFailedAuthCallback;
import com.talrero.caf.wsclient.proxy.IWSClientProxy;
import com.talrero.caf.wsclient.proxy.IWSProxyFactory;

import electric.util.async.Async;
import electric.util.holder.IHolder;
import electric.util.holder.IInOut;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;

/**
 * Glue WS-Client content provider is a content
 * provider implementation for Glue based web service client proxies.
 * <p/>
 * The proxy is obtained from the WS-Client factory and configured with the
 * provider's cache, session reuse, socket timeout and authorization credentials.
 * Holder parameters of a web service call are exposed through
 * {@link ParametersProvider}, outputs and the call result through
 * {@link OutputProvider}.
 */
public class GlueWSClientContentProvider extends BaseWSClientContentProvider {

	private static final long serialVersionUID = 7142002908276473436L;

	protected boolean useCache = false;

	protected boolean reuseSession = true;

	protected int socketTimeout = WSClientConfig.DEFAULT_SOCKET_TIMEOUT;

	protected AuthCredentials authCredentials = new AuthCredentials("", "");

	protected String[] mapUrls;

	protected List<IFailedAuthCallback> fFailedAuthCallbacks = new ArrayList<IFailedAuthCallback>();

	/**
	 * Constructs an instance of a content provider with given parameters.
	 * 
	 * @param objectType
	 *            objectType. 
	 * @param method
	 *            method.
	 * @param parameterNames
	 *            parameterNames.
	 */
	public GlueWSClientContentProvider(Class<?> objectType, String method, String[] parameterNames) {
		super(objectType, method, parameterNames);
	}

	/**
	 * Constructs an instance of a content provider with given parameters.
	 * 
	 * @param objectType
	 *            objectType. 
	 * @param method
	 *            method.
	 * @param parameterNames
	 *            parameterNames.
	 * @param parameterTypes
	 *            parameterTypes.
	 */
	public GlueWSClientContentProvider(Class<?> objectType, String method, String[] parameterNames,
			Class<?>[] parameterTypes) {
		super(objectType, method, parameterNames);
		this.parameterTypes = parameterTypes;
	}

	@Override
	protected void initParams() {
		super.initParams();
		String appName = getApplicationName(getClass());
		// The configured timeout goes through setSocketTimeout, so a value different from the
		// current one drops any cached proxy.
		setSocketTimeout((Integer) lookupEnviromentValue("wsclient-socketTimeout", new Integer(socketTimeout), appName));
		// Username and password default to empty strings when the application environment defines
		// no value.
		getAuthCredentials().setUserName((String) lookupEnviromentValue("wsclient-username", "", appName));
		getAuthCredentials().setPassword((String) lookupEnviromentValue("wsclient-password", "", appName));
		getAuthCredentials().setRequiresAuth(
				(Boolean) lookupEnviromentValue("wsclient-requiresAuth", Boolean.FALSE, appName));
	}

	/**
	 * Instantiates, initializes, and caches an object with a given parameters.
	 * 
	 * @return  an object.
	 * @throws ContentProviderException
	 *             if an exception occurred.
	 */
	protected Object getObjectInstance() throws ContentProviderException {
		// The proxy is built once and reused until a setter that changes a connection setting
		// clears objectInstance.
		if (objectInstance == null) {
			try {
				if (!WSClient.isInit()) {
					WSClient.init(new WSClientConfig());
				}
				// The stored credentials are cloned so that decrypting the password for the proxy
				// never writes plain text back into the provider's own credentials.
				AuthCredentials creds = getAuthCredentials().clone();
				String password = creds.getPassword();
				// Only a password that CipherUtil recognizes as encrypted is decrypted; a plain or
				// null password is passed to the proxy as it stands.
				if (password != null && CipherUtil.isEncrypted(password)) {
					creds.setPassword(CipherUtil.decrypt(password));
				}
				IWSProxyFactory factory = WSClient.getFactory(objectType);
				objectInstance = factory.getProxy(objectType, getWsdlUrl(), getMapUrls(),
						getEndpointAddress(), isUseCache(), isReuseSession(), getSocketTimeout(), creds);
				// Callbacks registered before the proxy existed are replayed here, so a callback
				// added at any time reaches every proxy built later.
				for (IFailedAuthCallback callback : fFailedAuthCallbacks) {
					((IWSClientProxy) objectInstance).addFailedAuthCallback(callback);
				}
			}
			catch (Throwable e) {
				// Any failure, including an Error thrown by WSClient initialization or proxy
				// creation, is wrapped, and objectInstance stays null so the next call tries
				// again.
				throw new ContentProviderException(e);
			}
		}
		return objectInstance;
	}

	public void addFailedAuthCallback(IFailedAuthCallback callback) {
		fFailedAuthCallbacks.add(callback);
		// The callback is always recorded so a rebuilt proxy gets it; it is also pushed to the
		// current proxy if one is already built.
		if (objectInstance instanceof IWSClientProxy) {
			((IWSClientProxy) objectInstance).addFailedAuthCallback(callback);
		}
	}

	public void removeFailedAuthCallback(IFailedAuthCallback callback) {
		// Removal mirrors addFailedAuthCallback: the stored list and the live proxy must both drop
		// the callback, or a rebuilt proxy would bring it back.
		fFailedAuthCallbacks.remove(callback);
		if (objectInstance instanceof IWSClientProxy) {
			((IWSClientProxy) objectInstance).removeFailedAuthCallback(callback);
		}
	}

	protected void setCookie(String cookie) {

	}

	protected void clearCookie() {

	}

	/**
	 * Returns maps urls.
	 * 
	 * @return maps urls.
	 */
	protected String[] getMapUrls() {
		return mapUrls;
	}

	/**
	 * Sets maps URLs.
	 * 
	 * @param mapsUrls
	 *            mapsUrls.
	 */
	protected void setMapUrls(String[] mapsUrls) {
		mapUrls = mapsUrls;
	}

	/**
	 * Returns authorization credentials that should be used to authenticate on web site.
	 * 
	 * @return authorization credentials that should be used to authenticate on web site.
	 * @see #setAuthCredentials(AuthCredentials)
	 */
	public AuthCredentials getAuthCredentials() {
		return authCredentials;
	}

	/**
	 * Sets authorization credentials that should be used to authenticate on web site.
	 * A copy of the given credentials is kept; changed credentials drop the cached proxy.
	 * 
	 * @param authCredentials
	 *            authorization credentials that should be set for proxy.
	 * @see #getAuthCredentials()
	 */
	public void setAuthCredentials(AuthCredentials authCredentials) {
		// The environment's credentials are defaults: read now, they do not overwrite these later.
		initParamsOnce();
		// A null argument always drops the proxy, even when the current credentials are already
		// null; equal credentials keep it.
		if (authCredentials == null || !authCredentials.equals(this.authCredentials)) {
			objectInstance = null;
		}
		if (authCredentials == null) {
			this.authCredentials = null;
		}
		else {
			// A clone is stored so later changes to the caller's object do not silently differ
			// from the credentials the cached proxy was built with.
			this.authCredentials = authCredentials.clone();
		}
	}

	/**
	 * Returns reuse session flag.
	 * 
	 * @return reuse session flag.
	 */
	public boolean isReuseSession() {
		return reuseSession;
	}

	/**
	 * Sets reuse session flag.
	 * 
	 * @param reuseSession
	 *            reuseSession.
	 */
	public void setReuseSession(boolean reuseSession) {
		// Each connection setter clears the cached proxy only when the value really changes, so
		// setting the same value again keeps the proxy.
		if (reuseSession != this.reuseSession) {
			objectInstance = null;
		}
		this.reuseSession = reuseSession;
	}

	/**
	 * Returns socket timeout.
	 * 
	 * @return socket timeout.
	 */
	public int getSocketTimeout() {
		return socketTimeout;
	}

	/**
	 * Sets socket timeout.
	 * 
	 * @param socketTimeout
	 *            socketTimeout.
	 */
	public void setSocketTimeout(int socketTimeout) {
		if (socketTimeout != this.socketTimeout) {
			objectInstance = null;
		}
		this.socketTimeout = socketTimeout;
	}

	/**
	 * Returns use cache flag.
	 * 
	 * @return use cache flag.
	 */
	public boolean isUseCache() {
		return useCache;
	}

	/**
	 * Sets use cache flag.
	 * 
	 * @param useCache
	 *            useCache.
	 */
	public void setUseCache(boolean useCache) {
		if (useCache != this.useCache) {
			objectInstance = null;
		}
		this.useCache = useCache;
	}

	/**
	 * Returns parameter value.
	 * 
	 * @param parameterName
	 *            parameterName.
	 * @return parameter value.
	 */
	@Override
	protected Object getParameterValue(Object parameterName) {
		for (int i = 0; i < parameterNames.length; i++) {
			if (parameterName.equals(parameterNames[i])) {
				// parameterTypes must hold one entry per parameter name; the constructor without
				// types leaves this to the base class.
				Class<?> parameterType = parameterTypes[i];

				// An Async parameter is always given a fresh Async object instead of a value from
				// the base provider, so each call gets its own instance.
				if (parameterType.equals(Async.class)) {
					return new Async();
				}
			}
		}
		return super.getParameterValue(parameterName);
	}

	private class ParameterInfo
	{
		String name;
		Class<?> type;
		Class<?> wrappedType;
		Object value;
		boolean input;
	}

	/** 
	 * Parameters provider is a special content provider implementation 
	 * for Glue client proxies. You can use its properties
	 * to access and modify holder parameters of a web service call.
	 */
	public class ParametersProvider implements java.io.Serializable, IUpdateableContentProvider {

		private static final long serialVersionUID = 536969173027327464L;
		/** The outputParametersMap. */
		private Map<String, ParameterInfo> outputParametersMap = new HashMap<String, ParameterInfo>();
		/** The propertyKeySet. */
		private Set<Object> propertyKeySet = new HashSet<Object>();
		/** The propertyKeys. */
		private Object[] propertyKeys;

		/** Suffix that marks the name of a holder (wrapped) parameter. */
		static final String HOLDER_FIELD_SFX ="___Holder";
		/** Name of the holder field that contains the wrapped value. */
		static final String HOLDER_VALUE_FIELD ="value";


		public ParametersProvider() {
			// Only parameters whose type implements IHolder are exposed; other parameters are
			// ignored by this provider.
			for (int i = 0; i < parameterNames.length; i++) {
				Class<?> type = parameterTypes[i];
				if (IHolder.class.isAssignableFrom(type)) {
					ParameterInfo info = new ParameterInfo();
					info.name = (String) parameterNames[i];
					info.type = type;
					// Only in-out holders are writable; a plain holder is treated as output only
					// and is read-only through this provider.
					info.input = IInOut.class.isAssignableFrom(type);
					try {
						info.value = type.newInstance();
						// Every holder type must have a public field named value; a holder without
						// it fails construction with a ContentProviderException.
						Field f = type.getField(HOLDER_VALUE_FIELD);
						info.wrappedType = f.getType();
						if (info.input) {
							// Initialize inner
							// Non-primitive types only
							try {
								// The wrapped value is pre-created so that nested properties of an
								// in-out parameter can be set before the call; types without a
								// public no-argument constructor keep the default.
								Object value = info.wrappedType.newInstance();
								f.set(info.value, value);
							}
							catch (InstantiationException e) {
								//OK primitive
							}
							catch (IllegalAccessException e) {
								//OK primitive
							}
						}
					}
					catch (InstantiationException e) {
						throw new ContentProviderException(e);
					}
					catch (IllegalAccessException e) {
						throw new ContentProviderException(e);
					}
					catch (SecurityException e) {
						throw new ContentProviderException(e);
					}
					catch (NoSuchFieldException e) {
						throw new ContentProviderException(e);
					}
					outputParametersMap.put(info.name, info);
					// Add wraped name
					propertyKeySet.add(info.name);
					// Add unwrapped name
					if (info.wrappedType != null) {
						// Each holder is reachable under two names, for example "x___Holder" for
						// the holder and "x" for its wrapped value.
						propertyKeySet.add(getUnwrappedParameterName(info.name));
					}
				}
			}
			propertyKeys = propertyKeySet.toArray();
		}

		/**
		 * Returns all known parameters wrapped and unwrapped (see {@link #getValue(Object)}.
		 * @return an array of parameter names.
		 */
		public Object[] getPropertyKeys() {
			return propertyKeys;
		}
		/**
		 * Returns type of a given parameter.
		 * @param parameterName a name of the parameter,
		 * if name doesn't contain ___Holder suffix 
		 * then method treats such a name as unwrapped name.
		 */
		public Class<?> getType(Object parameterName) throws PropertyNotFoundException {
			// Both naming forms are looked up under the holder name, so "x" and "x___Holder" find
			// the same entry.
			ParameterInfo info = outputParametersMap.get(getHolderParameterName(parameterName));
			if (info != null) {
				boolean unwrapped = isUnwrappedParameterName(parameterName);
				// An unwrapped name reports the type of the holder's value field, a wrapped name
				// the holder class itself.
				return unwrapped ? info.wrappedType : info.type;
			}
			return null;
		}

		/**
		 * Checks if a parameter with the given name is unwrapped and if it is 
		 * then it returns <code>true</code>, otherwise returns <code>false</code>.
		 * @param parameterName a parameter name.
		 * @return <code>true</code> if a parameter with the given name is unwarapped,
		 * otherwise <code>false</code> is returned.
		 */
		private boolean isUnwrappedParameterName(Object parameterName) {
			// Check if we have unwrapped name
			String name = (String) parameterName;
			boolean unwrapped = false;
			if (!name.endsWith(HOLDER_FIELD_SFX)) {
				unwrapped = true;
			}
			return unwrapped;
		}

		/**
		 * Returns unwrapped name of a parameter with a name given.
		 * @param parameterName a parameter name.
		 * @return unwrapped name of a parameter with a name given,
		 * and if the name denotes an unwrapped parameter then it returns the name
		 * as it is.
		 */
		private String getUnwrappedParameterName(Object parameterName) {
			// Check if we have unwrapped name
			String name = (String) parameterName;
			if (name.endsWith(HOLDER_FIELD_SFX)) {
				// Strips the suffix: "amount___Holder" becomes "amount".
				name = name.substring(0, name.length() - HOLDER_FIELD_SFX.length());
			}
			return name;
		}

		/**
		 * Returns wrapped name of a parameter with a name given.
		 * @param parameterName a parameter name.
		 * @return wrapped name of a parameter with a name given,
		 * and if the name denotes an wrapped parameter then it returns the name
		 * as it is.
		 */
		private String getHolderParameterName(Object parameterName) {
			// Check if we have wrapped name
			String name = (String) parameterName;
			if (!name.endsWith(HOLDER_FIELD_SFX)) {
				// Adds the suffix: "amount" becomes "amount___Holder"; a name already ending with
				// it is left unchanged.
				name += HOLDER_FIELD_SFX;
			}
			return name;
		}

		/**
		 * Returns value of a parameter with a name given.
		 * @param parameterName a parameter name.
		 * @return the holder itself for a name ending with <code>"___Holder"</code>,
		 * otherwise the value wrapped by the holder; <code>null</code> for an unknown parameter.
		 */
		public Object getValue(Object parameterName) throws ELException, PropertyNotFoundException {
			ParameterInfo info = outputParametersMap.get(getHolderParameterName(parameterName));
			if (info != null) {
				boolean unwrapped = isUnwrappedParameterName(parameterName);
				if (!unwrapped) {
					// A wrapped name returns the holder object itself, which is the object passed
					// to the web service call.
					return info.value;
				}
				try {
					//return actual property from holder
					Field f = info.value.getClass().getField(HOLDER_VALUE_FIELD);
					Object value = f.get(info.value);
					return value;
				}
				catch (SecurityException e) {
					throw new ELException((String) parameterName, e);
				}
				catch (NoSuchFieldException e) {
					throw new PropertyNotFoundException((String) parameterName, e);
				}
				catch (IllegalArgumentException e) {
					throw new ELException((String) parameterName, e);
				}
				catch (IllegalAccessException e) {
					throw new ELException((String) parameterName, e);
				}
			}
			return null;
		}

		/**
		 * Checks if a parameter with a given name exists.
		 */
		public boolean hasProperty(Object parameterName) {
			return propertyKeySet.contains(parameterName);
		}

		/**
		 * Checks if a parameter with a given name is read-only.
		 */
		public boolean isReadOnly(Object parameterName) throws ELException, PropertyNotFoundException {
			ParameterInfo info = outputParametersMap.get(getHolderParameterName(parameterName));
			if (info != null) {
				return !info.input;
			}
			// An unknown name is reported as writable, although setValue ignores it.
			return false;
		}

		/**
		 * Sets value of a parameter with a given name.
		 * 
		 * @param parameterName  a parameter name.
		 * @param value  a value.
		 */
		public void setValue(Object parameterName, Object value) throws ELException, PropertyNotFoundException {
			ParameterInfo info = outputParametersMap.get(getHolderParameterName(parameterName));
			// Writes to unknown or output-only parameters are silently ignored rather than
			// rejected.
			if (info != null && info.input) {
				boolean unwrapped = isUnwrappedParameterName(parameterName);
				if (!unwrapped) {
					// Setting the wrapped name replaces the whole holder; the new object must
					// still have a value field for later unwrapped access.
					info.value = value;
				}
				else {
					try {
						Field f = info.value.getClass().getField("value");
						f.set(info.value, value);
					}
					catch (SecurityException e) {
						throw new ELException((String) parameterName, e);
					}
					catch (NoSuchFieldException e) {
						throw new PropertyNotFoundException((String) parameterName, e);
					}
					catch (IllegalArgumentException e) {
						throw new ELException((String) parameterName, e);
					}
					catch (IllegalAccessException e) {
						throw new ELException((String) parameterName, e);
					}
				}
			}
		}
	}

	/** 
	 * Provides outputs of a web service call:
	 * <ul>
	 * <li> <b>Output parameters</b> of a web service call under their unwrapped names.
	 * <li> <b>Result of a web service call</b> under the property <code>result</code>.
	 * </ul> 
	 */
	public class OutputProvider implements java.io.Serializable, IContentProvider {

		private static final long serialVersionUID = -2706864660709005481L;
		/** The parametersProvider. */
		private ParametersProvider parametersProvider;
		/** The propertyKeySet. */
		private Set<Object> propertyKeySet = new HashSet<Object>();
		/** The propertyKeys. */
		private Object[] propertyKeys;

		public OutputProvider() {
			// Requires the enclosing provider's parameters to be a ParametersProvider; any other
			// type fails here with a ClassCastException.
			parametersProvider = (ParametersProvider) parameters;
			for (Object name : parametersProvider.getPropertyKeys()) {
				// Both naming forms of a holder collapse to one unwrapped name, so each output
				// appears once.
				propertyKeySet.add(parametersProvider.getUnwrappedParameterName(name));
			}
			// A parameter named "result" would be shadowed, because result is always served from
			// the enclosing provider.
			propertyKeySet.add("result");
			propertyKeys = propertyKeySet.toArray();
		}
		/**
		 * Returns the unwrapped names of the output parameters and <code>result</code>.
		 */
		public Object[] getPropertyKeys() {
			return propertyKeys;
		}
		/**
		 * Returns type of the service call result or of an output parameter.
		 * 
		 * @return type of the given property.
		 * @throws PropertyNotFoundException
		 *             if the property is not found.
		 */
		public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
			if ("result".equals(propertyKey)) {
				return GlueWSClientContentProvider.this.getType("result");
			}
			return parametersProvider.getType(propertyKey);
		}

		/**
		 * Returns the service call result for <code>result</code>,
		 * otherwise the value of the output parameter with the name given.
		 * @param propertyKey a parameter name.
		 * @return value of the given property.
		 */
		public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
			if ("result".equals(propertyKey)) {
				return GlueWSClientContentProvider.this.getValue("result");
			}
			// Only unwrapped names are listed, so this normally returns the value inside the
			// holder, not the holder itself.
			return parametersProvider.getValue(propertyKey);
		}

		/**
		 * Checks if an output parameter with a given name exists.
		 */
		public boolean hasProperty(Object propertyKey) {
			return propertyKeySet.contains(propertyKey);
		}
	}

}
