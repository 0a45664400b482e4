/*
 * Unchecked exception whose message is looked up lazily from a resource bundle key and optional
 * arguments, formatted with MessageFormat in the default locale, then suffixed with the cause's
 * message. Without a bundle it falls back to the plain RuntimeException message.
 */
package com.talrero.caf.wsclient;

import com.talrero.caf.wsclient.logging.LogHandler;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class WSClientException extends RuntimeException {
	
	protected static final long serialVersionUID = 1L;
	public static final String RES_BNDL_NAME = "com.talrero.caf.wsclient.resources.WSClientResources"; //$NON-NLS-1$
	private final static String MODULE_NAME = WSClientException.class.getName();
	private final static int DEFAULT_BUFFER_SIZE = 100;
	/**
	 * Shared bundle, loaded on the first getDefaultResourceBundle call and reused after that.
	 */
	private static ResourceBundle s_commonResourceBundle;
	private ResourceBundle m_resourceBundle;
	private String m_key;
	private Object[] m_args;
	private String m_message;

	public static ResourceBundle getDefaultResourceBundle() {
		if (s_commonResourceBundle == null) {
			s_commonResourceBundle = ResourceBundle.getBundle(RES_BNDL_NAME);
		}
		return s_commonResourceBundle;
	}

	public WSClientException() {
		super();
	}

	public WSClientException(Throwable cause) {
		super(cause);
	}

	public WSClientException(ResourceBundle resourceBundle, String key) {
		super();
		m_resourceBundle = resourceBundle;
		m_key = key;
	}
	
	public WSClientException(ResourceBundle resourceBundle, String key, Throwable cause) {
		super(cause);
		m_resourceBundle = resourceBundle;
		m_key = key;
	}

	public WSClientException(ResourceBundle resourceBundle, String key, Object[] args) {
		super();
		m_resourceBundle = resourceBundle;
		m_key = key;
		m_args = args;
	}
	
	public WSClientException(ResourceBundle resourceBundle, String key, Object[] args, Throwable cause) {
		super(cause);
		m_resourceBundle = resourceBundle;
		m_key = key;
		m_args = args;
	}

	public String getMessage() {
		if (m_resourceBundle == null) {
			return super.getMessage();
		} else {
			// The resolved text is cached in m_message, so formatting and appending the cause
			// happen once per exception.
			if (m_message == null) {
				try {
					m_message = format(m_resourceBundle, m_key, m_args);
					if (m_message == null) m_message = super.getMessage();
				} catch (Throwable t) {
					// Returns without caching, so a later call tries formatting again.
					return super.getMessage();
				}
				Throwable cause = this.getCause();
				// Appends the cause's text, e.g. pattern "Call failed" with cause message
				// "timeout" gives "Call failed: timeout".
				if (cause != null && cause.equals(this) == false) {
					m_message = m_message + ": " + cause.getMessage(); //$NON-NLS-1$
				}
			}
			return m_message;
		}
	}
	
    private static String format(ResourceBundle resourceBundle, String messageKey, Object[] args) {
		try {
			// A missing key makes getObject throw MissingResourceException, which is caught below
			// and turned into a logged null.
			Object object = resourceBundle.getObject(messageKey);
			if (object == null) {
				LogHandler.logError(MODULE_NAME, "Unable to find log message for messageKey: " + messageKey);
				return null;
			}
	
			String pattern = (object instanceof String) ? (String) object : object.toString();
			// With no arguments the pattern is returned as is, so MessageFormat quoting and braces
			// are left untouched.
			if (args == null || args.length < 1) {
				return pattern;
			} else {
				MessageFormat messageFormat = new MessageFormat(pattern, Locale.getDefault());
				StringBuffer buffer = new StringBuffer(DEFAULT_BUFFER_SIZE);		
				// Substitutes the arguments, e.g. "Call {0} failed" with {"svc"} gives "Call svc
				// failed".
				messageFormat.format(args, buffer, null);
				return buffer.toString();				
			}
		} catch (Exception e) {
			LogHandler.logError(MODULE_NAME, "Exception while formatting message: " + messageKey + ": " + e.getMessage());
			return null;
		}
    }

}
