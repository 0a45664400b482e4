package com.talrero.caf.common;

import com.zallador.g11n.util.wmResourceBundleLoader;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonGlobalProvider
{
  public static final String COMMON_RESOURCES = "com.talrero.caf.common.resources.CommonResources";

  /**
   * Pattern to match <code>{bundle#key}</code> template tokens.
   */
  private static final Pattern RE_TEMPLATE_TOKEN =
    Pattern.compile("\\{([^#}]*)#([^}]+)\\}");
  // Initial capacity of the buffer used to build a formatted message
  private static final int DEFAULT_BUFFER_SIZE = 100;
  
/**
 * Returns a localized version of a string.
 * Use the specified resource bundle and format the message
 * (returning 'null' if not able to do so).
 * @param resBundle
 * @param messageKey
 * @param args
 * @param loader
 * @return a localized message
 */
  public static String localize(String resBundle, String messageKey, Object[] args, ClassLoader loader)
  {
    ResourceBundle rb = CommonGlobalProvider.getResourceBundle(resBundle, loader);
    return CommonGlobalProvider.format(rb, messageKey, args);
  }

  /**
   * Returns a resource bundle using the default Locale.
   * @param clazz the name of the bundle to load.
   * @param loader the classloader that should be used to load this bundle
   * @return a resource bundle
   */
  public static ResourceBundle getResourceBundle(String clazz, ClassLoader loader) {
    // Uses the JVM default locale, not a locale chosen by the caller.
    return wmResourceBundleLoader.getBundle(clazz, Locale.getDefault(), loader);
  }
  
  /**
   * Same as getResourceBundle(String, ClassLoader) but no classloader is specified.
   * @param clazz the name of the bundle to load.
   * @return a resource bundle
   */
  public static ResourceBundle getResourceBundle(String clazz) {
    return wmResourceBundleLoader.getBundle(clazz, Locale.getDefault());
  }

/**
 * Used to format a string in the given resource bundle, for the given message key, using the
 * given MessageFormat arguments.
 * 
 * @param resourceBundle
 * @param messageKey
 * @param args
 * @return 'null' if the message key was invalid. formatted message otherwise.
 */
@SuppressWarnings("deprecation")
public static String format(ResourceBundle resourceBundle, String messageKey, Object[] args)
{
  try
  {
    Object object = resourceBundle.getObject(messageKey);
    if (object == null)    // just in case...
    {
      return null;
    }
    String pattern = (object instanceof String) ? (String) object : object.toString();
    // Without args the pattern is returned raw, and MessageFormat quoting is not applied. "It''s
    // {0}" comes back with both quotes and the placeholder intact.
    if (args == null || args.length < 1) // no arguments to format with
    {
      return pattern;
    }
    
    MessageFormat messageFormat = new MessageFormat(pattern,
                            Locale.getDefault());
    StringBuffer buffer = new StringBuffer(DEFAULT_BUFFER_SIZE);
    messageFormat.format(args, buffer, null);
    return buffer.toString();
  }
  catch (Exception exception)
  {
    // Any failure, including an unknown key or a null bundle, gives null instead of an exception.
    return null;
  }
}

/**
 * Replaces every <code>{bundle#key}</code> token in the template with the
 * matching resource string. An empty bundle name uses the default bundle.
 * 
 * @param template
 * @param locale
 * @param loader
 * @param defaultBundleName
 * @return the localized template, or an empty string if no template is given
 */
public static String localizeTemplate
  (String template, Locale locale, ClassLoader loader,
   String defaultBundleName)
{
  if (template == null || template.length() < 1)
  {
    // No template specified, return an empty string
    return "";
  }

  // Make sure we have a valid locale
  if (locale == null)
  {
    locale = Locale.getDefault();
  }

  // Keep track of the number of characters replaced in the template in case we
  // have multiple resources to replace
  StringBuilder b = null;
  // m.start() and m.end() refer to the original template, so diff shifts them into the builder.
  // Replacing the 7-character "{b#key}" with "Hi" makes diff -5, and a later token found at offset
  // 20 is replaced at 15.
  int diff = 0;

  // Find pattern matches in the template
  Matcher m = RE_TEMPLATE_TOKEN.matcher(template);
  while (m.find())
  {
    String bundleName = m.group(1);
    // An empty group 1, as in "{#key}", selects defaultBundleName.
    if (bundleName == null || bundleName.length() < 1)
    {
      // Bundle name not specified...use <code>defaultBundleName</code>
      bundleName = defaultBundleName;
    }

    String key = m.group(2);

    ResourceBundle bundle;
    if (loader != null)
    {
      bundle = wmResourceBundleLoader.getBundle(bundleName, locale, loader);
    }
    else
    {
      bundle = wmResourceBundleLoader.getBundle(bundleName, locale);
    }

    // getString throws MissingResourceException for an unknown key, and it is not caught here.
    String replacement = bundle.getString(key);

    // The builder is created only on the first match. A template without tokens is returned as the
    // same instance.
    if (b == null)
    {
      // Need to replace a resource, so create a <code>StringBuilder</code>
      // we can work with
      b = new StringBuilder(template);
    }

    b.replace
      (m.start() + diff, m.end() + diff, replacement);

    diff += replacement.length() - (m.end() - m.start());
  }

  // Return the updated template or the original message
  return (b != null ? b.toString() : template);
}

}
