/*
 * Static string helper: isEmpty is true for null or zero length, false for whitespace-only text.
 */
package com.talrero.caf.rules;

public class RulesTools
{

	public static boolean isEmpty(String str)
	{
		return str == null || str.length() == 0;
	}

}
