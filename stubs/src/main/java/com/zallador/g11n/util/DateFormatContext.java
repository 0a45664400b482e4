// Stand-in for the maker's g11n date format settings: the date and time patterns of a locale for the
// java.text.DateFormat styles 0 (FULL) to 3 (SHORT), taken from java.text, each replaceable.
package com.zallador.g11n.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatContext {

	private final String[] datePatterns = new String[4];
	private final String[] timePatterns = new String[4];
	private String dateTimeOrder;

	public DateFormatContext(Locale locale) {
		for (int style = 0; style < 4; style++) {
			datePatterns[style] = ((SimpleDateFormat) DateFormat.getDateInstance(style, locale)).toPattern();
			timePatterns[style] = ((SimpleDateFormat) DateFormat.getTimeInstance(style, locale)).toPattern();
		}
		// the order of date ({1}) and time ({0}) in the locale's combined short format
		String both = ((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale)).toPattern();
		int d = both.indexOf(datePatterns[DateFormat.SHORT]);
		int t = both.indexOf(timePatterns[DateFormat.SHORT]);
		if (d >= 0 && t >= 0) {
			dateTimeOrder = both.replace(datePatterns[DateFormat.SHORT], "{1}").replace(timePatterns[DateFormat.SHORT], "{0}");
		} else {
			dateTimeOrder = "{1} {0}";
		}
	}

	public String getDatePattern(int style) {
		return datePatterns[style];
	}

	public void setDatePattern(int style, String pattern) {
		datePatterns[style] = pattern;
	}

	public String getTimePattern(int style) {
		return timePatterns[style];
	}

	public void setTimePattern(int style, String pattern) {
		timePatterns[style] = pattern;
	}

	/**
	 * The order of date and time in a combined format, e.g. "{1} {0}": {1} stands for the date, {0} for the time.
	 */
	public String getDateTimeOrder() {
		return dateTimeOrder;
	}
}
