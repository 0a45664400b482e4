package com.talrero.caf.common;

import java.util.ResourceBundle;

/**
 * Base exception class for the common utilities.
 * If a localized message is needed you'll want to set the resource bundle
 * for the exception; this can be done with the class constructor.
 * This class has the capability of automatically generating
 * the localized message out of the properties (message key,
 * message arguments) if the resource bundle is set.
 *
 */
public class CommonException extends Exception
{
  private static ResourceBundle s_commonResourceBundle;

  /**
	 * The resource bundle for this exception.
	 * <br>It may be null.
	 */
  private ResourceBundle m_resourceBundle;
   /**
    * Key of the message for catalogue retrieval
    */
  private String   m_key;
 /**
 * The arguments for the message
 */
  private Object[] m_args;
 /**
  * The (localized) message text
  */
  private String m_message;
  
  public static ResourceBundle getDefaultResourceBundle() 
  {
	  if ( s_commonResourceBundle == null ) 
	  {
		  s_commonResourceBundle = CommonGlobalProvider.getResourceBundle(CommonGlobalProvider.COMMON_RESOURCES);
	  }
	  return s_commonResourceBundle;
  }
 /**
  * Create a new exception with a message key and with message arguments.
  * @param messageKey the message key identifying the exception message
  * @param messageArgs the arguments for the message; will be formatted with MessageFormat
  */
  public CommonException(String messageKey, Object messageArgs[])
  {
    // The cast to Class picks the (Class, String, Object[]) constructor. A bare null would match
    // the Throwable overload too and not compile.
    this((Class)null, messageKey, messageArgs);
  }

 /**
  * Create a new exception with message key.
  * @param messageKey the message key identifying the exception message
  */
  public CommonException(String messageKey)
  {
    // The cast to Class picks the (Class, String) constructor. A bare null would also match
    // (Throwable, String).
    this((Class)null, messageKey);
  }

 /**
  * Create a new exception with a detail exception and with
  * a message key and with message arguments.
  * @param targetException the Exception object
  * @param messageKey  the message key identifying the exception message
  * @param messageArgs the arguments for the message; will be formatted with MessageFormat
  */
  public CommonException( Throwable targetException, String messageKey,
													Object[] messageArgs)
  {
    this(targetException, (Class)null, messageKey, messageArgs);
  }

 /**
  * Create a new exception with a detail exception and with
  * a message key
  * @param targetException the Exception object
  * @param messageKey  the message key identifying the exception message
  */
  public CommonException( Throwable targetException, String messageKey)
  {
    this(targetException, (Class)null, messageKey, null);
  }

  /**
   * No resource bundle is set, so getMessage returns the superclass message, which is the cause's
   * toString().
   */
  public CommonException(Throwable targetException)
  {
    super(targetException);
  }

 /**
  * Create a new exception with a message key and with message arguments.
  * @param resourceBundleClass the class of the resource bundle which will be used for formatting
  * messageKey.
  * @param messageKey the message key identifying the exception message
  * @param messageArgs the arguments for the message; will be formatted with MessageFormat
  */
  public CommonException(Class resourceBundleClass, String messageKey, Object[] messageArgs)
  {
	  if ( resourceBundleClass == null ) 
	  {
		  // The default bundle is loaded on first use and then shared by every instance.
		  m_resourceBundle = getDefaultResourceBundle();
	  }
	  else 
	  {
		  m_resourceBundle = ResourceBundle.getBundle(resourceBundleClass.getName());
	  }
	  
	  m_key = messageKey;
	  m_args = messageArgs;
  }

  /**
   * Create a new exception with a message key
   * @param resourceBundleClass the class of the resource bundle which will be used for formatting
   * messageKey.
   * @param messageKey  the message key identifying the exception message
   */
  public CommonException(Class resourceBundleClass, String messageKey)
  {
    this(resourceBundleClass, messageKey, null);
  }

 /**
  * Create a new exception with a cause and with a message key and with message arguments.
  * @param targetException the Exception object
  * @param resourceBundleClass the class of the resource bundle which will be used for formatting
  * messageKey.
	* @param messageKey  the message key identifying the exception message
  * @param messageArgs the arguments for the message; will be formatted with MessageFormat
  */
  public CommonException(Throwable targetException, Class resourceBundleClass,
		  								 String messageKey, Object[] messageArgs)
  {
    this(resourceBundleClass, messageKey, messageArgs);
    // initCause works here because the chained constructors never set a cause. Passing this
    // exception as its own cause makes it throw.
    super.initCause(targetException);
  }

  /**
	 * Get the localized message of the exception.
	 * Build the message by retrieving it from the resource bundle
	 * and formatting it with the arguments passed to the
	 * class constructor.
	 * If the message cannot be retrieved from the resource bundle
	 * (perhaps because of an invalid resource bundle, or because
	 * the resource bundle is not set) use the default message.
	 * If the cause exception was specified, add its message
	 * (prefixed by ": ").
	 * @return the exception message
	 */
public String getMessage()
{
  if( m_resourceBundle == null )
  {
    return super.getMessage();
  }

  // The message is built once and cached, so the cause text is appended only on the first call.
  if( m_message == null )
  {
    try
    {
      // The format call may return null when the key cannot be resolved; that case falls back to
      // the plain message.
      m_message = CommonGlobalProvider.format( m_resourceBundle, m_key, m_args );
      // If message retrieval from resource bundle didn't work,
      // use the default message
      if( m_message == null )
      {
        m_message = super.getMessage();
      }
    }
    catch ( Throwable throwable )
    {
      // Return the message without it being localized
      return super.getMessage();
    }
    Throwable cause = getCause();
    // The cause text is appended after the cached message, e.g. "Cannot open: file not found".
    if ((cause != null) && (!cause.equals(this)))
    {
      m_message += ": " + cause.getMessage();
    }
  }

  return m_message;
}
}
