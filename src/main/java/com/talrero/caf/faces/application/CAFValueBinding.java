package com.talrero.caf.faces.application;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.rtl.error.GlobalErrorException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.faces.application.Application;
import javax.faces.component.StateHolder;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * CAFValueBinding implements functionality required by all CAF value binding implementations.
 * It acts as a wrapper around a wrapped ValueBinding implementation.
 *
 * <h2>Configuration</h2>
 * 	  No configuration required.
 * 
 *
 * <h3>Robot Accessibility</h3>
 * This object is of a POJO class implementation.
 * 
 * @see		javax.faces.el.ValueBinding (http://java.sun.com/javaee/5/docs/api/javax/faces/el/ValueBinding.html)
 */
@Deprecated
public class CAFValueBinding extends javax.faces.el.ValueBinding implements StateHolder, Externalizable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructs CAFValueBinding.  Must be present to comply with Externalizable features.
	 * Use the other constructor of this object.
	 */
	public CAFValueBinding()
	{
	}
	
	/**
	 * Constructs CAFValueBinding.
	 *
	 * <p>It is required that the wrappedValueBinding be a valid value binding, or a NullPointerException is thrown.</p>
	 * 
	 *
	 * @param application Application that created this object (not used)
	 * @param wrappedValueBinding The valid object that is used to store the values of this binding.
	 *
	 * @throws NullPointerException if the wrapped value binding is null
	 */
	public CAFValueBinding( final Application application, final ValueBinding wrappedValueBinding )
	{
		this.wrappedValueBinding = wrappedValueBinding;
		if( this.wrappedValueBinding == null )
		{
			throw new NullPointerException( "Wrapped ValueBinding is null" );
		}
	}

    /**
     * Get value.  This method should only be retrieving values, not parsing them.
     *
     * <p>Returns a value instance.</p>
     *
     * @param context FacesContext
     * @return Object instance
     **/
	@Override
    public Object getValue( final FacesContext context )
    {
		Object retObj = null;
		
		// Either the per-instance flag or a TRUE thread-wide flag suppresses reporting; a null
		// thread flag counts as not suppressing.
		if (this.shouldSuppressWarning || Boolean.TRUE.equals(CAFValueExpression.getShouldSuppressWarningForThread()) ) 
		{
			// Still evaluate the binding, but ignore any error silently
			try 
			{
	            retObj = this.wrappedValueBinding.getValue( context );				
			}
			catch (Throwable e) 
			{
			}
		}
		else 
		{
			try 
			{
	            retObj = this.wrappedValueBinding.getValue( context );
			}
			catch (final Exception e) 
			{ 
				// The global error handler runs before the message is built, for every Exception
				// that reaches this branch.
				GlobalErrorException.handleGlobalErrorException(e);
				String message = null;
				
				// If the error is POP.017.0017 the message is already formatted,
				// so use it as it is
				final String exMessage = e.getMessage();
				// Messages that carry this code are already formatted, so they are logged as they
				// are instead of being wrapped in the localized binding error.
				if( exMessage != null && exMessage.contains("POP.017.0017") ) 
				{
					message = exMessage;
				}
				else 
				{
					final Object[] objs = {this.getExpressionsForDisplay()};
					message = ContextUtils.localizeMessage( context, "com.talrero.caf.faces.resources.FacesResources", "value.binding.error", objs, false);					
				}
				// The message is written to the container log and also passed to
				// ContextUtils.error, so one failure is reported in both places and getValue
				// returns null.
				context.getExternalContext().log(message, e);
				ContextUtils.error( message, e );
			}			
		}
				
        return retObj;
    }

    /**
     * Set value with the provided Object.
     *
     * @param context FacesContext
     * @param value Object to be set
	 *
     * @throws ELException if there was an error while using 
     * @throws PropertyNotFoundException if not able to find property
     */
	@Override
    public void setValue( final FacesContext context, final Object value ) throws ELException, PropertyNotFoundException
    {
        this.wrappedValueBinding.setValue( context, value );
    }

    /**
     * Returns true if the value should not be set.
	 *
     * @param context FacesContext
     * @return Boolean object
	 *
     * @throws ELException if there was an error while using 
     * @throws PropertyNotFoundException if not able to find property
     **/
	@Override
    public boolean isReadOnly( final FacesContext context ) throws ELException, PropertyNotFoundException
    {
        return this.wrappedValueBinding.isReadOnly( context );
    }

    /**
     * Get the expected type.
	 *
     * @param context FacesContext
     * @return Class of the give object
     * @throws PropertyNotFoundException 
     **/
    @Override
    @SuppressWarnings("unchecked")
    public Class getType( FacesContext context ) throws PropertyNotFoundException
    {
		// Any failure in getType is reported, not thrown, and String.class is returned as a
		// fallback type.
		try
		{
            return this.wrappedValueBinding.getType( context );
		}
		catch(Exception e)
		{
			GlobalErrorException.handleGlobalErrorException(e);

			// if this occurs that means we are having issues with the getType()
			// of the objects such as the value list items are wrong
			final String message = ContextUtils.localizeMessage( context, "com.talrero.caf.faces.resources.FacesResources", "value.binding.error", 
					new Object[] { getExpressionsForDisplay() }, false );

			context.getExternalContext().log( message, e );
			ContextUtils.error( message, e );
		}

        return String.class;
    }

    /**
     * Returns the expression String of this ValueBinding.
	 *
     * @return String Expression string.
     **/
    @Override
    public String getExpressionString()
    {
        return this.wrappedValueBinding.getExpressionString();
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

	@Override
	public boolean equals(final Object thatObj)
	{
		// Equality rests on the expression string alone. A non-binding argument is compared
		// through String.valueOf, so a plain String equal to the expression also counts as equal.
		// hashCode is not overridden to match.
		final String thisString = getExpressionString();
		String thatString = null;

		if(thatObj instanceof ValueBinding )
			thatString = ((ValueBinding)thatObj).getExpressionString();
		else
			thatString = String.valueOf(thatObj);

		return (ObjectUtil.equal(thisString, thatString));
	}

    /*
     * (non-Javadoc)
     *
     * @see javax.faces.component.StateHolder#saveState(javax.faces.context.FacesContext)
     */
	@Override
	public Object saveState( final FacesContext context )
	{
		// The state is {class name, wrapped state}, and restoreState reads it back in that order.
		// The cast throws ClassCastException if the wrapped binding is not a StateHolder.
		final Object[] state =
			{	
				wrappedValueBinding.getClass().getName(),
				((StateHolder)wrappedValueBinding).saveState( context ) 
			};

		return( state );
	}

    /*
     * (non-Javadoc)
     *
     * @see javax.faces.component.StateHolder#restoreState(javax.faces.context.FacesContext, java.lang.Object)
     */
	@Override
	public void restoreState( final FacesContext context, final Object state )
	{
	    final Object[] stateArray = (Object[])state;
	    final String className = (String) stateArray[0];

	    // use Thread.currentThread().getContextClassLoader() instead of faces-impl's class loader if possible
	    ClassLoader loader = Thread.currentThread().getContextClassLoader();
	    if (loader == null)
	        loader = getClass().getClassLoader();

		Class wrappedClass = null;
		try
		{
		    wrappedClass = Class.forName( className, true, loader );
		}
		catch( final ClassNotFoundException e )
		{
		    // Class loading and instantiation failures are rethrown as IllegalStateException with
		    // the cause kept.
		    throw new IllegalStateException( e.getMessage(), e );
		}

		try
		{
	    	// The wrapped class must have an accessible no-argument constructor.
	    	this.wrappedValueBinding = (ValueBinding) wrappedClass.newInstance();
		}
		catch( final InstantiationException e )
		{
		    throw new IllegalStateException( e.getMessage(), e );
		}
		catch( final IllegalAccessException e )
		{
		    throw new IllegalStateException( e.getMessage(), e );
		}

		// This check runs only after the instance is created, so a class that is not a StateHolder
		// is still instantiated before it is rejected.
		if( !(this.wrappedValueBinding instanceof StateHolder) )
		{
		    throw new IllegalStateException( "Wrapped ValueBinding is not a StateHolder instance" );
		}

		((StateHolder)this.wrappedValueBinding).restoreState( context, stateArray[1] );
	}

	/* (non-Javadoc)
	 * @see javax.faces.component.StateHolder#isTransient()
	 */
	@Override
	public boolean isTransient()
	{
		return( ((StateHolder)this.wrappedValueBinding).isTransient() );
	}

	/* (non-Javadoc)
	 * @see javax.faces.component.StateHolder#setTransient(boolean)
	 */
	@Override
	public void setTransient( final boolean newTransientValue )
	{
		((StateHolder)this.wrappedValueBinding).setTransient( newTransientValue );
	}
	
	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException 
	{
		FacesContext facesContext = FacesContext.getCurrentInstance();
		// Serialization goes through saveState and restoreState, which need a current
		// FacesContext. Outside a faces request both directions fail with IOException.
		if(facesContext == null)
			throw new IOException( "FacesContext is not available" ) ;
		
		Object state = in.readObject();
		restoreState(facesContext, state);
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(final ObjectOutput out) throws IOException 
	{
		FacesContext facesContext = FacesContext.getCurrentInstance();
		if(facesContext == null)
			throw new IOException( "FacesContext is not available" ) ;

		Object saveState = saveState(facesContext);
		out.writeObject( saveState );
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
		// For example, a 50-character expression is returned whole. A 300-character text holding
		// "#{a.b}" and "#{c}" becomes "#{a.b} ... #{c}".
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
		// If a long expression contains no #{...} binding, the first 100 characters are kept and
		// "..." is appended.
		if( b.length() < 1 )
		{
			b.append( s, 0, 100 ).append( "..." );
		}
		return b.toString();
	}
	
	//---------------------------------------------------------------
    // Protected Variables
	//---------------------------------------------------------------

    /** Actual value binding implementation to be wrapped */
	protected ValueBinding wrappedValueBinding;
	
	/** The flag to determine whether this value expression is to suppress warnings if any errors occur while getting the value. */
	protected boolean shouldSuppressWarning;
	
	/** The pattern for searching of EL expressions */
	protected static final Pattern RE_BINDING = Pattern.compile("#\\{[^}]*\\}");
}
