package com.talrero.caf.faces.data.error;

import com.talrero.caf.faces.context.ContextUtils;

import java.io.Serializable;

/**
 * Error handler that keeps the source of the error, reports its message to the page as a faces
 * error message and lets the provider carry on.
 */
public class BaseErrorHandler implements IErrorHandler, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Not serialized, so a deserialized handler reports a null source.
	 */
	protected transient Object m_source;

	/**
	 * Always returns true, so the provider never rethrows the error. A null message skips the page
	 * message.
	 */
	public boolean handleError(Object source, Exception e) throws Exception
	{
		m_source = source;
		String message = getMessage(e);
		if (message != null)
		{
			ContextUtils.error(message);
		}
		return true;
	}

	/**
	 * @return the message reported for the error: that of its deepest cause that has one
	 */
	protected String getMessage(Exception e)
	{
		String message = null;
		// Walks the whole cause chain and keeps the last non-null message, so the deepest one
		// wins. With none, e.toString() is used.
		for (Throwable t = e; t != null; t = t.getCause())
		{
			if (t.getMessage() != null)
			{
				message = t.getMessage();
			}
		}
		return (message != null) ? message : e.toString();
	}

	public Object getSource()
	{
		return m_source;
	}

	public void reset()
	{
		m_source = null;
	}
}
