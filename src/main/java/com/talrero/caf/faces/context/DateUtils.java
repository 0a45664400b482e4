package com.talrero.caf.faces.context;

import com.zallador.g11n.util.DateFormatContext;
import com.zallador.g11n.util.iContext;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.component.input.DateInput;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * DateUtils operates on the specific client device context to provide appropriate {@link java.util.Calendar Calendar} and {@link java.text.DateFormat DateFormat} instances, according to the users'
 * preferences.
 *
 */
public class DateUtils
{

    /**
     * The EL expression to get the default date format. This is the standard,
     * system titled, Gregorian date format.
     * 
     * @see #getUserDateFormat(FacesContext) 
     */
    public static final String DEFAULT_DATE_FORMAT_EXPRESSION = "#{portletUserAttributes['user.default.date.format']}";

    /**
     * The EL expression to get the default time format. This is the standard,
     * system titled, time format.
     * 
     * @see #getUserTimeFormat(FacesContext) 
     */
    public static final String DEFAULT_TIME_FORMAT_EXPRESSION = "#{portletUserAttributes['user.default.time.format']}";

    /**
     * The EL expression to get the default time zone. This is the standard
     * Java time zone ID. This string can be used to create {@link java.util.TimeZone TimeZone} instances with {@link java.util.TimeZone#getTimeZone(String)}.
     *
     * @see #getUserTimeZone(FacesContext) 
     */
    public static final String DEFAULT_TIME_ZONE_EXPRESSION = "#{portletUserAttributes['user.default.time_zone']}";

    /** 
     * Indicates if we are running under MWS or not.
     * Cached by getUserLocale()
     */
    private static Boolean isInMwsRuntime = null;


    /**
     * The MwS language pack manager and its getLanguagePack(Locale, String) method,
     * looked up via reflection so that MwS classes are not needed at compile time.
     */
    private static Object languagePackManager = null;
    private static Method getLanguagePackMethod = null;

    /**
     * Clean up internal references
     */
    public static void shutdown()
    {
        // Clearing these makes the next getUserLocale call repeat the reflective runtime detection
        // from scratch.
        isInMwsRuntime = null;
        getLanguagePackMethod = null;
        languagePackManager = null;
    }

    /**
     * Returns the current user device locale of the request response.
     * If none found in the FacesContext then returns the Java default locale.
     * If running under MwS and the Locale does not have an associated LanguagePack
     * then return the default locale.
     * @param context not null
     * @return Locale not null, possibly the default Java Locale.
     */
    public static Locale getUserLocale(FacesContext context) {
       Locale userLocale = ContextUtils.getResponseLocale(context);
       if ( userLocale == null ) return Locale.getDefault();

       // Detection runs once and its result is kept in static fields; the check-then-set is
       // unsynchronized, so concurrent first calls may each detect, all reaching the same result.
       if ( isInMwsRuntime == null ) {
         // One time detection of MwS Runtime
         try {
           Class clazz = Class.forName("com.talrero.portal.system.PortalSystem", true, Thread.currentThread().getContextClassLoader());
           // Set before the lookups below: if one throws, the flag stays TRUE while
           // getLanguagePackMethod stays null, so the language pack check is skipped instead of
           // retried.
           isInMwsRuntime = Boolean.TRUE;
           Method getGlobalProviderMethod = clazz.getMethod("getGlobalProvider");
           // The method is static, so the receiver passed to invoke is ignored.
           Object globalProvider = getGlobalProviderMethod.invoke(clazz);
           if ( globalProvider != null ) {
              Method getLanguagePackManagerMethod = globalProvider.getClass().getMethod("getLanguagePackManager");
              languagePackManager = getLanguagePackManagerMethod.invoke(globalProvider);
              getLanguagePackMethod = languagePackManager.getClass().getMethod("getLanguagePack", Locale.class, String.class);
           } else {
             // A missing global provider is treated the same as not running under MwS.
             isInMwsRuntime = Boolean.FALSE;
           }
         } catch(ClassNotFoundException cnfe) {
           // Not in MwS
           isInMwsRuntime = Boolean.FALSE;
         } catch(NoSuchMethodException nsme) {
           // Once the PortalSystem class is found, a missing method or failed call is unexpected
           // and is rethrown unchecked instead of being treated as "not in MwS".
           throw new RuntimeException(nsme);
         } catch(IllegalAccessException iae) {
           throw new RuntimeException(iae);
         } catch(InvocationTargetException ite) {
           throw new RuntimeException(ite);
         }
       }

       // Both conditions are needed because isInMwsRuntime can be TRUE with no lookup method
       // cached.
       if ( Boolean.TRUE.equals(isInMwsRuntime) && getLanguagePackMethod != null ) {

           try {
               // Fallback order: full locale, then language plus country, then language only, then
               // the JVM default. For example "de_DE_X" tries "de_DE_X", "de_DE", "de".
               Object langPack = getLanguagePackMethod.invoke(languagePackManager, userLocale, "wm_cafshared");

               // Locale with variant information, and no resultant language pack found ? First drop the variant.
               if ( langPack == null ) {

                   // Drop variants
                   if ( StringTools.notEmpty(userLocale.getVariant()) && StringTools.notEmpty(userLocale.getCountry()) ) {
                      Locale testLocale = new Locale(userLocale.getLanguage(), userLocale.getCountry());
                      langPack = getLanguagePackMethod.invoke(languagePackManager, testLocale, "wm_cafshared");
                   }
                   // Drop variants AND country
                   if ( langPack == null ) {
                      Locale testLocale = new Locale(userLocale.getLanguage());
                      langPack = getLanguagePackMethod.invoke(languagePackManager, testLocale, "wm_cafshared");
                   }
                   // Desperate attempt
                   if ( langPack == null ) userLocale = Locale.getDefault();
               }

           } catch(Exception e) {
               // Any reflective failure here is rethrown unchecked instead of falling back to a
               // locale.
               throw new RuntimeException(e);
           }

       }

       return userLocale;
    }

    /**
     * Returns the time zone of the current request user device.
     *
     * @param context {@link javax.faces.context.FacesContext}
     * @return The user {@link java.util.TimeZone}
     */
    public static TimeZone getUserTimeZone(FacesContext context)
    {
        return ContextUtils.getResponseIContext(context).getTimeZone();
    }

    /**
     * Returns a {@link java.util.Calendar Calendar} designed to work according to the request user device locale and time zone.
     *
     * @param context  {@link javax.faces.context.FacesContext}
     * @return {@link java.util.Calendar Calendar}
     */
    public static Calendar getUserCalendar(FacesContext context)
    {
        // The time zone comes from the response iContext, but the locale comes from getUserLocale,
        // which may have fallen back to the default.
        return Calendar.getInstance(getUserTimeZone(context), getUserLocale(context));
    }




    /**
     * Returns a DateFormat for formatting both date and time.
     * The current request response
     * {@link com.zallador.g11n.util.iContext} provides locale and TimeZone information
     * to create the DateFormat appropriate for the user rendering device.
     * @param context
     */
    public static DateFormat getUserDateTimeFormat(FacesContext context) {
      return ContextUtils.getResponseIContext(context).getDateFormatInstance(DateFormat.SHORT, DateFormat.SHORT);
    }

    public static DateFormat getUserDateFormat(FacesContext context) {
      // -1 leaves out the time part, giving a date-only format.
      return ContextUtils.getResponseIContext(context).getDateFormatInstance(DateFormat.SHORT, -1);
    }

    public static DateFormat getUserTimeFormat(FacesContext context) {
      // -1 leaves out the date part, giving a time-only format.
      return ContextUtils.getResponseIContext(context).getDateFormatInstance(-1, DateFormat.SHORT);
    }



    /**
     * Returns a DateFormat for formatting entry of both a date and time elements based on the current request.
     *
     * @param context
     */
    public static DateFormat getUserInputDateTimeFormat(FacesContext context) {
        String pattern = getUserInputDateTimePattern(context);
        // Each call returns a new SimpleDateFormat, which is not thread-safe, so callers may own
        // and change it freely.
        SimpleDateFormat format = new SimpleDateFormat(pattern, getUserLocale(context));
        format.setTimeZone(getUserTimeZone(context));
        return format;
    }

    /**
     * Returns a DateFormat for formatting entry of date element based on the current request.
     *
     * @param context
     */
    public static DateFormat getUserInputDateFormat(FacesContext context) {
        String pattern = getUserInputDatePattern(context);
        SimpleDateFormat format = new SimpleDateFormat(pattern, getUserLocale(context));
        format.setTimeZone(getUserTimeZone(context));
        return format;
    }

    /**
     * Returns a DateFormat for formatting entry of time element based on current request.
     * @param context
     */
    public static DateFormat getUserInputTimeFormat(FacesContext context) {
        String pattern = getUserInputTimePattern(context);
        SimpleDateFormat format = new SimpleDateFormat(pattern, getUserLocale(context));
        format.setTimeZone(getUserTimeZone(context));
        return format;
    }

    /**
     * Returns a DateFormat for formatting a custom pattern (based on current request Locale).
     *
     * @param context
     * @param pattern
     */
    public static DateFormat getUserCustomFormat(FacesContext context, String pattern) {
      SimpleDateFormat format = new SimpleDateFormat(pattern, getUserLocale(context));
      format.setTimeZone(getUserTimeZone(context));
      return format;
    }
    /** 
     * Gets the date and time pattern appropriate to the current request user locale.
     * @param context
     * @return String
     */
    public static String getUserInputDateTimePattern(FacesContext context) {
      String datePattern = ContextUtils.getResponseIContext(context).getDateFormatContext().getDatePattern(DateFormat.SHORT);
      String timePattern = ContextUtils.getResponseIContext(context).getDateFormatContext().getTimePattern(DateFormat.SHORT);
      // The date and time patterns are joined by one space; the capacity is their total length
      // plus that space.
      return new StringBuilder(datePattern.length() + timePattern.length() + 1).append(datePattern).append(" ").append(timePattern).toString();
    }

    public static String getUserInputDatePattern(FacesContext context) {
      return ContextUtils.getResponseIContext(context).getDateFormatContext().getDatePattern(DateFormat.SHORT);
    }

    public static String getUserInputTimePattern(FacesContext context) {
      return ContextUtils.getResponseIContext(context).getDateFormatContext().getTimePattern(DateFormat.SHORT);
    }

    /**
     * Static utility method to get the Date in the specified format. If no format is specified, default to the device locale
     * 
     * @param context
     * @param d
     * @param dateTimeFormat
     * @return The formatted date or time
     */
    public static String getFormattedDate(FacesContext context, Date d, String dateTimeFormat)
    {
        String formattedString = null;

        // get the locale from the Context
        Locale locale = DateUtils.getUserLocale(context);
        
        // getUserLocale never returns null, so this fallback is never taken.
        if (locale == null)
        {

            locale = Locale.getDefault();
        }

        // A new iContext is built from the locale alone, so the user's time zone from the response
        // context is not applied here.
        iContext g11nContext = new iContext(locale);

        DateFormatContext dFormatContext = g11nContext.getDateFormatContext();

        // The format context is put back unchanged.
        g11nContext.setDateFormatContext(dFormatContext);

        if (StringTools.notEmpty(dateTimeFormat))
        {
          // A non-empty dateTimeFormat replaces only the time pattern; the date part still uses
          // the locale's short date pattern.
          g11nContext.setTimePattern(dateTimeFormat);
        }

        DateFormat formatter = g11nContext.getDateFormatInstance(DateFormat.SHORT, DateFormat.SHORT);
        formattedString = formatter.format(d);
        
        return formattedString;
    }

    /**
     * Static utility method to get the Date in the specified format. If no format is specified, default to the device locale
     * 
     * @param context
     * @param d
     * @param dateTimeFormat
     * @param timezoneID
     * @return The formatted date or time
     */
    public static String getFormattedTime(FacesContext context, Date d, String dateTimeFormat, String timezoneID)
    {
        String formattedString = null;

        // get the locale from the Context
        Locale locale = DateUtils.getUserLocale(context);
        
        if (locale == null)
        {
            locale = Locale.getDefault();
        }
        
        DateFormat formatter = null;
        
        if (StringTools.notEmpty(dateTimeFormat))
        {
            formatter = new SimpleDateFormat(dateTimeFormat, locale);
        }
        else
        {
            // With no pattern given, only a short date is produced; no time part is included.
            formatter = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        }
                
        // An unknown or malformed timezoneID gives GMT, per TimeZone.getTimeZone.
        formatter.setTimeZone(TimeZone.getTimeZone(timezoneID));
        formattedString = formatter.format(d);
                
        return formattedString;
    }

    /**
     * Get the TimeZone from the DateInput UIComponent
     * 
     * @param context
     * @param component
     * @return {@link java.util.TimeZone TimeZone}
     */
    public static TimeZone getTimeZone(FacesContext context, UIComponent component)
    {

        // The cast fails with ClassCastException if the component is not a DateInput.
        DateInput input = (DateInput) component;

        String timezone = input.getTimezone();

        // "user" and "default" are matched ignoring case. Any other value is treated as a time
        // zone ID.
        if ("user".equalsIgnoreCase(timezone))
        {
            return getUserTimeZone(context);
        }
        else if ("default".equalsIgnoreCase(timezone))
        {

            if (input.isShowTimezone())
            {
                return getUserTimeZone(context);
            }
            else
            {
                // Under "default", a date input with its time zone hidden is read and shown in
                // UTC, so the value does not depend on where the user is.
                return TimeZone.getTimeZone("UTC");
            }
        }
        else
        {

            // An unrecognized ID gives GMT, per TimeZone.getTimeZone.
            return TimeZone.getTimeZone(timezone);
        }
    }

}
