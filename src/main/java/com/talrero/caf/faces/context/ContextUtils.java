package com.talrero.caf.faces.context;

import com.zallador.g11n.util.iContext;
import com.zallador.g11n.util.wmResourceBundleLoader;
import com.sun.faces.application.ApplicationAssociate;
import com.sun.faces.config.InitFacesContext;
import com.sun.faces.context.FacesContextImpl;
import com.talrero.caf.common.ServerCommon;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.application.CAFValueExpression;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.caf.faces.view.CafViewDeclarationLanguageFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * ContextUtils provides utility methods useful in any JSF remote.
 *
 *
 * ContextUtils includes methods for getting {@link FacesContext},
 * {@link ExternalContext}, localizing messages, and retrieving resources and
 * their input streams associated with the remote.
 *
 *
 * @see FacesContext
 * @see ExternalContext
 */
public class ContextUtils
    {
    /**
     * Location of shared resource bundle for the application.
     */
    public static final String FACES_RESOURCES = "com.talrero.caf.faces.resources.FacesResources";
    /**
     * Expression for default currency format.
     */
    public static final String DEFAULT_CURRENCY_FORMAT_EXPRESSION = "#{portletUserAttributes['user.default.currency.format']}";
    /**
     * Expression for default number format.
     */
    public static final String DEFAULT_NUMBER_FORMAT_EXPRESSION = "#{portletUserAttributes['user.default.number.format']}";
    /**
     * Expression for default date format.
     */
    public static final String DEFAULT_DATE_FORMAT_EXPRESSION = "#{portletUserAttributes['user.default.date.format']}";
    /**
     * Expression for default time format.
     */
    public static final String DEFAULT_TIME_FORMAT_EXPRESSION = "#{portletUserAttributes['user.default.time.format']}";
    /**
     * Expression for default time zone.
     */
    public static final String DEFAULT_TIME_ZONE_EXPRESSION = "#{portletUserAttributes['user.default.time_zone']}";
    /**
     * Hidden response map entry key to store the context information for
     * locale-sensitive formatting in the current request.
     */
    protected static final String ICONTEXT_KEY = ContextUtils.class.getName () + "#ICONTEXT_KEY";
    /**
     * Regular expression pattern for elements in a message pattern.
     *
     * MessageFormat locale-specific pattern element
     * <code>"{[wholeIndex](,(type(,style)?)?)?}"</code>
     *
     */
    protected static final Pattern RE_FORMATTED_MESSAGE_ELEMENT = Pattern
        .compile ("\\{(\\d+)(?:,(number|date|time)(?:,|,(integer|currency|percent|short|medium|long|full))"
            + "?)?\\}");
    /**
     * Regular expression pattern for timestamp elements in a message pattern.
     *
     * MessageFormat locale-specific pattern timestamp element
     * <code>"{[digit]}"</code>
     *
     */
    protected static final Pattern RE_DATE_TIME_ORDER_ELEMENT = Pattern
        .compile ("\\{\\d\\}");
    /**
     * Cached application version attribute name.
     */
    protected static final String ATTR_APP_VERSION = ContextUtils.class
        .getName () + "#APP_VERSION";
    /**
     * Build Timestamp attribute pattern
     */
    protected static final Pattern RE_BUILD_TIMESTAMP = Pattern
        .compile ("Build-Timestamp: (\\S+)");
    /**
     * Build Version attribute pattern
     */
    protected static final Pattern RE_BUILD_VERSION = Pattern
        .compile ("Implementation-Version: (\\S+)");
    /**
     * Fallback date format for Last-Modified Version.
     */
    protected static final DateFormat LAST_MODIFIED_VERSION_FORMAT = new SimpleDateFormat (
        "yyyy-MM-dd'T'HH:mm:ssZ");
    /**
     * Thread-local so concurrent requests never see each other's recursion state; the initial
     * value gives each thread its own empty stack.
     */
    private static ThreadLocal<Stack<String>> stackGuard = new ThreadLocal<Stack<String>> ()
        {
            @Override
            protected Stack<String> initialValue()
                {
                return new Stack<String> ();
                }
        };
    /**
     * Set only while a recursive localizeMessage call is detected; getResponseLocale then returns
     * Locale.getDefault.
     */
    private static ThreadLocal<Boolean> useDefaultLocale = new ThreadLocal<Boolean> ()
        {
            @Override
            protected Boolean initialValue()
                {
                return false;
                }
        };

    /**
     * Localize message for the given <code>key</code>.
     *
     * @param key
     *            The key to use for looking up the localized message
     * @return the message that was found
     */
    public static String localizeMessage (String key)
        {
        return localizeMessage (null, (String) null, key, null, false);
        }

    /**
     * Localize message for the given <code>key</code>, formatted with
     * <code>params</code>.
     *
     * @param key
     *            The key to use for looking up the localized message
     * @param params
     *            The array of parameters to use in formatting the message
     * @return the message that was found
     */
    public static String localizeMessage (String key, Object[] params)
        {
        return localizeMessage (null, (String) null, key, params, false);
        }

    /**
     * Localize message for the given <code>key</code>, formatted with
     * <code>params</code>.
     *
     * @param key
     *            The key to use for looking up the localized message
     * @param params
     *            The array of parameters to use in formatting the message
     * @param prependKey
     *            true if the key should be prepended to the message
     * @return the message that was found
     */
    public static String localizeMessage (String key,
                                          Object[] params,
                                          boolean prependKey)
        {
        return localizeMessage (null, (String) null, key, params, prependKey);
        }

    /**
     * Localize message for the given <code>key</code>, loaded from the
     * resource bundle specified by the fully qualified
     * <code>bundleClass</code> name.
     *
     * @param bundleClass
     *            The static class that represents the <code>.properties</code>
     *            file, containing the fully qualified class name
     * @param key
     *            The key to use for looking up the localized message
     * @return the message that was found
     */
    public static String localizeMessage (Class<?> bundleClass, String key)
        {
        return localizeMessage (null, bundleClass, key, null, false);
        }

    /**
     * Localizes message for the given <code>key</code>, loaded from the
     * resource bundle specified by the fully qualified
     * <code>bundleClass</code> name.
     *
     * @param ctx
     *            The current {@link FacesContext}
     * @param bundleClass
     *            The static class that represents the <code>.properties</code>
     *            file, containing the fully qualified class name
     * @param key
     *            The key to use for looking up the localized message
     * @return the message that was found
     */
    public static String localizeMessage (FacesContext ctx,
                                          Class<?> bundleClass,
                                          String key)
        {
        return localizeMessage (ctx, bundleClass, key,
                                (Object[]) null, false);
        }

    /**
     * Localizes message for the given <code>key</code>, loaded from the
     * resource bundle specified by the fully qualified
     * <code>bundleClass</code> name, using the parameters passed in as
     * <code>params</code>.
     *
     * @param ctx
     *            The current {@link FacesContext}
     * @param bundleClass
     *            The static class that represents the <code>.properties</code>
     *            file, containing the fully qualified class name
     * @param key
     *            The key to use for looking up the localized message
     * @param params
     *            The array of parameters to use in formatting the message
     * @return the message that was found
     */
    public static String localizeMessage (FacesContext ctx,
                                          Class<?> bundleClass,
                                          String key,
                                          Object[] params)
        {
        return localizeMessage (ctx, bundleClass, key, params, false);
        }

    /**
     * Localizes message for the given <code>key</code>, loaded from the
     * resource bundle specified by the fully qualified
     * <code>bundleClass</code> name, using the parameters passed in as
     * <code>params</code>.
     *
     * @param ctx
     *            The current {@link FacesContext}
     * @param bundleClass
     *            The static class that represents the <code>.properties</code>
     *            file, containing the fully qualified class name
     * @param key
     *            The key to use for looking up the localized message
     * @param params
     *            The array of parameters to use in formatting the message
     * @param prependKey
     *            true if the key should be prepended to the message
     * @return the message that was found
     */
    public static String localizeMessage (FacesContext ctx,
                                          Class<?> bundleClass,
                                          String key,
                                          Object[] params,
                                          boolean prependKey)
        {
        String bundleName = bundleClass != null ? bundleClass.getName ()
            : null;
        return localizeMessage (ctx, bundleName, key, params, prependKey);
        }

    /**
     * Localizes message for the given key, loaded from the resource bundle
     * specified by the fully qualified <code>bundleName</code> provided.
     *
     * @param ctx
     *            The current {@link FacesContext}
     * @param bundleName
     *            The fully qualified class name of a
     *            <code>.properties</code> resource bundle
     * @param key
     *            The key to use for looking up the localized message
     * @return the message that was found
     */
    public static String localizeMessage (FacesContext ctx,
                                          String bundleName,
                                          String key,
                                          Object[] params)
        {
        return localizeMessage (ctx, bundleName, key, params, false);
        }

    /**
     * Localizes message for the given key, loaded from the resource bundle
     * specified by the fully qualified <code>bundleName</code> provided.
     *
     * @param ctx
     *            The current {@link FacesContext}
     * @param bundleName
     *            The fully qualified class name of a
     *            <code>.properties</code> resource bundle
     * @param key
     *            The key to use for looking up the localized message
     * @param params
     *            The array of parameters to use in formatting the message
     * @param prependKey
     *            true if the key should be prepended to the message
     *
     * @throws MissingResourceException
     *             if the bundle is not found or the key is not found within
     *             the given resource bundle
     *
     * @return the message that was found
     */
    public static String localizeMessage (FacesContext ctx,
                                          String bundleName,
                                          String key,
                                          Object[] params,
                                          boolean prependKey)
        throws MissingResourceException
        {
        // With no context given, the current thread's context is used; it may still be null
        // outside a JSF request, and in that case the recursion guard is skipped and the default
        // locale applies.
        if (ctx == null)
            {
            ctx = FacesContext.getCurrentInstance ();
            }
        // A null bundle name means the shared FACES_RESOURCES bundle.
        if (bundleName == null)
            {
            bundleName = FACES_RESOURCES;
            }
        // Per-thread stack of context strings used to detect re-entry: resolving the locale can
        // evaluate EL bindings that localize messages again with the same context, which would
        // otherwise recurse without end.
        Stack<String> stack = stackGuard.get();
        String ctxString = ctx != null ? ctx.toString() : null;
        //detect recursion of same ctx on same thread.
        if (ctxString != null && stack.contains(ctxString))
                {
                LogUtils.log (LogUtils.LEVEL_WARN, String.format("Unable to determine context locale, " +
                                                                 "falling back to default locale"));
                useDefaultLocale.set(true);                
                }

        try
            {
            if (ctxString != null)
                {
                    //push current context on stack
                stack.push(ctxString);
                }
            // findBundle and getString both throw MissingResourceException for an unknown bundle
            // or key; it propagates to the caller after the finally block.
            ResourceBundle bundle = findBundle (ctx, bundleName);
            String msg = bundle.getString (key);

            // Formatting happens only when params are given, so a message with literal braces but
            // no params is returned unchanged.
            if (params != null)
                {
                msg = formatMessage (ctx, msg, params);
                }
            if (prependKey)
                {
                // Capacity covers "[", "] " and both strings, e.g. key "k1" and msg "Hi" give
                // "[k1] Hi", 7 characters.
                StringBuffer b = new StringBuffer (key.length () + msg.length () + 3);
                b.append ("[").append (key).append ("] ").append (msg);
                msg = b.toString ();
                }
            return msg;
            }
        finally
            {
            // Popping must mirror the push exactly, even when the bundle or key is missing, or
            // later calls on this pooled thread would see a stale entry and wrongly fall back to
            // the default locale.
            if (ctxString != null)
                {
                //pop current context from stack
                    stack.pop();
                }
            // The fallback flag is cleared on every exit, including the outer call, so it never
            // leaks into the next request served by this thread.
            useDefaultLocale.remove();
            }
        }

    /**
     * Localizes message for the given <code>key</code>, loaded from the
     * resource bundle specified by the fully qualified
     * <code>bundleName</code> provided. <code>MissingResourceException</code>
     * will be caught if <code>catchMis</code> is true
     *
     * @param ctx
     *            The current {@link FacesContext}
     * @param bundleName
     *            The fully qualified class name of a
     *            <code>.properties</code> resource bundle
     * @param key
     *            The key to use for looking up the localized message
     * @param params
     *            The array of parameters to use in formatting the message
     * @param prependKey
     *            true if the key should be prepended to the message
     *
     * @param catchMis
     *            true if <code>MissingResourceException</code> should be
     *            caught
     *
     * @return the message that was found
     */
    public static String localizeMessage (FacesContext ctx,
                                          String bundleName,
                                          String key,
                                          Object[] params,
                                          boolean prependKey,
                                          boolean catchMis)
        {
        String msg = null;
        // With catchMis set, a missing bundle or key yields a diagnostic text instead of an
        // exception; other runtime exceptions still propagate.
        if (catchMis)
            {
            try
                {
                msg = localizeMessage (ctx, bundleName, key, params,
                                       prependKey);
                }
            catch (MissingResourceException ex)
                {
                msg = "Resource not found for key: " + key
                    + ", bundleName=" + bundleName;
                }
            }
        else
            {
            msg = localizeMessage (ctx, bundleName, key,
                                   params, prependKey);
            }
        return msg;
        }

    /**
     * Formats a message, input the specified parameters according to the FacesContext locale preference.
     *
     * @param ctx
     *            The current {@link FacesContext}
     * @param message
     *            The message to format
     * @param params
     *            The array of parameters to use in formatting the message.
     *
     * @return the message formatted using the locale and parameters
     */
    public static String formatMessage (FacesContext ctx,
                                        String message, Object[] params)
        {
        // A null or empty message gives "" rather than null, so callers can concatenate the result
        // without a check.
        if (message == null || message.length () < 1)
            {
            return "";
            }
        // Without params the text is returned as is, without passing through MessageFormat, so
        // quotes and braces in it stay untouched.
        if (params == null || params.length < 1)
            {
            return message;
            }
        if (ctx == null)
            {
            ctx = FacesContext.getCurrentInstance ();
            }
        Locale locale = getResponseLocale (ctx);
        // The pattern is rewritten before MessageFormat parses it, so the user's preferred number,
        // date and time patterns replace the locale defaults.
        message = _applyUserPrefsToMessagePattern (ctx, message, params);
        MessageFormat formatter = new MessageFormat (message, locale);
        Format[] formats = formatter.getFormats ();
        // getFormats returns formats in pattern order, with null for elements that have no format;
        // such elements are skipped, so date formats after them still get the user's time zone.
        for (Format format : formats)
            {
            if (format == null)
                {
                continue;
                }
            // Date and time formats are moved to the user's time zone so rendered times match the
            // user preference and not the server zone.
            if (format instanceof DateFormat)
                {
                ((DateFormat) format).setTimeZone (getResponseIContext (ctx)
                    .getTimeZone ());
                }
            }
        return formatter.format (params);
        }

    /**
     * Rewrites the elements of a message pattern to use the user's preferred
     * number, date and time patterns.
     *
     * @param ctx
     *            The current {@link FacesContext}
     * @param message
     *            The message to format
     * @param params
     *            The array of parameters to use in formatting the message.
     *
     * @return the message pattern formatted using the user's preferences
     */
    protected static String _applyUserPrefsToMessagePattern (
                                                             FacesContext ctx,
                                                             String message,
                                                             Object[] params)
        {
        // Net growth of b over the original message so far; added to every matcher offset, which
        // still refers to the unmodified message.
        int dif = 0;
        StringBuilder b = null;
        iContext i18n = null;
        Matcher elements = RE_FORMATTED_MESSAGE_ELEMENT.matcher (message);
        while (elements.find ())
            {
            // The builder and the iContext are created lazily, so a message without format
            // elements costs no iContext lookup and is returned as is.
            if (b == null)
                {
                b = new StringBuilder (message.length () + 32)
                    .append (message);
                i18n = getResponseIContext (ctx);
                }
            String index = elements.group (1);
            String type = elements.group (2);
            String style = elements.group (3);
            String pattern = null;
            // An untyped element like "{0}" gets a type chosen from the runtime class of its
            // argument: Number gets the user's number pattern and Date gets the date and time
            // patterns. Anything else, or an index outside params, is left unchanged.
            if (type == null)
                {
                // The regex allows only digits in group 1, so parseInt fails only on overflow.
                int i = Integer.parseInt (index);
                if (params == null || i >= params.length)
                    {
                    continue;
                    }
                if (params[i] instanceof Number)
                    {
                    // Index 0 is the slot that getResponseIContext fills from the user's default
                    // number format.
                    String n = i18n.getNumberFormatContext ().getPattern (0);
                    pattern = new StringBuilder (n.length () + 7)
                        .append ("number,").append (n).toString ();
                    }
                else if (params[i] instanceof Date)
                    {
                    // Slot 3 of the date and time patterns is the one that getResponseIContext
                    // overrides with the user's default date and time formats.
                    String d = i18n.getDateFormatContext ().getDatePattern (3);
                    String t = i18n.getDateFormatContext ().getTimePattern (3);
                    // The date/time order string decides whether date or time comes first; in it
                    // "{0}" stands for the time part and any other single digit for the date part.
                    String order = i18n.getDateFormatContext ()
                        .getDateTimeOrder ();
                    StringBuilder dt = new StringBuilder (d.length ()
                        + t.length () + order.length () + 12).append (
                                                                      order);
                    int df = 0;
                    Matcher orderElements = RE_DATE_TIME_ORDER_ELEMENT
                        .matcher (order);
                    while (orderElements.find ())
                        {
                        String s = null;
                        String p = null;
                        String group = orderElements.group ();
                        if ("{0}".equals (group))
                            {
                            s = ",time,";
                            p = t;
                            }
                        else
                            {
                            s = ",date,";
                            p = d;
                            }
                        // The +1 and -1 keep the braces of the order element, so only its digit is
                        // replaced; the inserts run in reverse order so the final text reads
                        // "{index,type,pattern}". For order "{1} {0}", index "2", date pattern "d"
                        // and time pattern "t", the result is "{2,date,d} {2,time,t}".
                        int start = orderElements.start () + df + 1;
                        int end = orderElements.end () + df - 1;
                        // df tracks how far dt has grown past the original order string, so later
                        // matcher offsets, which refer to the unmodified order, still land on the
                        // right characters.
                        df += index.length () + s.length () + p.length ()
                            - (end - start);
                        dt.replace (start, end, p);
                        dt.insert (start, s);
                        dt.insert (start, index);
                        }
                    // dif plays the same role for the whole message: every rewrite shifts the
                    // positions of later elements in b, and the matcher keeps reporting offsets
                    // into the original message.
                    int start = elements.start () + dif;
                    int end = elements.end () + dif;
                    dif += dt.length () - (end - start);
                    b.replace (start, end, dt.toString ());
                    continue;
                    }
                else
                    {
                    continue;
                    }
                }
            else if ("number".equals (type))
                {
                // Style to slot mapping, matching what getResponseIContext fills: integer 4,
                // currency 1, percent 2, otherwise 0.
                if ("integer".equals (style))
                    {
                    pattern = i18n.getNumberFormatContext ().getPattern (4);
                    }
                else if ("currency".equals (style))
                    {
                    pattern = i18n.getNumberFormatContext ().getPattern (1);
                    }
                else if ("percent".equals (style))
                    {
                    pattern = i18n.getNumberFormatContext ().getPattern (2);
                    }
                else
                    {
                    pattern = i18n.getNumberFormatContext ().getPattern (0);
                    }
                }
            else if ("date".equals (type))
                {
                // Date and time styles map full 0, long 1, medium 2, otherwise (short or none) 3,
                // the user-preference slot.
                if ("full".equals (style))
                    {
                    pattern = i18n.getDateFormatContext ().getDatePattern (0);
                    }
                else if ("long".equals (style))
                    {
                    pattern = i18n.getDateFormatContext ().getDatePattern (1);
                    }
                else if ("medium".equals (style))
                    {
                    pattern = i18n.getDateFormatContext ().getDatePattern (2);
                    }
                else
                    {
                    pattern = i18n.getDateFormatContext ().getDatePattern (3);
                    }
                }
            else if ("time".equals (type))
                {
                if ("full".equals (style))
                    {
                    pattern = i18n.getDateFormatContext ().getTimePattern (0);
                    }
                else if ("long".equals (style))
                    {
                    pattern = i18n.getDateFormatContext ().getTimePattern (1);
                    }
                else if ("medium".equals (style))
                    {
                    pattern = i18n.getDateFormatContext ().getTimePattern (2);
                    }
                else
                    {
                    pattern = i18n.getDateFormatContext ().getTimePattern (3);
                    }
                }
            else
                {
                continue;
                }
            // For an untyped element the rewrite starts after the index; for a typed one it starts
            // after the type, so any style word already present is replaced by the user's pattern.
            int start = (type != null ? elements.end (2) : elements.end (1))
                + dif;
            int end = elements.end () + dif - 1;
            // The extra 1 accounts for the comma inserted before the pattern on the next line.
            dif += pattern.length () + 1 - (end - start);
            b.replace (start, end, pattern);
            b.insert (start, ",");
            }
        return (b != null ? b.toString () : message);
        }

    /**
     * Returns the locale to use for the response.
     *
     * @param ctx
     *            The current {@link FacesContext}
     *
     * @return The {@link Locale} associated with the response
     */
    public static Locale getResponseLocale (FacesContext ctx)
        {
        // A null context or the recursion flag both yield the JVM default locale, without touching
        // the view or the EL.
        if((ctx == null) || // Be sure that we have an FacesContext
            (useDefaultLocale.get() == true) //we are excessively recursing on same thread. Fall back to Default Locale! 
           ) 
            {
            //fall back to default locale
            return Locale.getDefault();
            }
        else
            {
            // The view root's locale takes precedence; before a view exists, the view handler
            // calculates the locale from the request.
            UIViewRoot view = ctx.getViewRoot ();
            if (view != null)
                {
                return view.getLocale ();
                }
            else if ((ctx.getApplication () != null)
                && (ctx.getApplication ().getViewHandler () != null))
                {
                return ctx.getApplication ().getViewHandler ()
                    .calculateLocale (ctx);
                }
            return Locale.getDefault ();
            }
        }

    /**
     * Returns the response {@link iContext} associated with the current
     * request. The context may be stored and retrieved from the request
     * attributes. On first access, an iContext is created if no context is
     * already available.
     */
    public static iContext getResponseIContext (FacesContext ctx)
        {
        // Without a context a fresh default iContext is returned and nothing is cached.
        if (ctx == null)
            {
            return new iContext ();
            }
        // The iContext is cached per request under ICONTEXT_KEY, so user preferences are resolved
        // at most once per request.
        iContext i18n = (iContext) ctx.getExternalContext ().getRequestMap ().get (
                                                                                   ICONTEXT_KEY);
        if (i18n != null)
            {
            return i18n;
            }
        // The portal context factory is looked up by reflection so this code still runs where that
        // class is absent; any failure there falls through to building an iContext from EL user
        // attributes.
        try
            {
            Class<?> portalContextFactoryClass = Class
                .forName ("com.talrero.portal.bizPolicy.impl.ContextFactory");
            Method acquireContextMethod = portalContextFactoryClass
                .getMethod ("acquireContext", boolean.class);
            Object portalContext = acquireContextMethod
                .invoke (portalContextFactoryClass, false);
            if (portalContext != null)
                {
                Method getiContextMethod = portalContext.getClass ()
                    .getMethod ("getiContext", (Class[]) null);
                i18n = (iContext) getiContextMethod.invoke (
                                                            portalContext,
                                                            (Object[]) null);
                ctx.getExternalContext ().getRequestMap ().put (
                                                                ICONTEXT_KEY,
                                                                i18n);
                return i18n;
                }
            }
        catch (Exception ex)
            {
            // ignore
            }
        // The server's default time zone applies unless the user attribute names a different one.
        Locale locale = getResponseLocale (ctx);
        i18n = new iContext (locale);
        i18n.setTimeZone (TimeZone.getDefault ().getID ());
        // Each user attribute overrides its slot only when it is non-empty; any failure is logged
        // at debug level and leaves the values set so far in place.
        if (ctx.getApplication () != null)
            {
            // Set up user preferences for locale-sensitive formatting
            try
                {
                ELContext elContext = ctx.getELContext ();
                ExpressionFactory expressionFactory = ctx
                    .getApplication ().getExpressionFactory ();
                // Select time zone: timeZoneBinding
                ValueExpression timeZoneBinding = expressionFactory
                    .createValueExpression (
                                            elContext,
                                            DEFAULT_TIME_ZONE_EXPRESSION,
                                            Object.class);
                // Warnings are suppressed because these user attributes are often undefined and
                // that is expected.
                if (timeZoneBinding instanceof CAFValueExpression)
                    {
                    ((CAFValueExpression) timeZoneBinding)
                        .setShouldSuppressWarning (true);
                    }
                String timeZone = ConvertUtils.toString (
                                                         timeZoneBinding
                                                             .getValue (ctx
                                                                 .getELContext ()));
                if (!ConvertUtils.isEmpty (timeZone))
                    {
                    i18n.setTimeZone (timeZone);
                    }
                // locale-specific date format: dateFormatBinding
                ValueExpression dateFormatBinding = expressionFactory
                    .createValueExpression (
                                            elContext,
                                            DEFAULT_DATE_FORMAT_EXPRESSION,
                                            Object.class);
                if (dateFormatBinding instanceof CAFValueExpression)
                    {
                ((CAFValueExpression) dateFormatBinding)
                        .setShouldSuppressWarning (true);
                    }
                String dateFormat = ConvertUtils.toString (dateFormatBinding
                    .getValue (ctx.getELContext ()));
                if (!ConvertUtils.isEmpty (dateFormat))
                    {
                    i18n.getDateFormatContext ().setDatePattern (
                                                                 3,
                                                                 dateFormat);
                    }
                // locale-specific time format: timeFormatBinding
                ValueExpression timeFormatBinding = expressionFactory
                    .createValueExpression (
                                            elContext,
                                            DEFAULT_TIME_FORMAT_EXPRESSION,
                                            Object.class);
                if (timeFormatBinding instanceof CAFValueExpression)
                    {
                ((CAFValueExpression) timeFormatBinding)
                        .setShouldSuppressWarning (true);
                    }
                String timeFormat = ConvertUtils.toString (timeFormatBinding
                    .getValue (ctx.getELContext ()));
                if (!ConvertUtils.isEmpty (timeFormat))
                    {
                    i18n.getDateFormatContext ().setTimePattern (
                                                                 3,
                                                                 timeFormat);
                    }
                // locale-specific number format: numberFormatBinding
                ValueExpression numberFormatBinding = expressionFactory
                    .createValueExpression (
                                            elContext,
                                            DEFAULT_NUMBER_FORMAT_EXPRESSION,
                                            Object.class);
                if (numberFormatBinding instanceof CAFValueExpression)
                    {
                ((CAFValueExpression) numberFormatBinding)
                        .setShouldSuppressWarning (true);
                    }
                String numberFormat = ConvertUtils
                    .toString (numberFormatBinding.getValue (ctx
                        .getELContext ()));
                if (!ConvertUtils.isEmpty (numberFormat))
                    {
                    i18n.getNumberFormatContext ().setPattern (
                                                               0,
                                                               numberFormat);
                    }
                // locale-specific currency format:
                // currencyFormatBinding
                ValueExpression currencyFormatBinding = expressionFactory
                    .createValueExpression (
                                            elContext,
                                            DEFAULT_CURRENCY_FORMAT_EXPRESSION,
                                            Object.class);
                if (currencyFormatBinding instanceof CAFValueExpression)
                    {
                ((CAFValueExpression) currencyFormatBinding)
                        .setShouldSuppressWarning (true);
                    }

                String currencyFormat = ConvertUtils
                    .toString (currencyFormatBinding.getValue (ctx
                        .getELContext ()));
                if (!ConvertUtils.isEmpty (currencyFormat))
                    {
                    i18n.getNumberFormatContext ().setPattern (
                                                               1,
                                                               currencyFormat);
                    }
                }
            catch (Exception e)
                {
                LogUtils.log (LogUtils.LEVEL_DEBUG, e.getMessage (),
                                e);
                }
            }
        // The result is cached even when some preferences failed to resolve, so the failure is not
        // retried within the same request.
        ctx.getExternalContext ().getRequestMap ().put (ICONTEXT_KEY, i18n);
        return i18n;
        }

    /**
     * Search and return the required resource bundle using the current
     * thread's context class loader.
     *
     * @param ctx
     *            The {@link FacesContext} is used for determining locale
     * @param name
     *            The resource bundle name
     *
     * @throws MissingResourceException
     *             if the bundle is not found
     *
     * @return the {@link ResourceBundle} loaded with the current locale
     */
    public static ResourceBundle findBundle (FacesContext ctx, String name)
        throws MissingResourceException
        {
        Locale locale = getResponseLocale (ctx);

        // Bundles load through the thread context class loader so that application bundles are
        // found, not only those visible to this library.
        return wmResourceBundleLoader.getBundle (name, locale, Thread.currentThread ().getContextClassLoader ());
        }

    /**
     * Get the absolute relative resource as an {@link InputStream}.
     *
     * @param relPath
     *            The relative resource path to find
     * @return the {@link InputStream} of that resource
     */
    public static InputStream getResourceInputStream (String relPath)
        {
        // Throws NullPointerException when called outside a JSF request, because there is no
        // current FacesContext then.
        return FacesContext.getCurrentInstance ().getExternalContext ()
            .getResourceAsStream (relPath);
        }

    /**
     * Add a description message and set the severity.
     *
     * @param severity
     *            The {@link FacesMessage.Severity} of the message, CONFIRM,
     *            INFO, WARN and ERROR
     * @param message
     *            The description of the message
     * @param details
     *            The additional information
     */
    public static void error (FacesMessage.Severity severity, String message,
                              String details)
        {
        LogUtils.log (message);
        if (details != null)
            {
            LogUtils.log (details);
            }
        FacesContext facesContext = getFacesContext ();
        if (facesContext != null)
            {
            // Details reach the faces message only when the JVM runs with -Ddebug=true; they are
            // always logged.
            String debugValue = System.getProperty ("debug");
            if (StringTools.isEmpty (debugValue)
                || !debugValue.equalsIgnoreCase ("true"))
                {
                // Startup with debug=true to show details in faces messages
                details = null;
                }
            FacesMessage facesMessage = new FacesMessage (severity, message,
                                                          details);
            facesContext.addMessage (null, facesMessage);
            }
        }

    /**
     * Add an ERROR message with the text description of the message and
     * additional details
     *
     * @param message
     *            The description of the message
     * @param details
     *            The additional information
     *
     * @see FacesMessage.SEVERITY_ERROR
     */
    public static void error (String message, String details)
        {
        error (FacesMessage.SEVERITY_ERROR, message, details);
        }

    /**
     * Add an ERROR message with the text description of the message
     *
     * @param message
     *            The description of the message
     *
     * @see FacesMessage.SEVERITY_ERROR
     */
    public static void error (String message)
        {
        error (FacesMessage.SEVERITY_ERROR, message, null);
        }

    /**
     * Add an ERROR message with the text description of the
     * {@link Throwable}. If no such description is found, use its
     * {@link Class} name as the description.
     *
     * @param throwable
     *            The {@link Throwable} input
     * @see Throwable#getLocalizedMessage()
     * @see getClass()
     * @see getName()
     */
    public static void error (Throwable throwable)
        {
        // The root cause's message is shown, since wrapper exceptions usually carry a less useful
        // text.
        throwable = LogUtils.getRootCause (throwable);
        String message = (throwable.getLocalizedMessage () != null) ? throwable
            .getLocalizedMessage () : throwable.getClass ().getName ();
        error (message, LogUtils.getStackTrace (throwable));
        }

    /**
     * Add an ERROR message with the text description of the
     * {@link Throwable}. If no such description is found, use its
     * {@link Class} name as the description.
     *
     * @param message
     *            The description of the ERROR message
     * @param throwable
     *            The {@link Throwable} input
     * @see Throwable#getLocalizedMessage()
     * @see getClass()
     * @see getName()
     */
    public static void error (String message, Throwable throwable)
        {
        throwable = LogUtils.getRootCause (throwable);
        error (message, LogUtils.getStackTrace (throwable));
        }

    /**
     * Return the current {@link FacesContext}
     *
     * @return the current {@link FacesContext}
     */
    public static FacesContext getFacesContext ()
        {
        FacesContext context = FacesContext.getCurrentInstance ();
        return context;
        }

    /**
     * Gets an application version stamp for use in resource renderers. This
     * value, if supplied, will be appended to resource render URLs to try to
     * ensure that we don't end up with stale cached resources when the server
     * is modified.
     *
     * @param context
     *            The {@link FacesContext}
     *
     * @return a string with the application version stamp
     */
    public static String getAppVersion (FacesContext context)
        {
        // The result is computed once per application and cached in the application map; a null
        // version is stored too, so that case is looked up again on every call.
        String version = (String) context.getExternalContext ()
            .getApplicationMap ().get (ATTR_APP_VERSION);
        if (version == null)
            {
            Reader manifest = null;
            try
                {
                URLConnection conn = context.getExternalContext ()
                    .getResource ("/META-INF/MANIFEST.MF").openConnection ();
                manifest = new InputStreamReader (conn.getInputStream (),
                                                  "UTF-8");
                StringBuffer b = new StringBuffer (1024);
                char[] buf = new char[1024];
                int len = manifest.read (buf);
                while (len != -1)
                    {
                    b.append (buf, 0, len);
                    len = manifest.read (buf);
                    }
                String s = b.toString ();
                // Always use unique Build Timestamp if available.
                // Otherwise, use Implementation-Version if available.
                Matcher buildTimestamp = RE_BUILD_TIMESTAMP.matcher (s);
                // Preference order: Build-Timestamp, then Implementation-Version, then the
                // manifest's Last-Modified date, then the portal.build system property.
                if (buildTimestamp.find ())
                    {
                    version = buildTimestamp.group (1);
                    }
                else
                    {
                    Matcher buildVersion = RE_BUILD_VERSION.matcher (s);
                    if (buildVersion.find ())
                        {
                        version = buildVersion.group (1);
                        }
                    else
                        {
                        // Fall back to the Last-Modified date of the manifest
                        long lastModified = conn.getHeaderFieldDate (
                                                                     "Last-Modified",
                                                                     0);
                        // getHeaderFieldDate returns the default 0 when the header is missing or
                        // unparseable, so 0 means no date.
                        if (lastModified > 0)
                            {
                            // Format the date with given unique format
                            version = ((DateFormat) LAST_MODIFIED_VERSION_FORMAT
                                .clone ()).format (new Date (lastModified));
                            }
                        }
                    }
                }
            catch (IOException e)
                {
                LogUtils.log (e);
                }
            finally
                {
                if (manifest != null)
                    {
                    try
                        {
                        manifest.close ();
                        }
                    catch (IOException e)
                        {
                        LogUtils.log (e);
                        }
                    }
                }
            if (version == null)
                {
                version = System.getProperty ("portal.build");
                }
            context.getExternalContext ().getApplicationMap ().put (ATTR_APP_VERSION,
                                                                    version);
            }
        return version;
        }

    /**
     * Initializes the {@link ResponseWriter} given the {@link FacesContext}, so
     * that {@link ResponseWriter} will be used by JSF.
     *
     * @param context
     *            The {@link FacesContext}
     *
     * @throws IOException
     */
    public static void initializeResponseWriter (FacesContext context)
        throws IOException
        {
        ResponseWriter responseWriter = context.getResponseWriter ();
        // An existing response writer is kept, so repeated calls are harmless.
        if (responseWriter == null)
            {
            HttpServletResponse response = (HttpServletResponse) context
                .getExternalContext ().getResponse ();
            HttpServletRequest request = (HttpServletRequest) context
                .getExternalContext ().getRequest ();
            // Use response content-type to create the response writer.
            String content = response.getContentType ();
            // The request encoding, or UTF-8 when none is set, becomes the response encoding
            // before the writer is obtained; set later, it would not apply to that writer.
            String charset = request.getCharacterEncoding ();
            if (StringTools.isEmpty (charset))
                {
                charset = "UTF-8";
                }
            response.setCharacterEncoding (charset);

            // Without a response content type, the mimeType of the "presentationData" request
            // attribute is used, or text/html when that attribute is absent.
            if (ConvertUtils.isEmpty (content))
                {
                Map<?, ?> pdo = (Map<?, ?>) request
                    .getAttribute ("presentationData");
                content = (pdo != null) ? (String) pdo.get ("mimeType")
                    : "text/html";
                }

            responseWriter = context
                .getRenderKit ().createResponseWriter (response.getWriter (),
                                                       content, charset);

            // Pretty printing wraps the writer only when the context init parameter is true.
            if (ConvertUtils
                .isTrue (context
                    .getExternalContext ()
                    .getInitParameter (
                                       "com.talrero.caf.faces.context.PRETTY_PRINT")))
                {
                responseWriter = new PrettyPrintingResponseWriter (
                                                                   responseWriter);
                }
            context.setResponseWriter (responseWriter);
            }
        }

    /**
     * Checks whether the provided {@link FacesContext} has a
     * {@link UIViewRoot} in its view root that matches the CAFView filter
     * patterns Cache checks.
     *
     * @param ctx
     *            The {@link FacesContext}
     * @return true if the viewRoot of the provided {@link FacesContext} is a
     *         CAFView
     */
    public static boolean isCafView (FacesContext ctx)
        {
        UIViewRoot viewRoot = ctx.getViewRoot ();
        if (viewRoot == null)
            {
            return false;
            }
        String viewId = viewRoot.getViewId ();
        return isCafView (ctx, viewId);
        }

    /**
     * Checks whether the provided {@link FacesContext} views of the provided
     * <code>viewId</code> matches the CAFView filter patterns Cache checks.
     *
     * @param ctx
     *            The {@link FacesContext}
     * @param viewId
     *            The view id
     * @return true if the <code>viewId</code> of the provided
     *         {@link FacesContext} is a CAFView
     */
    public static boolean isCafView (FacesContext ctx, String viewId)
        {
        // Matches the view id against the CAF view filter patterns; isCafView(ctx) returns false
        // when there is no view root yet.
        return CafViewDeclarationLanguageFactory.matchesFilter (ctx, viewId);
        }

    /**
     * Get the {@link javax.servlet.ServletContext} based on the
     * <code>webAppName</code> provided.
     *
     * @param webAppName
     *            The webapp name currently support contextPath
     * @throws Exception
     * @return the ServletContext for the named webapp
     * @deprecated Should be replaced with a "getServletContext" that is aug functional for modules; context reference
     *             based on Class and accepting module or className instead of contextPath
     */
    @Deprecated
    public static ServletContext getServletContext (String webAppName)
        throws Exception
        {
        // Looks up the bundle "com.talrero.caf.server" among the active bundles and calls its
        // static getServletContext; returns null when that bundle is not active.
        Bundle bundle = FrameworkUtil.getBundle (ContextUtils.class);
        Bundle[] bundles = bundle.getBundleContext ().getBundles ();
        for (Bundle b : bundles)
            {
            if ((b.getState () == Bundle.ACTIVE)
                && ("com.talrero.caf.server".equals (b.getSymbolicName ())))
                {
                Class<?> clazz = b
                    .loadClass ("com.talrero.rtl.util.RuntimeUtilOsgi");
                Method method = clazz.getDeclaredMethod ("getServletContext",
                                                         String.class);
                return (ServletContext) method.invoke (clazz, webAppName);
                }
            }
        return null;
        }

    /**
     * Returns the ClassLoader for the given {@link ServletContext}. If the
     * {@link SecurityManager} is not null, it uses doPrivileges to obtain the
     * ClassLoader.
     *
     * @param servletContext
     * @return
     */
    public static ClassLoader getWebAppClassLoader (
                                                    final ServletContext servletContext)
        {
        // The privileged block lets getClassLoader succeed under a security manager even when
        // calling code lacks that permission.
        ClassLoader contextClassLoader = AccessController
            .doPrivileged (new PrivilegedAction<ClassLoader> ()
                {
                    public ClassLoader run ()
                        {
                        return servletContext.getClassLoader ();
                        }
                });
        return contextClassLoader;
        }

    /**
     * Clear thread-dependent FacesContext details before restarting.
     *
     * @return {@link FacesContext} details.
     */
    public static FacesContextDetails clearFacesContextDetails ()
        {
        // In library mode no thread state is cleared and null is returned;
        // restoreFacesContextDetails returns early in that mode as well.
        if (ServerCommon.isLibraryMode ())
            {
            return null;
            }
        FacesContext facesContext = FacesContext.getCurrentInstance ();
        // If is instanceof InitFacesContext, release current instance
        // and re-initialize facesContext
        if (facesContext instanceof InitFacesContext)
            {
            ((InitFacesContext) facesContext).releaseCurrentInstance ();
            facesContext = FacesContext.getCurrentInstance ();
            }
        // Set current instance to null
        ContextUtils.setCurrentFacesContext (null);
        // Clear the default FacesContext
        FacesContext defaultFacesContext = FacesContextImpl
            .getDefaultFacesContext ();
        // The prior default context was read above, before this thread-local is cleared, so it can
        // be restored later.
        clearThreadLocalFieldValue (FacesContextImpl.class.getName (),
                                    "DEFAULT_FACES_CONTEXT");

        // Clear initialization FacesContext
        Map threadInitContextMap = ContextUtils.getThreadInitContextMap ();
        FacesContext threadInitContext = (FacesContext) threadInitContextMap
            .remove (Thread.currentThread ());

        ServletContext initContextServletContext = null;
        // The servlet context map is keyed by the init context, so it can only be cleared when an
        // init context existed.
        if (threadInitContext != null)
            {
            // Clear initialization servlet context
            Map initContextServletContextMap = ContextUtils
                .getInitContextServletContextMap ();
            initContextServletContext = (ServletContext) initContextServletContextMap
                .remove (threadInitContext);
            }
        // Clear application associate
        ApplicationAssociate appAssociate = ApplicationAssociate
            .getCurrentInstance ();
        ApplicationAssociate.setCurrentInstance (null);

        // Each state writer thread-local is captured and removed. Classes absent from the running
        // JSF implementation are only logged and give null.
        Object writeBehindStateWriter1 = ContextUtils
            .clearThreadLocalFieldValue (
                                         "com.sun.faces.application.view.WriteBehindStateWriter",
                                         "CUR_WRITER");
        Object writeBehindStateWriter2 = ContextUtils
            .clearThreadLocalFieldValue (
                                         "com.sun.faces.application.ViewHandlerImpl$WriteBehindStateWriter",
                                         "CUR_WRITER");
        Object writeBehindStateWriter3 = ContextUtils
            .clearThreadLocalFieldValue (
                                         "com.sun.faces.facelets.StateWriter",
                                         "CURRENT_WRITER");
        Object verifier = ContextUtils.clearThreadLocalFieldValue (
                                                                   "com.sun.faces.config.Verifier",
                                                                   "VERIFIER");
        // Every value captured here has a matching restore step in restoreFacesContextDetails; add
        // and remove them in pairs.
        FacesContextDetails details = new FacesContextDetails (
                                                               facesContext,
                                                               defaultFacesContext,
                                                               threadInitContext,
                                                               initContextServletContext,
                                                               appAssociate,
                                                               writeBehindStateWriter1,
                                                               writeBehindStateWriter2,
                                                               writeBehindStateWriter3,
                                                               verifier);
        return details;
        }

    /**
     * Restore the cleared {@link FacesContext} details after restarting.
     *
     * @param details
     *            {@link FacesContext} details.
     */
    public static void restoreFacesContextDetails (FacesContextDetails details)
        {
        // details must come from clearFacesContextDetails on the same thread, since each value is
        // written back to this thread's thread-locals.
        if (ServerCommon.isLibraryMode ())
            {
            return;
            }
        // Set current instance.
        ContextUtils.setCurrentFacesContext (details.facesContext);

        // Resore the default FacesContext
        ContextUtils.setThreadLocalFieldValue (
                                               FacesContextImpl.class.getName (),
                                               "DEFAULT_FACES_CONTEXT",
                                               details.defaultFacesContext);

        Map threadInitContextMap = ContextUtils.getThreadInitContextMap ();
        // A null init context is restored as absence: the entry is removed, not put, because
        // ConcurrentHashMap rejects null values.
        if (details.threadInitContext == null)
            {
            threadInitContextMap.remove (Thread.currentThread ());
            }
        else
            {
            threadInitContextMap.put (Thread.currentThread (),
                                      details.threadInitContext);
            Map initContextServletContextMap = ContextUtils
                .getInitContextServletContextMap ();
            // initContextServletContext may be null here when the original map had no entry, and
            // ConcurrentHashMap rejects a null value, so it is put only when present.
            if (details.initContextServletContext != null)
                {
                initContextServletContextMap.put (details.threadInitContext,
                                                  details.initContextServletContext);
                }
            }
        // Restore application associate.
        ApplicationAssociate.setCurrentInstance (details.applicationAssociate);

        ContextUtils
            .setThreadLocalFieldValue (
                                       "com.sun.faces.application.view.WriteBehindStateWriter",
                                       "CUR_WRITER",
                                       details.getWriteBehindStateWriter1 ());
        ContextUtils
            .setThreadLocalFieldValue (
                                       "com.sun.faces.application.ViewHandlerImpl$WriteBehindStateWriter",
                                       "CUR_WRITER",
                                       details.getWriteBehindStateWriter2 ());
        ContextUtils
            .setThreadLocalFieldValue (
                                       "com.sun.faces.facelets.StateWriter",
                                       "CURRENT_WRITER",
                                       details.getWriteBehindStateWriter3 ());
        ContextUtils.setThreadLocalFieldValue (
                                               "com.sun.faces.config.Verifier",
                                               "VERIFIER",
                                               details.getVerifier ());
        }

    /**
     * Writes a static ThreadLocal field of a JSF implementation class, resolved by reflection. A
     * missing class or field is logged as a warning and ignored, so the call works across JSF
     * versions.
     */
    private static void setThreadLocalFieldValue (String className,
                                                  String fieldName,
                                                  Object value)
        {
        try
            {
            String key = className + "#" + fieldName;
            // Fields are cached softly so the lookup is repeated only after the collector clears
            // them. The plain HashMap is not synchronized, so concurrent callers may resolve the
            // same field twice.
            SoftReference<Field> softReference = cachedFacesFields.get (key);
            Field field = (softReference == null) ? null : softReference
                .get ();
            if (field == null)
                {
                // Classes load through the JSF API's class loader, where the implementation
                // classes are visible.
                Class<?> clazz = FacesContext.class.getClassLoader ()
                    .loadClass (className);
                field = clazz.getDeclaredField (fieldName);
                field.setAccessible (true);
                cachedFacesFields.put (key,
                                       new SoftReference<Field> (field));
                }
            @SuppressWarnings ("unchecked")
            ThreadLocal obj = (ThreadLocal) field.get (null);
            obj.set (value);
            }
        catch (ClassNotFoundException e)
            {
            if (LogUtils.isLogLevelEnabled (LogUtils.LEVEL_WARN))
                {
                LogUtils
                    .log (LogUtils.LEVEL_WARN,
                            String.format ("Unable to find %s class",
                                           className), e);
                }
            }
        catch (NoSuchFieldException e)
            {
            if (LogUtils.isLogLevelEnabled (LogUtils.LEVEL_WARN))
                {
                LogUtils
                    .log (LogUtils.LEVEL_WARN,
                            String.format ("Unable to find private field named '%s' in %s.",
                                           fieldName, className));
                }
            }
        catch (Exception e)
            {

            if (LogUtils.isLogLevelEnabled (LogUtils.LEVEL_ERROR))
                {
                LogUtils.log (LogUtils.LEVEL_ERROR, e.toString (), e);
                }
            }
        }

    /**
     * Reads and removes the thread's value of a static ThreadLocal field and returns the old
     * value, or null on any failure, so it can be handed back to setThreadLocalFieldValue later.
     */
    private static Object clearThreadLocalFieldValue (String className,
                                                      String fieldName)
        {
        Object value = null;
        try
            {
            String key = className + "#" + fieldName;
            SoftReference<Field> softReference = cachedFacesFields.get (key);
            Field field = (softReference == null) ? null : softReference
                .get ();
            if (field == null)
                {
                Class<?> clazz = FacesContext.class.getClassLoader ()
                    .loadClass (className);
                field = clazz.getDeclaredField (fieldName);
                field.setAccessible (true);
                cachedFacesFields.put (key,
                                       new SoftReference<Field> (field));
                }
            @SuppressWarnings ("unchecked")
            ThreadLocal<?> obj = (ThreadLocal<?>) field.get (null);
            value = obj.get ();
            obj.remove ();
            }
        catch (ClassNotFoundException e)
            {
            if (LogUtils.isLogLevelEnabled (LogUtils.LEVEL_WARN))
                {
                LogUtils.log (LogUtils.LEVEL_WARN,
                                "Unable to WriteBehindStateWriter class", e);
                }
            }
        catch (NoSuchFieldException e)
            {
            if (LogUtils.isLogLevelEnabled (LogUtils.LEVEL_WARN))
                {
                LogUtils
                    .log (LogUtils.LEVEL_WARN,
                            String.format ("Unable to find private field named '%s' in %s.",
                                           fieldName, className));
                }
            }
        catch (Exception e)
            {

            if (LogUtils.isLogLevelEnabled (LogUtils.LEVEL_ERROR))
                {
                LogUtils.log (LogUtils.LEVEL_ERROR, e.toString (), e);
                }
            }
        return value;
        }
    private static SoftReference<Method> setCurrentInstanceMethod = null;
    private static Map<String, SoftReference<Field>> cachedFacesFields = new HashMap<String, SoftReference<Field>> ();

    /**
     * Sets the current {@link FacesContext} easily.
     *
     * @param facesContext
     *            The {@link FacesContext} to set
     */
    public static void setCurrentFacesContext (FacesContext facesContext)
        {
        // The setCurrentInstance method is found by name on FacesContext and made accessible
        // because it is not public API.
        Method scim = (setCurrentInstanceMethod == null) ? null
            : setCurrentInstanceMethod.get ();
        if (scim == null)
            {
            Method[] declaredMethods = FacesContext.class.getDeclaredMethods ();
            for (int i = 0; i < declaredMethods.length; i++)
                {
                Method m = declaredMethods[i];
                if (m.getName ().equals ("setCurrentInstance"))
                    {
                    scim = m;
                    scim.setAccessible (true);
                    setCurrentInstanceMethod = new SoftReference<Method> (
                                                                          scim);
                    break;
                    }
                }
            }
        try
            {
            // Throws NullPointerException if no setCurrentInstance method was found, since the
            // invocation sits outside the null check.
            scim.invoke (null, facesContext);
            }
        catch (Exception e)
            {
            LogUtils.log (LogUtils.LEVEL_ERROR,
                            "Failed to set current FacesContext", e);
            }
        }

    /**
     * Returns the static per-thread init-context map of FacesContext, or null when the field is
     * missing; callers above use the result without a null check.
     */
    @SuppressWarnings ("unchecked")
    static Map getThreadInitContextMap ()
        {
        ConcurrentHashMap threadInitContext = null;
        try
            {
            String key = "FacesContext#threadInitContext";
            SoftReference<Field> softReference = cachedFacesFields.get (key);
            Field threadMap = (softReference == null) ? null : softReference
                .get ();
            if (threadMap == null)
                {
                threadMap = FacesContext.class
                    .getDeclaredField ("threadInitContext");
                threadMap.setAccessible (true);
                cachedFacesFields.put (key,
                                       new SoftReference<Field> (threadMap));
                }
            threadInitContext = (ConcurrentHashMap) threadMap.get (null);
            }
        catch (Exception e)
            {
            if (LogUtils.isLogLevelEnabled (LogUtils.LEVEL_DEBUG))
                {
                LogUtils
                    .log (LogUtils.LEVEL_DEBUG,
                            "Unable to get (thread, init context) map", e);
                }
            }
        return threadInitContext;
        }

    /**
     * Returns the static map from init context to servlet context of FacesContext, or null when
     * the field cannot be read.
     */
    @SuppressWarnings ("unchecked")
    static Map getInitContextServletContextMap ()
        {
        ConcurrentHashMap initContextServletContext = null;
        try
            {
            String key = "FacesContext#initContextServletContext";
            SoftReference<Field> softReference = cachedFacesFields.get (key);
            Field initContextMap = (softReference == null) ? null
                : softReference.get ();
            if (initContextMap == null)
                {
                initContextMap = FacesContext.class
                    .getDeclaredField ("initContextServletContext");
                initContextMap.setAccessible (true);
                cachedFacesFields.put (key,
                                       new SoftReference<Field> (initContextMap));
                }
            initContextServletContext = (ConcurrentHashMap) initContextMap
                .get (null);
            }
        catch (Exception e)
            {
            if (LogUtils.isLogLevelEnabled (LogUtils.LEVEL_DEBUG))
                {
                LogUtils
                    .log (LogUtils.LEVEL_DEBUG,
                            "Unable to get (init context, servlet context) map",
                            e);
                }
            }
        return initContextServletContext;
        }

    /**
     * FacesContext details.
     */
    public static class FacesContextDetails
        {
        private FacesContext facesContext;
        private FacesContext defaultFacesContext;
        private FacesContext threadInitContext;
        private ServletContext initContextServletContext;
        private ApplicationAssociate applicationAssociate;
        private Object writeBehindStateWriter1;
        private Object writeBehindStateWriter2;
        private Object writeBehindStateWriter3;
        private Object verifier;

        public FacesContextDetails (FacesContext facesContext,
                                    FacesContext defaultFacesContext,
                                    FacesContext threadInitContext,
                                    ServletContext initContextServletContext,
                                    ApplicationAssociate applicationAssociate,
                                    Object writeBehindStateWriter1,
                                    Object writeBehindStateWriter2,
                                    Object writeBehindStateWriter3,
                                    Object verifier)
            {
            this.facesContext = facesContext;
            this.defaultFacesContext = defaultFacesContext;
            this.threadInitContext = threadInitContext;
            this.initContextServletContext = initContextServletContext;
            this.applicationAssociate = applicationAssociate;
            this.writeBehindStateWriter1 = writeBehindStateWriter1;
            this.writeBehindStateWriter2 = writeBehindStateWriter2;
            this.writeBehindStateWriter3 = writeBehindStateWriter3;
            this.verifier = verifier;
            }

        public FacesContext getFacesContext ()
            {
            return facesContext;
            }

        public FacesContext getDefaultFacesContext ()
            {
            return defaultFacesContext;
            }

        public FacesContext getThreadInitContext ()
            {
            return threadInitContext;
            }

        public ServletContext getInitContextServletContext ()
            {
            return initContextServletContext;
            }

        public ApplicationAssociate getApplicationAssociate ()
            {
            return applicationAssociate;
            }

        public Object getWriteBehindStateWriter1 ()
            {
            return writeBehindStateWriter1;
            }

        public Object getWriteBehindStateWriter2 ()
            {
            return writeBehindStateWriter2;
            }

        public Object getWriteBehindStateWriter3 ()
            {
            return writeBehindStateWriter3;
            }

        public Object getVerifier ()
            {
            return verifier;
            }
        }

    }
