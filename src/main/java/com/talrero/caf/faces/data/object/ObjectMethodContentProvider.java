package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.bean.PageFlowScopeAdapter;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.ContentProviderUtils;
import com.talrero.caf.faces.data.IRefreshableContentProvider;
import com.talrero.caf.faces.data.IUpdateableContentProvider;
import com.talrero.caf.faces.data.error.IErrorHandler;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;

/**
 * Object method IUpdateableContentProvider
 * - external provider for parameters
 * - properties: "parameters", "result" and "output"
 */
public class ObjectMethodContentProvider extends PageFlowScopeAdapter
    implements Serializable, IUpdateableContentProvider, IRefreshableContentProvider {

    // Property keys
    protected final static String PROPERTYKEY_PARAMETERS = "parameters";
    protected final static String PROPERTYKEY_RESULT = "result";
    protected final static String PROPERTYKEY_OUTPUT = "output";

    // Supported property keys
    protected final static String[] PROPERTY_KEYS = { PROPERTYKEY_PARAMETERS, PROPERTYKEY_RESULT, PROPERTYKEY_OUTPUT };

    // Object type
    protected Class<?> objectType;

    // Method parameter types
    protected Class<?>[] parameterTypes;

    // Method parameter names
    protected Object[] parameterNames;

    // Method name
    protected String methodName;

    // Method
    protected transient Method method;

    // Object instance
    protected Object objectInstance;

    // Method parameters as object
    protected Object parameters;

    // Method result
    protected Object result;

    // Method output parameters
    protected Object output;

    // Arguments array for reflection invocations
    protected Object[] methodArgs;
	
    // auto refresh data
    protected boolean autoRefresh = false;
    protected boolean needRefresh = true;

    // custom error handler
    protected IErrorHandler errorHandler = null;

	private static final long serialVersionUID = 991175805123763116L;
	
	// session expiration message
    private final static String SESSION_EXPIRE_MSG = "Session has expired";
    
    /**
     * Parameter names may be null; they are then derived on first use from the property keys of
     * the bound "parameters" object.
     */
    public ObjectMethodContentProvider(Class<?> objectType, String methodName, String[] parameterNames) {
        this.objectType = objectType;
        this.methodName = methodName;
        this.parameterNames = parameterNames;
    }
    
    /**
     * Both the instance's class and the instance itself are recorded here, so refresh can invoke
     * the method on the given instance.
     */
    public ObjectMethodContentProvider(Object objectInstance, String methodName, String[] parameterNames) {
        this(objectInstance.getClass(), methodName, parameterNames);
        this.objectInstance = objectInstance;
    }       
    
    /**
     * The method is looked up once and cached. It is transient, so after deserialization it is
     * null and is looked up again here. A failed lookup, such as NoSuchMethodException, is wrapped
     * in a ContentProviderException.
     */
    protected Method getMethod() throws ContentProviderException {
        if (method == null) {
            try {
                method = getObjectType().getMethod(getMethodName(), getParameterTypes());
            }
            catch(Exception e) {
                throw new ContentProviderException(e);
            }
        }
        // return method
        return method;
    }
    
    protected String getMethodName() {
        return methodName;
    }
    
    protected Object getObjectInstance() throws ContentProviderException {
        return objectInstance;
    }

    protected void setObjectInstance(Object objectInstance) {
        this.objectInstance = objectInstance;
    }
    
    protected Class<?> getObjectType() throws ContentProviderException {
        return objectType;
    }

    protected void setObjectType(Class<?> objectType) {
        this.objectType = objectType;
    }

    /**
     * The derived names are cached on first call, so later changes to the shape of "parameters"
     * are not seen. The "class" key is dropped because bean property keys include getClass, which
     * is not a method argument.
     */
    protected Object[] getParameterNames() throws ContentProviderException {
        // parameter names
        if (parameterNames == null) {
            Object[] keys = ContentProviderUtils.getPropertyKeys(parameters);
            // skip bound object class property
            List<Object> list = new ArrayList<Object>(keys.length);
            for (int i = 0; i < keys.length; i++) {
                if (!"class".equals(keys[i])) {
                    list.add(keys[i]);
                }
            }
            parameterNames = list.toArray();
        }
        // return parameter names
        return parameterNames;
    }
    
    /**
     * Types are resolved once from the current "parameters" value and cached. They must match the
     * target method's signature exactly for getMethod to find it.
     */
    protected Class<?>[] getParameterTypes() throws ContentProviderException {
        // parameter types
        if (parameterTypes == null) {
            parameterTypes = new Class[getParameterNames().length];
            for (int i = 0; i < parameterTypes.length; i++) {
                // get type
                parameterTypes[i] = getParameterType(getParameterNames()[i]);
            }
        }
        // return parameters types
        return parameterTypes;
    }

    protected Class<?> getParameterType(Object parameterName) {
        // get type
        Class<?> result = ContentProviderUtils.getType(parameters, parameterName);
        // return resulting type
        return result;
    }
    
    /**
     * With auto refresh on and no refresh pending, the previous argument values are reused.
     * Otherwise values are read again from "parameters". This relies on getParameterTypes having
     * filled parameterTypes and parameterNames first, which getMethod does during refresh.
     */
    protected Object[] getMethodArgs() throws ContentProviderException {
        // rebuild arguments unless cached ones are still valid
        if (!isAutoRefresh() || getNeedRefresh() || (methodArgs == null)) {
            methodArgs = new Object[parameterTypes.length];
            for (int i = 0; i < parameterNames.length; i++) {
                // get suitable parameters 
                methodArgs[i] = getParameterValue(parameterNames[i]);
            }
        }
        // return method arguments 
        return methodArgs;
    }
    
    protected Object getParameterValue(Object parameterName) {
        // get value
        Object result = ContentProviderUtils.getValue(parameters, parameterName);
        // return resulting value
        return result;
    }

    /**
     * Returns list of supported property keys
     */
    public Object[] getPropertyKeys() {
        return PROPERTY_KEYS;
    }

    /**
     * Return type of the specified property key
     * @param propertyKey property key
     * @return type of the specified property key, null for property without type
     * @throws PropertyNotFoundException
     */
    public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
        // For "parameters" and "output", null is returned until a value exists.
        if (PROPERTYKEY_PARAMETERS.equals(propertyKey)) {
            if (parameters != null)
                return parameters.getClass();
        }
        else if (PROPERTYKEY_RESULT.equals(propertyKey)) {
            // Before the first invocation, the declared return type is reported, which may trigger
            // the method lookup.
            if (result != null)
                return result.getClass();
            else if (getObjectType() != null && getMethodName() != null) {
                return getMethod().getReturnType();
            }
        }
        else if (PROPERTYKEY_OUTPUT.equals(propertyKey)) {
            if (output != null)
                return output.getClass();
        }
        return null;
    }

    /**
     * Returns value for the specified property from the specified object
     * @param propertyKey property key
     * @return property value
     * @throws ELException
     * @throws PropertyNotFoundException
     */
    public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
        if (PROPERTYKEY_PARAMETERS.equals(propertyKey)) {
            return parameters;
        }
        // Reading "result" or "output" invokes the method lazily, only when auto refresh is on and
        // a refresh is pending. A ContentProviderException is then wrapped in an ELException for
        // the EL caller.
        if (PROPERTYKEY_RESULT.equals(propertyKey) || PROPERTYKEY_OUTPUT.equals(propertyKey)) {
	        if (isAutoRefresh() && getNeedRefresh()) {
		        try {
			        refresh();
		        }
		        catch (ContentProviderException e) {
			        throw new ELException(e);
		        }
	        }
	        if (PROPERTYKEY_RESULT.equals(propertyKey)) {
		        return result;
	        }
	        else {
	            return output;
	        }
        }
        // property not supported
        return null;
    }

    public IErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public void setErrorHandler(IErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    /**
     * Returns true if the specified object has the specified property.
     * @param propertyKey property key
     * @return true if the specified object has the specified property, false otherwise
     */
    public boolean hasProperty(Object propertyKey) {
        if (PROPERTYKEY_PARAMETERS.equals(propertyKey))
            return true;
        if (PROPERTYKEY_RESULT.equals(propertyKey))
            return true;
        if (PROPERTYKEY_OUTPUT.equals(propertyKey))
            return true;
        return false;
    }

    /**
     * Returns true if the specified property is read-only
     * @param propertyKey property key
     * @return true if the specified property is read-only, false otherwise
     * @throws ELException
     * @throws PropertyNotFoundException
     */
    public boolean isReadOnly(Object propertyKey) throws ELException, PropertyNotFoundException {
        // Only "parameters" is writable; unknown keys are reported read-only.
        if (PROPERTYKEY_PARAMETERS.equals(propertyKey))
            return false;
        if (PROPERTYKEY_RESULT.equals(propertyKey))
            return true;
        if (PROPERTYKEY_OUTPUT.equals(propertyKey))
            return true;
        return true;
    }

    /**
     * Sets value for the specified property of the specified object
     * @param propertyKey property key
     * @param value new property value
     * @throws ELException
     * @throws PropertyNotFoundException
     */
    public void setValue(Object propertyKey, Object value) throws ELException, PropertyNotFoundException {
        // supports parameters only
        if (PROPERTYKEY_PARAMETERS.equals(propertyKey)) {
            // Replacing the parameters does not clear the cached names, types or arguments, nor
            // does it set needRefresh.
            parameters = value;
        }
        else if (PROPERTYKEY_RESULT.equals(propertyKey)) {
        }
        else if (PROPERTYKEY_OUTPUT.equals(propertyKey)) {
        }
    }
    
    /**
     * Force provider to refresh cached data
     * @throws ContentProviderException
     */
    public void refresh() throws ContentProviderException {
	    // The steps are: validate, reset the handler, invoke, store the cookie, then clear
	    // needRefresh. needRefresh stays true on any failure, so the next auto-refresh read tries
	    // again.
	    Object obj = getObjectInstance();
	    if (obj == null) {
		    throw new ContentProviderException("Object instance is not specified");
	    }
	    Method method = getMethod();
	    if (method == null) {
		    throw new ContentProviderException("Method is not specified or invalid");
	    }
	    try {
            // reset error handler status if any
            if (errorHandler != null)
                errorHandler.reset();
            // invoke method
            result = method.invoke(obj, getMethodArgs());
            // set cookie anyway
            setCookie();
            // no longer needs to be refreshed
            needRefresh = false;
	    }
	    catch(Exception e) {
	        // if error handler is installed
	        if (errorHandler != null) {
	            try {
    	            // A handler returning true swallows the error, leaving result at its previous
    	            // value. A handler exception is rethrown, and a ContentProviderException is
    	            // not wrapped a second time.
    	            if (errorHandler.handleError(this, e)) {
    	                // error handler decide NOT to interrupt processing and return result
                        needRefresh = false;
    	                return;
    	            }
	            }
	            catch(Exception ex) {
	                // rethrow exception from error handler
	                if (ex instanceof ContentProviderException) {
	                    throw (ContentProviderException)ex;
	                }
	                throw new ContentProviderException(ex);
	            }
	        }
	        // check if we have session expired exception
	        if (!isSessionExpired()) {
	            // Only a session-expired failure gets one retry, made after clearing the cookie;
	            // every other failure propagates.
	            throw new ContentProviderException(e);
	        }
	        // discard cookie to start new session
	        clearCookie();
	        // let's try to call service again
	        try {
                result = getMethod().invoke(getObjectInstance(), getMethodArgs());
                // set cookie anyway
                setCookie();
                // no longer needs to be refreshed
                needRefresh = false;
	        }
	        catch(Exception secondException) {
		        // If the retry also fails, the first exception is reported, not the retry's.
		        throw new ContentProviderException(e);
	        }
	    }    
    }
    
    /**
     * Needs refresh support 
     * @return true if provider supports auto refresh, false otherwise
     */
    public boolean supportsAutoRefresh() {
	    // always supports auto refresh
	    return true;
    }
    
    /**
     * Needs refresh support - enable or disable
     * @param autorefresh set false to disable auto refresh, true to enable it
     * @throws ContentProviderException
     */
    public void setAutoRefresh(boolean autorefresh) throws ContentProviderException {
        autoRefresh = autorefresh;
    }
    
    /**
     * Needs refresh support - check if auto refresh enabled  
     * @return false if auto refresh is disabled, true if enabled 
     */
    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    /**
     * Needs refresh support - check if data need to be refresh
     * @return false if data does not need to be refreshed, true otherwise 
     */
    public boolean getNeedRefresh() {
	    return needRefresh;
    }

    /**
     * Needs refresh support - set need refresh flag
     * @param needRefresh true to force refresh, false otherwise
     */    
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }
    
    /**
     * Sets stateless cookie - called after a successful method invocation
     */
    protected void setCookie() {
        // not supported by default
    }
    
    /**
     * Clears stateless cookie - this method will be called by default in session expired exception processing
     */
    protected void clearCookie() {
        // not supported by default
    }

    /**
     * Returns true if session expired exception happened, false otherwise
     * @return true if session expired exception happened, false otherwise
     */
    protected boolean isSessionExpired() {
        // not supported by default
        return false;
    }
}
