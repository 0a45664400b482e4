package com.talrero.caf.common;

/**
 * Equality helpers.
 */
public class EqualsUtil {

	/**
	 * Returns true if both objects are null or equal.
	 *
	 * @see ObjectUtil#equal(Object, Object)
	 */
	public static boolean areEqual(Object obj1, Object obj2) {
		return ObjectUtil.equal(obj1, obj2);
	}

	/**
	 * Compares two strings in a time that depends only on their lengths, not on where they first
	 * differ, so the comparison of secret values such as hashes leaks nothing through timing.
	 * Returns true if both are null or both hold the same characters.
	 */
	public static boolean areEqualWithConstantTiming(String str1, String str2) {
		if (str1 == null || str2 == null) {
			return str1 == str2;
		}
		int diff = str1.length() ^ str2.length();
		int len = Math.max(str1.length(), str2.length());
		for (int i = 0; i < len; i++) {
			char c1 = i < str1.length() ? str1.charAt(i) : 0;
			char c2 = i < str2.length() ? str2.charAt(i) : 0;
			diff |= c1 ^ c2;
		}
		return diff == 0;
	}
}
