package com.talrero.caf.faces.data.ws;

import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.object.ObjectMethodContentProvider;

import javax.faces.context.FacesContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Base of the content providers that call a web service through a client proxy: the proxy
 * (object instance) calls the method with the parameters, as in {@link ObjectMethodContentProvider}.
 * Before the first call the provider reads its settings from the environment of the application
 * ({@link #initParams()}), looked up in JNDI under "java:comp/env/". They are defaults: a setter
 * that the environment must not overwrite reads them first ({@link #initParamsOnce()}).
 */
public class BaseWSClientContentProvider extends ObjectMethodContentProvider {

    private static final long serialVersionUID = 1L;

    /**
     * JNDI context the environment values are looked up in; null for the initial context.
     */
    protected static Context jndiContext;

    protected String wsdlUrl;

    protected String endpointAddress;

    protected boolean paramsInitialized;

    public BaseWSClientContentProvider(Class<?> objectType, String methodName, String[] parameterNames) {
        super(objectType, methodName, parameterNames);
    }

    public String getWsdlUrl() {
        return wsdlUrl;
    }

    public void setWsdlUrl(String wsdlUrl) {
        this.wsdlUrl = wsdlUrl;
        // Clearing objectInstance makes the next call build a new proxy with this URL. Unlike the
        // connection setters in the Glue subclass, it is cleared even when the value is unchanged.
        objectInstance = null;
    }

    public String getEndpointAddress() {
        return endpointAddress;
    }

    public void setEndpointAddress(String endpointAddress) {
        this.endpointAddress = endpointAddress;
        // Clears the cached proxy on every call, the same as setWsdlUrl.
        objectInstance = null;
    }

    /**
     * Reads the settings of the provider from the environment; runs once (see {@link #initParamsOnce()}).
     */
    protected void initParams() {
    }

    /**
     * Runs {@link #initParams()} if not done yet.
     */
    protected void initParamsOnce() {
        if (!paramsInitialized) {
            // The flag is set before initParams runs. A setter called from initParams that calls
            // initParamsOnce therefore does not run it again, and an initParams that throws is not
            // retried.
            paramsInitialized = true;
            initParams();
        }
    }

    /**
     * Calls the web service, reading the settings first if not done yet.
     */
    @Override
    public void refresh() throws ContentProviderException {
        // The settings are read before the base refresh runs, so they are in place for the call.
        initParamsOnce();
        super.refresh();
    }

    /**
     * @return the name of the web application the provider runs in (its context path without the
     *         leading slash), or null outside of a faces request
     */
    protected String getApplicationName(Class<?> providerClass) {
        FacesContext context = FacesContext.getCurrentInstance();
        if (context == null) {
            return null;
        }
        String path = context.getExternalContext().getRequestContextPath();
        // For example "/shop" gives "shop". The empty context path of a root application stays
        // empty, and lookupEnviromentValue treats that as no application name.
        return (path != null && path.startsWith("/")) ? path.substring(1) : path;
    }

    /**
     * Looks up an environment value: first "java:comp/env/&lt;appName&gt;/&lt;key&gt;", then
     * "java:comp/env/&lt;key&gt;".
     * @return the value found, or the default when there is none or JNDI is not available
     */
    protected Object lookupEnviromentValue(String key, Object defaultValue, String appName) {
        try {
            // A context set in the static field is shared by every provider. Otherwise a new
            // InitialContext is created on each lookup.
            Context context = (jndiContext != null) ? jndiContext : new InitialContext();
            if (appName != null && appName.length() > 0) {
                // An application-specific value wins over the global value under the same key.
                Object value = lookup(context, "java:comp/env/" + appName + "/" + key);
                if (value != null) {
                    return value;
                }
            }
            Object value = lookup(context, "java:comp/env/" + key);
            return (value != null) ? value : defaultValue;
        }
        catch (NamingException e) {
            // Reached when the InitialContext itself cannot be created.
            return defaultValue;
        }
    }

    private static Object lookup(Context context, String name) {
        try {
            return context.lookup(name);
        }
        catch (NamingException e) {
            // A missing name counts as no value, so the lookup falls through to the next name or
            // to the default.
            return null;
        }
    }
}
