// Stand-in for the SOAP stack's electric.util.Context: a property bag handed to bindings and interceptors.
package electric.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named properties of a binding or of one message exchange. {@link #addProperty} collects several values
 * under one name; {@link #getProperty} then returns the first of them.
 */
public class Context
{
	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public synchronized Object getProperty( String name )
	{
		Object value = properties.get( name );
		if( value instanceof MultiValue )
		{
			List<Object> values = ((MultiValue)value).values;
			return values.isEmpty() ? null : values.get( 0 );
		}
		return value;
	}

	public String getStringProperty( String name )
	{
		Object value = getProperty( name );
		return value == null ? null : value.toString();
	}

	public synchronized void setProperty( String name, Object value )
	{
		if( value == null )
			properties.remove( name );
		else
			properties.put( name, value );
	}

	/** Adds a value to the ones held under the name. */
	public synchronized void addProperty( String name, Object value )
	{
		Object current = properties.get( name );
		MultiValue multi;
		if( current instanceof MultiValue )
			multi = (MultiValue)current;
		else
		{
			multi = new MultiValue();
			if( current != null )
				multi.values.add( current );
			properties.put( name, multi );
		}
		multi.values.add( value );
	}

	/** All values held under the name, in the order they were added. */
	public synchronized List<Object> getProperties( String name )
	{
		Object value = properties.get( name );
		if( value instanceof MultiValue )
			return new ArrayList<Object>( ((MultiValue)value).values );
		List<Object> list = new ArrayList<Object>();
		if( value != null )
			list.add( value );
		return list;
	}

	public synchronized void removeProperty( String name )
	{
		properties.remove( name );
	}

	private static class MultiValue
	{
		final List<Object> values = new ArrayList<Object>();
	}
}
