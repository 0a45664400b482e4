package com.talrero.caf.faces.application;

import com.talrero.caf.faces.context.ContextUtils;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

/**
 * MessageUtils provides methods for retrieving messages from the message bundle.
 */
public class MessageUtils
{
	/**
	 * Looks up the message in the messages properties files.
	 *
	 * @param	ctx
	 * @param	messageId
	 *
	 * @return	FacesMessage
	 */
	public static FacesMessage createError( final FacesContext ctx, final String messageId )
	{
		return( createError( ctx, messageId, null ) );
	}

	/**
	 * Looks up the message in the messages properties files.
	 *
	 * @param	ctx
	 * @param	messageId
	 * @param	args
	 *
	 * @return	FacesMessage
	 */
	public static FacesMessage createError( final FacesContext ctx, final String messageId, final Object[] args )
	{
		String summary = null;
		String detail = null;

		// Check the app's message bundle
		String bundleName = ctx.getApplication().getMessageBundle();
		// A null or empty application bundle name skips straight to the JSF bundle.
		if( bundleName != null && bundleName.length() > 0 )
		{
			try
			{
				summary = ContextUtils.localizeMessage( ctx, bundleName, messageId, args, false, false );
				detail = ContextUtils.localizeMessage( ctx, bundleName, messageId + "_detail", args, false, false );
			}
			catch(Exception e){}
		}

		// Check the JSF message bundle
		if( summary == null )
		{
			try
			{
				summary = ContextUtils.localizeMessage( ctx, FacesMessage.FACES_MESSAGES, messageId, args, false, false );
				detail = ContextUtils.localizeMessage( ctx, FacesMessage.FACES_MESSAGES, messageId + "_detail", args, false, false );
			}
			catch(Exception e){}
		}

		// Default to the CAF bundle
		if( summary == null )
		{
			// The CAF default bundle is the last resort. A failure in this summary lookup is not
			// caught and reaches the caller, while a missing detail is ignored.
			summary = ContextUtils.localizeMessage( ctx, (Class<?>)null, messageId, args );
			try
			{
				detail = ContextUtils.localizeMessage( ctx, (Class<?>)null, messageId + "_detail", args );
			}
			catch(Exception e){}
		}

		return( new FacesMessage( FacesMessage.SEVERITY_ERROR, summary, detail ) );
	}

}
