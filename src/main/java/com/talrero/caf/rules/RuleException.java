package com.talrero.caf.rules;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <code>RuleException</code> class represents any exception associated with rules,
 * rules terms, rule trees, rules parsing, etc. It can store other exception as cause,
 * and uses the specified resource bundle to provide the localized exception message.
 * 
 *
 */
public class RuleException extends Exception 
{
    /**
     * Fixed serial version; keep it when changing fields so serialized instances stay readable.
     */
    private static final long serialVersionUID = -5538648775578765937L;    
    
    /**
     * Default name of resource bundle.
     * Used when a named resource bundle is not provided.
     */
    public static final String RES_BNDL_NAME = "com.talrero.caf.rules.resources.RulesResources";

    /**
     * Default buffer size for creating <code>MessageFormat</code> instances.
     * This should be plenty for any reasonable exception message.
     */
    private static final int DEFAULT_BUFFER_SIZE = 100;

    /**
     * Reference to common ResourceBundle for exceptions. 
     * This is use when no explicit ResourceBundle is provided.
     */
    private static ResourceBundle s_commonResourceBundle;

	
	/**
	 * Returns default resource bundle common for all RuleExceptions
	 * @return					default ResourceBundle
	 */
	public static ResourceBundle getDefaultResourceBundle()
	{
	    // Lazy load without synchronization; concurrent first calls may each load the bundle,
	    // which is harmless because the result is the same.
	    if (s_commonResourceBundle == null)
	    {
	        s_commonResourceBundle = ResourceBundle.getBundle(RES_BNDL_NAME);
	    }
	    return s_commonResourceBundle;
	}


    /**
     * Reference to the ResourceBundle used for this exception's messages.
     */
    private ResourceBundle m_resourceBundle;
    
	/**
	 * The resource bundle message key
	 */
	private String m_key;

	/**
	 * Arguments for the message
	 */
	private Object[] m_args;

	/**
	 * The message for display
	 */
	private String m_message;
	
	
    /**
     * Key based constructors use the default bundle; the message is resolved lazily in getMessage.
     */
    public RuleException(String key, Object[] args)
    {
        this((Class<? extends ResourceBundle>)null, key, args);
    }

    public RuleException(String key)
    {
        this((Class<? extends ResourceBundle>)null, key);
    }
    
    public RuleException(Throwable source, String key, Object[] args)
    {
        this(source, (Class<? extends ResourceBundle>)null, key, args);
    }
    
    public RuleException(Throwable source, String key)
    {
        this(source, (Class<? extends ResourceBundle>)null, key, null);
    }
    
    /**
     * Wraps a cause only; no bundle is set, so getMessage falls back to the standard Throwable
     * message.
     */
    public RuleException(Throwable source)
    {
        super(source);
    }


	public RuleException(Class<? extends ResourceBundle> clazz, String key, Object[] args) 
	{
        // A null class selects the shared default bundle; otherwise the bundle is looked up by the
        // class's fully qualified name.
        if(clazz == null)
        {
            m_resourceBundle = getDefaultResourceBundle();
        }
        else
        {
            m_resourceBundle = ResourceBundle.getBundle(clazz.getName());
        }
	    
		m_key = key;
		m_args = args;
	}
	

	public RuleException(Class<? extends ResourceBundle> clazz, String key) 
	{
		this(clazz, key, (Object[])null);
	}
	
	
	/**
	 * Cause is attached after construction, so the chained constructor must not call initCause
	 * itself.
	 */
	public RuleException(Throwable source, Class<? extends ResourceBundle> clazz, String key, Object[] args)
	{
		this(clazz, key, args);
		initCause(source);
	}
	
	
    public String getMessage()
    {
        // Exceptions built from a cause alone carry no bundle and use the inherited message.
        if(m_resourceBundle == null)
        {
            return super.getMessage();
        }
        
        // The formatted text is computed once and cached, including the appended cause message.
        if (m_message == null)
        {
            try
            {
                m_message = format(m_resourceBundle, m_key, m_args);
                // A missing key or bad pattern yields null from format, so the inherited message
                // is used instead.
                if(m_message == null)
                {
                    m_message = super.getMessage();
                }

            }
            catch (Throwable e)
            {
                // Any failure while formatting returns the inherited message without caching it.
                return super.getMessage();
            }
                
            Throwable cause = getCause();
            // Appends the cause's message, for example "Rule not found: file missing", unless the
            // cause is this exception itself.
            if (cause != null && !(cause.equals(this)))
            {
                m_message += ": " + cause.getMessage();
            }
        }
        return m_message;
    }


    /**
     * Returns null rather than throwing when the key is missing or the pattern is invalid.
     */
    private static String format(ResourceBundle bundle, String key, Object[] args)
    {
        String msg = null;

        try
        {
            Object obj = bundle.getObject(key);

            if(obj == null)
            {
                return null;                
            }
            else
            {
                msg = (obj instanceof String) ? (String)obj : obj.toString();                 
            }
            
            // Without arguments the bundle text is returned as is, so quote characters are not
            // processed by MessageFormat.
            if (args == null || args.length < 1)
            {
                return msg;
            }

            // Uses the default locale for number and date formatting of arguments.
            MessageFormat mf = new MessageFormat(msg, Locale.getDefault());
            StringBuffer sb = new StringBuffer(DEFAULT_BUFFER_SIZE);
            mf.format(args, sb, null);            
            return sb.toString();       
        }
        catch (Exception e)
        {
            // missing key or bad pattern: no formatted message available
        }
        return null;
    }

}
