package com.talrero.caf.faces.application;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.rtl.error.GlobalErrorException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.el.ValueExpression;
import javax.el.ValueReference;
import javax.faces.application.Application;
import javax.faces.context.FacesContext;

/**
 * CAFValueExpression implements functionality required by all CAF value expression implementations.
 * It acts as a wrapper around a wrapped ValueExpression implementation.
 *
 * <h2>Configuration</h2>
 * 	  No configuration required.
 * 
 * @see		javax.el.ValueExpression (http://java.sun.com/javaee/5/docs/api/javax/el/ValueExpression.html)
 */
public class CAFValueExpression extends ValueExpression
{
	private static final long serialVersionUID = -5007901657143606365L;
	
	/**
	 * Returns the should suppress warnings flag for this thread.
	 * @return The should suppress warnings flag for this thread.
	 */
	public static Boolean getShouldSuppressWarningForThread()
	{
		// This returns null when the current thread has never set a value.
		return shouldSuppressWarningForThread.get();
	}

	/**
	 * Sets the should suppress warnings flag for this thread.
	 * @param shouldSuppressWarning The should suppress warnings flag for this thread.
	 */
	public static void setShouldSuppressWarningForThread(final Boolean shouldSuppressWarning)
	{
		// The value is held per thread. Pooled threads keep it until it is set again, so a caller
		// that sets it should reset it afterwards.
		CAFValueExpression.shouldSuppressWarningForThread.set(shouldSuppressWarning);
	}

	/**
	 * Constructs CAFValueExpression without a wrapped expression.
	 * Use the other constructor of this object.
	 */
	public CAFValueExpression()
	{
	}
	
	/**
	 * Constructs CAFValueExpression.
	 *
	 * <p>It is required that the wrappedValueBinding be a valid value expression, or a NullPointerException is thrown.</p>
	 * 
	 *
	 * @param application Application that created this object (not used)
	 * @param wrappedValueBinding The valid object that is used to store the values of this expression.
	 *
	 * @throws NullPointerException if the wrapped value expression is null
	 */
	public CAFValueExpression( final Application application, final ValueExpression wrappedValueBinding)
	{
		this.wrappedValueBinding = wrappedValueBinding;
		if( this.wrappedValueBinding == null )
		{
			throw new NullPointerException( "Wrapped ValueExpression is null" );
		}
	}

	/**
	 * Gets the flag to determine whether this value expression is to suppress warnings if any errors occur while getting the value.
	 * @return The flag to determine whether this value expression is to suppress warnings if any errors occur while getting the value.
	 */
	public boolean getShouldSuppressWarning()
	{
		return (this.shouldSuppressWarning);
	}

	/**
	 * Sets the flag to determine whether this value expression is to suppress warnings if any errors occur while getting the value.
	 * @param shouldSuppressWarning the flag to determine whether this value expression is to suppress warnings if any errors occur while getting the value.
	 */
	public void setShouldSuppressWarning(final boolean shouldSuppressWarning)
	{
		this.shouldSuppressWarning = shouldSuppressWarning;
	}

	/**
	 * the expression string, or just a part of it if the string is big.
	 * It is possible that a huge JSP has a huge EL expression. We don't want to include the expression
	 * string in warning logs, because the log would get too big.
	 * @return the expression text to display
	 */
	protected String getExpressionsForDisplay()
	{
		// Expressions of less than 100 characters are shown whole; longer ones
		// are reduced to their EL bindings, or to their first 100 characters.
		String s = getExpressionString();
		// For example, a 120-character literal with no binding displays as its first 100
		// characters followed by "...".
		if( s.length() < 100 )
			return s;

		StringBuilder b = new StringBuilder( s.length() );
		Matcher m = RE_BINDING.matcher( s );
		while( m.find() )
		{
			if( b.length() > 0 )
				b.append(" ... ");
			b.append( m.group() );
		}
		if( b.length() < 1 )
		{
			b.append( s, 0, 100 ).append( "..." );
		}
		return b.toString();
	}

	/* (non-Javadoc)
	 * @see javax.el.ValueExpression#getExpectedType()
	 */
	@Override
	public Class<?> getExpectedType()
	{
		assert wrappedValueBinding != null;
		return wrappedValueBinding.getExpectedType();
	}

	/* (non-Javadoc)
	 * @see javax.el.ValueExpression#getType(javax.el.ELContext)
	 */
	@Override
	public Class<?> getType(final ELContext elContext)
	{
		assert wrappedValueBinding != null;
		try
		{
			return wrappedValueBinding.getType(elContext);
		}
		catch(final Exception e)
		{
			GlobalErrorException.handleGlobalErrorException(e);

			// if this occurs that means we are having issues with the getType()
			// of the objects such as the value list items are wrong
			final FacesContext context = FacesContext.getCurrentInstance();
			final String message = ContextUtils.localizeMessage(context, "com.talrero.caf.faces.resources.FacesResources", "value.binding.error",
					new Object[] { getExpressionsForDisplay() }, false );

			context.getExternalContext().log( message, e );
			ContextUtils.error( message, e );

			// After the failure is reported, String.class is returned as a fallback type.
			return String.class;
		}
	}

	/* (non-Javadoc)
	 * @see javax.el.ValueExpression#getValue(javax.el.ELContext)
	 */
	@Override
	public Object getValue(final ELContext elContext)
	{
		assert wrappedValueBinding != null;

		Object retObj = null;

		try
		{
            retObj = wrappedValueBinding.getValue( elContext );
		}
		catch (final Exception e)
		{
			// This branch also catches ELException and PropertyNotFoundException; after handling,
			// the method returns null.
			handleGlobalErrorException(elContext, this.shouldSuppressWarning, e);
		}

		return retObj;
	}

	/**
	 * Like {@link #getValue(ELContext)}, but rethrows PropertyNotFoundException, and
	 * ELException caused by a ContentProviderException, instead of handling them.
	 */
	public Object getCAFValue(final ELContext elContext) {
		Object value = null;
		try
		 {
			value = wrappedValueBinding.getValue(elContext);
		} catch (final PropertyNotFoundException e) {
			// Unlike getValue, a missing property is passed to the caller rather than logged.
			throw e;
		} catch (final ELException ele) {
			// An ELException wrapping a ContentProviderException is rethrown so the caller sees
			// the provider failure; any other ELException is handled and null is returned.
			if (ele.getCause() instanceof ContentProviderException) {
				// Just rethrow
				throw ele;
			}
			handleGlobalErrorException(elContext, this.shouldSuppressWarning, ele);
		} catch (Exception e) {
			handleGlobalErrorException(elContext, this.shouldSuppressWarning, e);
		}
		return value;
	}

	private void handleGlobalErrorException(final ELContext elContext,
			final boolean shouldSuppressWarning, final Exception e) {
		// Reporting is skipped when either the instance flag is set or the thread flag is TRUE.
		if (!shouldSuppressWarning && !Boolean.TRUE.equals(CAFValueExpression.getShouldSuppressWarningForThread()) ) {
			GlobalErrorException.handleGlobalErrorException(e);
			// if this occurs that means we are having issues with the getValue()
			// of the objects such as the value or items list items are wrong
			final FacesContext context = FacesContext.getCurrentInstance();
			// If the error is POP.017.0017 the message is already formatted,
			// so use it as it is
			String message = null;
			final String exMessage = e.getMessage();
			// Messages that carry this code are already formatted and are logged as they are.
			if( exMessage != null && exMessage.contains("POP.017.0017") )
			{
				message = exMessage;
			}
			else
			{
				final Object[] objs = {getExpressionsForDisplay()};
				message = ContextUtils.localizeMessage( context, "com.talrero.caf.faces.resources.FacesResources", "value.binding.error", objs, false);
			}

			context.getExternalContext().log(message, e);
			ContextUtils.error( message, e );
		}
	}



	/* (non-Javadoc)
	 * @see javax.el.ValueExpression#isReadOnly(javax.el.ELContext)
	 */
	@Override
	public boolean isReadOnly(final ELContext elContext)
	{
		assert wrappedValueBinding != null;
		return (wrappedValueBinding.isReadOnly(elContext));
	}

	/* (non-Javadoc)
	 * @see javax.el.ValueExpression#setValue(javax.el.ELContext, java.lang.Object)
	 */
	@Override
	public void setValue(final ELContext elContext, final Object value)
	{
		assert wrappedValueBinding != null;
		wrappedValueBinding.setValue(elContext, value);
	}

	@Override
	public boolean equals(final Object thatObj)
	{
		// Equality compares expression strings, but hashCode uses the wrapped expression's hash,
		// so the two may not agree.
		final String thisString = getExpressionString();
		String thatString = null;

		if(thatObj instanceof ValueExpression )
			thatString = ((ValueExpression)thatObj).getExpressionString();
		else
			thatString = String.valueOf(thatObj);

		return (ObjectUtil.equal(thisString, thatString));
	}

	/**
	 * Compute hashcode.
	 *
	 * @return		The hashcode.
	 */
    @Override
	public int hashCode()
	{
    	assert this.wrappedValueBinding != null;
		return( this.wrappedValueBinding.hashCode() );
	}


    /**
     * (non-Javadoc).
     *
     * @see javax.el.Expression#getExpressionString()
     */
    @Override
	public String	getExpressionString()
    {
    	assert this.wrappedValueBinding != null;
        return( this.wrappedValueBinding.getExpressionString() );
    }


	/* (non-Javadoc)
	 * @see javax.el.ValueExpression#isLiteralText()
	 */
	@Override
	public boolean isLiteralText()
	{
		assert this.wrappedValueBinding != null;
		return( this.wrappedValueBinding.isLiteralText() );
	}

	/* (non-Javadoc)
	 * @see javax.el.ValueExpression#getValueReference(javax.el.ELContext)
	 */
	@Override
	public ValueReference getValueReference(final ELContext context)
	{
		assert this.wrappedValueBinding != null;
		return( this.wrappedValueBinding.getValueReference( context ) );
	}

	//---------------------------------------------------------------
    // Protected Variables
	//---------------------------------------------------------------

	/** the flag for this thread */
	protected static ThreadLocal<Boolean> shouldSuppressWarningForThread = new ThreadLocal<Boolean>();

    /** Actual value expression implementation to be wrapped */

	protected ValueExpression wrappedValueBinding;

	/** The flag to determine whether this value expression is to suppress warnings if any errors occur while getting the value. */
	protected boolean shouldSuppressWarning;

	/** the pattern for searching of EL expressions */
	protected static final Pattern RE_BINDING = Pattern.compile("#\\{[^}]*\\}");
}
