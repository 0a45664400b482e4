package com.talrero.caf.wsclient.util;

import java.util.Objects;

/**
 * Field-by-field equality for the equals methods of the service data types. Arrays are equal when
 * their elements are (deeply) equal, so two data objects holding equal arrays compare equal.
 */
public final class EqualsUtil
{
	/**
	 * No instances; all methods are static.
	 */
	private EqualsUtil()
	{
	}

	public static boolean areEqual( boolean aThis, boolean aThat )
	{
		return aThis == aThat;
	}

	/**
	 * Also serves byte, short and int.
	 */
	public static boolean areEqual( long aThis, long aThat )
	{
		// Widening to long keeps the values exact, so int, short and byte comparisons match ==.
		return aThis == aThat;
	}

	/**
	 * True if both are null, or equal; arrays (also of primitives) are compared element by element.
	 */
	public static boolean areEqual( Object aThis, Object aThat )
	{
		// Float and double arguments are boxed into this overload, so NaN equals NaN and 0.0
		// differs from -0.0.
		return Objects.deepEquals( aThis, aThat );
	}
}
