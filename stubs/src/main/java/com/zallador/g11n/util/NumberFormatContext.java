// Stand-in for the maker's g11n number format settings: the patterns of a locale for the slots
// 0 number, 1 currency, 2 percent, 3 scientific, 4 integer, taken from java.text, each replaceable.
package com.zallador.g11n.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberFormatContext {

	private final String[] patterns = new String[5];

	public NumberFormatContext(Locale locale) {
		patterns[0] = toPattern(NumberFormat.getNumberInstance(locale));
		patterns[1] = toPattern(NumberFormat.getCurrencyInstance(locale));
		patterns[2] = toPattern(NumberFormat.getPercentInstance(locale));
		patterns[3] = "0.###E0";
		patterns[4] = toPattern(NumberFormat.getIntegerInstance(locale));
	}

	private static String toPattern(NumberFormat format) {
		return format instanceof DecimalFormat ? ((DecimalFormat) format).toPattern() : "#,##0.###";
	}

	public String getPattern(int slot) {
		return patterns[slot];
	}

	public void setPattern(int slot, String pattern) {
		patterns[slot] = pattern;
	}
}
