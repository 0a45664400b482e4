package com.talrero.caf.faces.bean;

import com.talrero.caf.common.CommonException;
import com.talrero.caf.common.EqualsUtil;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.IRefreshable;
import com.talrero.caf.faces.data.object.ResourceBundleContentProvider;
import com.talrero.caf.faces.util.LogUtils;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.PropertyNotFoundException;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;

/**
 * Base class for all beans.
 */
public class BaseFacesBean {

    /**
     * Outcome string indicating success.
     */
    @Deprecated
    protected static final String OUTCOME_OK = "ok";

    /**
     * Outcome string indicating an error.
     */
    @Deprecated
    protected static final String OUTCOME_ERROR = "error";


    /**
     * Here we hold references to all resource providers we have created for
     * different locales.
     */
    protected Map<Locale, ResourceBundleContentProvider> resourcesProviders = new HashMap<Locale, ResourceBundleContentProvider>();
    /**
     * This is a key we set in the view root attributes to store a map of all
     * "clients" (that is components that happen to call resolveDataBinding())
     * and a flag indicating whether they need refresh next time or not.
     */
    protected static final String DATA_BINDING_CLIENTS = "data.binding.clients";

    /**
     * Create an Expression Language {@link ValueExpression} object for the
     * current EL context.
     * 
     * @param expression The expression string.
     * @return the value expression object.
     */
    protected ValueExpression createValueExpression(String expression) {
        return createValueExpression(expression, Object.class);
    }

    /**
     * Create an Expression Language {@link ValueExpression} object for the
     * current EL context.
     * 
     * @param expression The expression string.
     * @param expectedType the expected type of the resolved value
     * @return the value expression object.
     */
    protected ValueExpression createValueExpression(String expression, Class<?> expectedType) {
        // Returns null outside a request (no FacesContext); callers such as resolveExpression and
        // setValue treat that as nothing to resolve or set.
        FacesContext ctx = getFacesContext();
        if (ctx != null) {
            ELContext elContext = ctx.getELContext();
            ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
            return expressionFactory.createValueExpression(elContext, expression, expectedType);
        }
        return null;
    }

    /**
     * Create an Expression Language {@link MethodExpression} object for the
     * current EL context.
     * 
     * @param expression The expression string.
     * @param expectedReturnType the type of the result returned by invoking the
     *            {@link MethodExpression}.
     * @param expectedParamTypes the Class[] specifying the argument types to be
     *            passed.
     * @return the method expression object.
     */
    protected MethodExpression createMethodExpression(String expression, Class<?> expectedReturnType, Class<?>[] expectedParamTypes) {
        FacesContext ctx = getFacesContext();
        if (ctx != null) {
            ELContext elContext = ctx.getELContext();
            ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
            return expressionFactory.createMethodExpression(elContext, expression, expectedReturnType, expectedParamTypes);
        }
        return null;
    }

    /**
     * Create an JSF {@link ValueBinding} object for the current EL context.
     * 
     * @param expression The expression string.
     * @return the value binding object.
     */
    @Deprecated
    protected ValueBinding createValueBinding(String expression) {
        FacesContext ctx = getFacesContext();
        return ctx != null ? ctx.getApplication().createValueBinding(expression) : null;
    }

    /**
     * Create an JSF {@link MethodBinding} object for the current EL context.
     * 
     * @param expression The expression string.
     * @param args The arguments classes.
     * @return the method binding object.
     * @deprecated JSF method bindings are outdated, please use
     *             {@link #createMethodExpression(String, Class, Class[])}
     *             instead.
     */
    @Deprecated
    protected MethodBinding createMethodBinding(String expression, Class<?>[] args) {
        FacesContext ctx = getFacesContext();
        return ctx != null ? ctx.getApplication().createMethodBinding(expression, args) : null;
    }

    /**
     * Resolve the given string expression using Unified Expression Language.
     * If the expression doesn't contain "<code>#{</code>" before a
     * "<code>}</code>", the returned value is the expression string itself.
     * If the given expression starts with "<code>\#</code>", then the
     * expression is prepared as a literal and the leading "<code>\</code>" is
     * removed. This is useful if you need to pass literal value rather then let
     * EL to process it as an expression.
     * 
     * @param expression Expression to be resolved.
     * @return Resolved value of given expression.
     */
    protected Object resolveExpression(String expression) {
        if (expression == null) {
            return null;
        }
        Object value = null;
        // An escaped leading "\#" yields the literal text minus the backslash, e.g. "\#{a}" gives
        // "#{a}" without evaluation.
        if (expression.startsWith("\\#")) {
            value = expression.substring(1);
        }
        else if (expression.indexOf("#{") != -1 && expression.indexOf("#{") < expression.indexOf('}')) {
            ValueExpression valueExpression = createValueExpression(expression);
            if (valueExpression != null) {
                value = valueExpression.getValue(getFacesContext().getELContext());
            }
        }
        else {
            value = expression;
        }
        return value;
    }

    /**
     * This method set given <code>value</code> to the expression resolved from
     * the given <code>expression</code>.
     * 
     * @param expression expression to be used.
     * @param value value to be set to the resolved expression.
     * @return <code>true</code> if the value has changed and was set, otherwise
     *         <code>false</code>.
     */
    protected boolean setValue(String expression, Object value) {
        // Converts the value to the target property's type before comparing, so "5" against an
        // Integer 5 counts as unchanged and the setter is not called. Returns false when no
        // expression can be built.
        ValueExpression ve = createValueExpression(expression);
        if (ve != null) {
            try {
                ELContext elContext = getFacesContext().getELContext();
                Class<?> type = ve.getType(elContext);
                Object oldValue = ve.getValue(elContext);
                if (type != null) {
                    value = ObjectUtil.convertToType(value, type);
                }
                boolean changed = !EqualsUtil.areEqual(oldValue, value);
                if(changed) {
                    ve.setValue(elContext, value);
                }
                return changed;
            }
            catch (CommonException e) {
                throw new FacesException(e);
            }
        }
        return false;
    }

    /**
     * This method calls 'UIViewRoot.getAttributes().put(key, value)' method on
     * the current view root if exists
     * 
     * @param key the attribute key
     * @param value the attribute value
     */
    protected void putTreeAttribute(String key, Object value) {
        FacesContext ctx = getFacesContext();
        if (ctx != null) {
            UIViewRoot viewRoot = ctx.getViewRoot();
            if (viewRoot != null) {
                viewRoot.getAttributes().put(key, value);
            }
        }
    }

    /**
     * This method calls 'UIViewRoot.getAttributes().get(key)' method on the
     * current view root if exists
     * 
     * @param key the attribute key
     * @return the value, or an empty map if there is no view root
     */
    protected Object getTreeAttribute(String key) {
        FacesContext ctx = getFacesContext();
        if (ctx != null) {
            UIViewRoot viewRoot = ctx.getViewRoot();
            if (viewRoot != null) {
                return viewRoot.getAttributes().get(key);
            }
        }
        // Returns an empty map rather than null when there is no view root, so callers that cast
        // the result to a Map keep working outside a request.
        return new HashMap<Object, Object>();
    }

    /**
     * This method resolves <code>spec</code> parameters examining all array
     * elements.<br>
     * If array element spec[i] resolved from '<code>spec[i][1]</code>' equals
     * and not starts with "#" array element spec[i] JUST STRING LITERAL and not
     * needed to be resolved.
     * 
     * @param bindingExpressions The array of which would be resolved
     *            expressions for binding.
     * @param bean Optional bean to be used in resolving process as var value.
     * @param varName The name of var bean will be associated with
     * @return true if data has been resolved and false otherwise.
     */
    protected boolean resolveDataBinding(String[][] bindingExpressions, Object bean, String varName) {
        return resolveDataBinding(bindingExpressions, bean, varName, false, true);
    }

    /**
     * This method resolves <code>spec</code> parameters examining all array
     * elements.<br>
     * If array element spec[i] resolved from '<code>spec[i][1]</code>' equals
     * and not starts with "#" array element spec[i] JUST STRING LITERAL and not
     * needed to be resolved.
     * 
     * @param bindingExpressions The array of which would be resolved
     *            expressions for binding.
     * @param bean Optional bean to be used in resolving process as var value.
     * @param varName The name of var bean will be associated with.
     * @param forceResolve set <code>true</code> to resolve the bindings even
     *            if they are not marked as needing refresh.
     * @param cacheRightValues true if right side values of the expressions in
     *            the spec array should be cached and cached values must be used
     *            unless something changes for a given combination of the local
     *            instance, passed bean and variable.
     * @return <code>true</code> if data has been resolved and
     *         <code>false</code> otherwise.
     */
    protected boolean resolveDataBinding(String[][] bindingExpressions, Object bean, String varName, boolean forceResolve, boolean cacheRightValues) {
        FacesContext ctx = getFacesContext();
        if (ctx == null) {
            return false; // is not finished
        }

        Map vars = null;
        Object saveValue = null;
        // The bean is published under varName in the request map only while the bindings resolve;
        // any earlier value under that name is restored afterwards, or the key is removed if there
        // was none.
        if (varName != null && bean != null) {
            vars = ctx.getExternalContext().getRequestMap();
            saveValue = vars.get(varName);
            vars.put(varName, bean);
        }

        // The cache key identifies this bean instance, the passed bean (only when caching right
        // values) and the var name, e.g. "12345_67890_row". It keys both the refresh flag and the
        // right-value cache in the view root attributes.
        StringBuilder cacheKeyBuilder = new StringBuilder();
        cacheKeyBuilder.append(System.identityHashCode(this)).append("_");
        if (cacheRightValues && bean != null) {
            cacheKeyBuilder.append(System.identityHashCode(bean)).append("_");
        }
        cacheKeyBuilder.append(varName);
        String cacheKey = cacheKeyBuilder.toString();

        boolean needRefresh = _resolveDataBinding(bindingExpressions, cacheKey, forceResolve, cacheRightValues);
        // When bindings changed and the bean is an auto-refreshing provider, it is told to
        // refresh; the provider's own flag afterwards decides the returned result.
        if (needRefresh && bean instanceof IRefreshable) {
            IRefreshable provider = ((IRefreshable) bean);
            if (provider.isAutoRefresh()) {
                provider.setNeedRefresh(needRefresh);
                if (provider.getNeedRefresh()) {
                    LogUtils.log(LogUtils.LEVEL_DEBUG, "DDB: Auto refreshing provider: " + provider);
                    provider.refresh();
                }
                needRefresh = provider.getNeedRefresh();
            }
        }

        if (varName != null && bean != null) {
            if (saveValue == null) {
                vars.remove(varName);
            }
            else {
                vars.put(varName, saveValue);
            }
        }
        return needRefresh;
    }

    /**
     * Marks all data binding clients of the current view root as needing
     * refresh, or creates an empty clients map if there is none yet.
     */
    protected void resetDataBindingClients() {
        // Resetting forces every known client to resolve again on its next call, while keeping
        // their keys.
        Object dataBindingClients = getTreeAttribute(DATA_BINDING_CLIENTS);
        if (dataBindingClients instanceof Map) {
            Map<String, Boolean> m = (Map) dataBindingClients;
            Iterator<Map.Entry<String, Boolean>> it = m.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Boolean> entry = it.next();
                entry.setValue(Boolean.TRUE);
            }
        }
        else {
            putTreeAttribute(DATA_BINDING_CLIENTS, new HashMap<String, Boolean>());
        }
    }

    /**
     * Resolves the binding expressions for the client identified by
     * <code>cacheKey</code> if it needs refresh.
     * 
     * @return <code>true</code> if any bound value has changed.
     */
    private boolean _resolveDataBinding(String[][] bindingExpressions, String cacheKey, boolean forceResolve, boolean cacheRightValues) {
        // Each client (cache key) resolves at most once until it is reset: its flag is set to
        // FALSE before resolving, and an unknown key or forceResolve counts as needing refresh.
        FacesContext ctx = getFacesContext();
        if (ctx == null) {
            return false; // is not finished
        }

        Map<String, Boolean> dataBindingClients = (Map) getTreeAttribute(DATA_BINDING_CLIENTS);
        if (dataBindingClients == null) {
            resetDataBindingClients();
            dataBindingClients = (Map) getTreeAttribute(DATA_BINDING_CLIENTS);
        }
        // forceResolve ignores the stored flag, but the flag is still cleared below.
        Boolean needsRefresh = forceResolve ? null : dataBindingClients.get(cacheKey);
        if (needsRefresh == null) {
            needsRefresh = Boolean.TRUE;
        }
        dataBindingClients.put(cacheKey, Boolean.FALSE);

        if (needsRefresh) {
            Map cache = null;
            // Right values cached by an earlier resolve are reused when an expression now resolves
            // to null.
            if (cacheRightValues) {
                Object rawCache = getTreeAttribute(cacheKey);
                cache = new HashMap();
                if (rawCache instanceof Map) {
                    cache = (Map) rawCache;
                }
            }
            ELContext elContext = ctx.getELContext();
            boolean paramsChanged = false;
            // Each entry is {left, right}. A null right side means the left side is a method
            // expression to invoke with no arguments instead of a value to assign.
            for (int i = 0; i < bindingExpressions.length; i++) {
                String leftExpression = bindingExpressions[i][0];
                String rightExpression = bindingExpressions[i][1];

                boolean changed = false;

                if (rightExpression != null) {
                    ValueExpression ve = createValueExpression(leftExpression);
                    if (ve != null) {
                        try {
                            Class type = ve.getType(elContext);
                            Object oldValue = ve.getValue(elContext);
                            Object newValue = null;
                            // When the target property itself holds an expression or binding type,
                            // the right side is compiled into that kind of object rather than
                            // evaluated.
                            if (type != null && ValueExpression.class.isAssignableFrom(type)) {
                                newValue = createValueExpression(rightExpression);
                            }
                            else if (type != null && MethodExpression.class.isAssignableFrom(type)) {
                                newValue = createMethodExpression(rightExpression, null, new Class[] {});
                            }
                            else if (type != null && ValueBinding.class.isAssignableFrom(type)) {
                                newValue = createValueBinding(rightExpression);
                            }
                            else if (type != null && MethodBinding.class.isAssignableFrom(type)) {
                                newValue = createMethodBinding(rightExpression, new Class[] {});
                            }
                            else {
                                Object result = resolveExpression(rightExpression);
                                if (result == null && cacheRightValues) {
                                    result = cache.get(rightExpression);
                                }
                                if (type != null) {
                                    newValue = ObjectUtil.convertToType(result, type, false);
                                    // A non-null result that cannot be converted directly is
                                    // copied field by field through a map into the target type. If
                                    // its map form equals the old value's, the old instance is
                                    // kept so no change is reported.
                                    if (result != null && newValue == null) {
                                        try {
                                            Map<?, ?> rightSideValue = (Map<?, ?>) ObjectUtil.cloneObjectToMap(result, null, false);
                                            Map<?, ?> leftSideValue = (Map<?, ?>) ObjectUtil.cloneObjectToMap(oldValue, null, false);
                                            boolean equals = ObjectUtil.mapEqual(rightSideValue, leftSideValue);
                                            if (!equals) {
                                                newValue = ObjectUtil.cloneObjectFromMap(rightSideValue, type, null, false, false);
                                            }
                                            else {
                                                newValue = oldValue;
                                            }
                                        }
                                        catch (Exception e) {
                                            // Any failure in the map-based copy is reported as a
                                            // single conversion error naming the source and target
                                            // types.
                                            throw new CommonException("POP.018.0001", new Object[] { result.getClass().getName(),
                                                    type.getName() });
                                        }
                                    }
                                }
                                else {
                                    newValue = result;
                                }
                            }

                            if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
                                LogUtils.log(LogUtils.LEVEL_TRACE, "DDB: " + leftExpression + " old: " + oldValue + " new: " + newValue + " -> "
                                        + rightExpression);
                            }

                            // Expressions and bindings are compared by their expression strings,
                            // since a newly created instance never equals the old one.
                            if (oldValue instanceof ValueExpression && newValue instanceof ValueExpression) {
                                changed = !EqualsUtil.areEqual(((ValueExpression) oldValue).getExpressionString(), ((ValueExpression) newValue)
                                        .getExpressionString());
                            }
                            else if (oldValue instanceof ValueBinding && newValue instanceof ValueBinding) {
                                changed = !EqualsUtil.areEqual(((ValueBinding) oldValue).getExpressionString(), ((ValueBinding) newValue)
                                        .getExpressionString());
                            }
                            else if (oldValue instanceof Object[]) {
                                if (newValue instanceof Object[]) {
                                    changed = !Arrays.equals((Object[]) oldValue, (Object[]) newValue);
                                }
                                else if (newValue instanceof String) {
                                    String[] newValueArray;
                                    // A string assigned to an array property is treated as CSV; an
                                    // empty string against an empty array counts as equal rather
                                    // than as one empty element.
                                    if ("".equals(newValue) && ((Object[]) oldValue).length == 0) {
                                        newValueArray = new String[0];
                                    }
                                    else {
                                        newValueArray = StringTools.getArrayFromCsvString(String.valueOf(newValue));
                                    }
                                    changed = !Arrays.equals((Object[]) oldValue, newValueArray);
                                }
                                else {
                                    changed = !EqualsUtil.areEqual(oldValue, newValue);
                                }
                            }
                            else if (oldValue instanceof Collection && newValue instanceof Collection) {
                                // Collections compare by identity, so only a different instance
                                // counts as a change, even if the contents are equal.
                                changed = (oldValue != newValue);
                            }
                            else {
                                changed = !EqualsUtil.areEqual(oldValue, newValue);
                            }
                            if (changed) {
                                ve.setValue(elContext, newValue);
                                // Only changed values are cached; unchanged ones keep their
                                // earlier cache entry.
                                if (cacheRightValues) {
                                    cache.put(rightExpression, newValue);
                                }
                            }
                        }
                        catch (CommonException e) {
                            throw new FacesException(e);
                        }
                    }
                }
                else {
                    MethodExpression me = createMethodExpression(leftExpression, null, new Class[] {});
                    if (me != null) {
                        if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
                            LogUtils.log(LogUtils.LEVEL_TRACE, "DDB: invoke() " + leftExpression);
                        }
                        me.invoke(elContext, new Object[] {});
                    }
                }
                paramsChanged |= changed;
            }
            if (cacheRightValues) {
                // The cache is written back because a freshly created map is not yet stored in the
                // view root.
                putTreeAttribute(cacheKey, cache);
            }

            return paramsChanged;
        }
        return false;
    }

    /**
     * get the objects accessible in the faces context by name <p/> use this
     * method to get 'bean' instances using this EL expression: #{beanName} If
     * the 'bean' instance has not yet been created, the system will create one.
     * 
     * @param beanName the bean name
     * @return the bean
     */
    protected Object getBean(String beanName) {
        // Resolves the bean through EL, so a managed bean not yet created is created by JSF on
        // first access.
        return resolveExpression("#{" + beanName + "}");
    }

    /**
     * Return an InputStream for the requested resource relative to the root of
     * the application.
     * 
     * @param relPath The relative path for the requested resource. If the
     *            relPath does not start with a path separator character (/) then
     *            a package relative path will be used.
     * @return the InputStream for the resource.
     */
    protected static InputStream getResourceInputStream(String relPath) {
        return ContextUtils.getResourceInputStream(relPath);
    }

    /**
     * log a Throwable at the debug level.
     * 
     * @param throwable the throwable.
     */
    protected void log(Throwable throwable) {
        LogUtils.log(throwable);
    }

    /**
     * log a Throwable at the debug level.
     * 
     * @param message optional message to be logged with the stack trace.
     * @param throwable the throwable.
     */
    protected void log(String message, Throwable throwable) {
        LogUtils.log(message, throwable);
    }

    /**
     * log a message at the debug level.
     * 
     * @param message the message.
     */
    protected void log(String message) {
        LogUtils.log(message);
    }

    /**
     * Get the stack trace of the specified throwable.
     * 
     * @param t the throwable.
     * @return the stack trace.
     */
    protected String getStackTrace(Throwable t) {
        return LogUtils.getStackTrace(t);
    }

    /**
     * Record an error to be displayed when the page is re-rendered.
     * 
     * @param severity
     * @param message the message.
     * @param details detailed information of the error.
     */
    protected void error(FacesMessage.Severity severity, String message, String details) {
        ContextUtils.error(severity, message, details);
    }

    /**
     * Record an error to be displayed when the page is re-rendered.
     * 
     * @param message the message.
     * @param details detailed information of the error.
     */
    protected void error(String message, String details) {
        ContextUtils.error(message, details);
    }

    /**
     * Record an error to be displayed when the page is re-rendered.
     * 
     * @param message the message.
     */
    protected void error(String message) {
        ContextUtils.error(message);
    }

    /**
     * Record an error to be displayed when the page is re-rendered.
     * 
     * @param throwable the exception. The root cause error will be used as the basis
     *            for the message details. The error will attempt to get a
     *            localized message using the root cause if the exception is of
     *            one of the following types: <code>
     * - FacesException
     * - CommonException
     * </code> If a
     *            localized message cannot be found, the root cause's default
     *            error message will be shown.
     */
    protected void error(Throwable throwable) {
        ContextUtils.error(throwable);
    }

    /**
     * Record an error to be displayed when the page is re-rendered.
     * 
     * @param message optional AK_* for the message.
     * @param throwable the exception.
     */
    protected void error(String message, Throwable throwable) {
        ContextUtils.error(message, throwable);
    }

    /**
     * Return the root cause (the lowest level exception) Throwable object.
     * 
     * @param ex the Throwable object.
     * @return the root cause. "ex" is returned if it is the root cause.
     */
    public Throwable getRootCause(Throwable ex) {
        return LogUtils.getRootCause(ex);
    }

    /**
     * Return the JSF FacesContext for the currently executing request.
     * 
     * @return the JSF FacesContext for the currently executing request.
     */
    protected FacesContext getFacesContext() {
        return ContextUtils.getFacesContext();
    }

    /**
     * Query whether the current user is in the specified security role.
     * 
     * @param roleName A string containing the name of the security role.
     * 
     * @return true if the current user is in the specified security role.
     */
    protected boolean isUserInRole(String roleName) {
        return getFacesContext().getExternalContext().isUserInRole(roleName);
    }

    /**
     * An empty (i.e. no key/value pair) content provider for resource bundle
     * properties. It never throws exceptions
     * 
     * @see BaseFacesBean#getResourcesProvider(String)
     */
    private static final class EmptyResourceBundleContentProvider extends ResourceBundleContentProvider {
        @Override
        public Object[] getPropertyKeys() {
            return new Object[] {};
        }

        @Override
        public boolean hasProperty(Object propertyKey) {
            return false;
        }

        @Override
        public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
            return null;
        }

        @Override
        public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
            return null;
        }
    }

    /**
     * Return the ResourceBundle for the specified bundle name as an
     * IContentProvider. If the named bundle cannot be found, then a content
     * provider with no localized strings will be returned.
     * 
     * @param baseName the ResourceBundle for the specified bundle name as an
     *            IContentProvider.
     * @return the resource content provider.
     */
    protected IContentProvider getResources(String baseName) {
        return getResourcesProvider(baseName);
    }

    /**
     * Return the ResourceBundle for the specified bundle name as an
     * ResourceBundleContentProvider. If the named bundle cannot be found, then
     * an empty content provider (with no localized strings) will be returned.
     * 
     * @param baseName the bundle name to load.
     * @return the ResourceBundleContentProvider. If the baseName is invalid,
     *         then an empty content provider is returned.
     */
    protected ResourceBundleContentProvider getResourcesProvider(String baseName) {
        FacesContext ctx = getFacesContext();
        // Providers are cached per locale only, not per bundle name; once a locale is cached,
        // later calls return that provider whatever baseName they pass.
        ResourceBundleContentProvider resources = resourcesProviders.get(getLocale());
        if (resources == null) {
            if (baseName != null && baseName.length() > 0) {
                try {
                    ResourceBundle bundle = ContextUtils.findBundle(ctx, baseName);
                    resources = new ResourceBundleContentProvider(bundle);
                }
                catch (MissingResourceException e) {
                    // A missing bundle is logged and reported as a page error, and the empty
                    // provider is cached for the locale, so the error is not reported again for
                    // that locale.
                    log(e);
                    error(ContextUtils.localizeMessage(ctx, "com.talrero.caf.faces.resources.FacesResources", "POP.016.0005", new Object[] { e
                            .getMessage() }));
                    // provide empty map (no resources keys)
                    resources = EMPTY_RESOURCES;
                }
            }
            else {
                // provide empty map (no resources keys)
                resources = EMPTY_RESOURCES;
            }
            resourcesProviders.put(getLocale(), resources);
        }

        return resources;
    }

    /**
     * Gets the locale from the currently executing request.
     * 
     * @return the Locale.
     */
    protected Locale getLocale() {
        return ContextUtils.getResponseLocale(getFacesContext());
    }

    /**
     * Declared after its uses but still initialized when the class loads, before any method can
     * run.
     */
    public static final EmptyResourceBundleContentProvider EMPTY_RESOURCES = new EmptyResourceBundleContentProvider();
}
