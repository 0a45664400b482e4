package com.talrero.caf.wsclient.util;

import java.lang.reflect.Array;

/**
 * Builds hash codes field by field for the hashCode methods of the service data types, to match
 * {@link EqualsUtil}: start with a seed, then fold in each field with <code>hash(result, field)</code>.
 * Arrays are hashed by their elements.
 */
public final class HashCodeUtil
{
	/**
	 * Each fold multiplies the running value by 37 and adds the field, e.g. seed 17 with int 5
	 * gives 37 * 17 + 5 = 634.
	 */
	private static final int ODD_PRIME_NUMBER = 37;

	private HashCodeUtil()
	{
	}

	public static int hash( int aSeed, boolean aBoolean )
	{
		return firstTerm( aSeed ) + (aBoolean ? 1 : 0);
	}

	/**
	 * Also serves byte and short.
	 */
	public static int hash( int aSeed, int aInt )
	{
		// Overflow wraps silently, which still gives a usable hash. Long, float and double values
		// go to the Object overload and hash through their box.
		return firstTerm( aSeed ) + aInt;
	}

	/**
	 * A null object adds 0; an array adds each of its elements.
	 */
	public static int hash( int aSeed, Object aObject )
	{
		int result = aSeed;
		if( aObject == null )
		{
			// Null hashes like int 0, giving 37 * seed.
			result = hash( result, 0 );
		}
		else if( !aObject.getClass().isArray() )
		{
			result = hash( result, aObject.hashCode() );
		}
		else
		{
			// An empty array adds nothing and returns the seed unchanged, unlike null. Array.get
			// boxes primitive elements, and nested arrays are hashed element by element.
			int length = Array.getLength( aObject );
			for( int idx = 0; idx < length; ++idx )
			{
				result = hash( result, Array.get( aObject, idx ) );
			}
		}
		return result;
	}

	private static int firstTerm( int aSeed )
	{
		return ODD_PRIME_NUMBER * aSeed;
	}
}
