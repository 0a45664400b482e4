// Stand-in for the maker's g11n formatting context: a locale, a time zone, a currency and the date and
// number patterns of DateFormatContext / NumberFormatContext, building java.text formats from them.
package com.zallador.g11n.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.TimeZone;

public class iContext {

	private final Locale locale;
	private TimeZone timeZone = TimeZone.getDefault();
	private Currency currency;
	private DateFormatContext dateFormatContext;
	private NumberFormatContext numberFormatContext;

	public iContext() {
		this(Locale.getDefault());
	}

	public iContext(Locale locale) {
		this.locale = locale != null ? locale : Locale.getDefault();
		dateFormatContext = new DateFormatContext(this.locale);
		numberFormatContext = new NumberFormatContext(this.locale);
	}

	public void setTimeZone(String id) {
		timeZone = TimeZone.getTimeZone(id);
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setCurrency(String code) {
		currency = Currency.getInstance(code);
	}

	public DateFormatContext getDateFormatContext() {
		return dateFormatContext;
	}

	public void setDateFormatContext(DateFormatContext context) {
		dateFormatContext = context;
	}

	public NumberFormatContext getNumberFormatContext() {
		return numberFormatContext;
	}

	public void setNumberFormatContext(NumberFormatContext context) {
		numberFormatContext = context;
	}

	/** The short (style 3) date pattern. */
	public String getDatePattern() {
		return dateFormatContext.getDatePattern(DateFormat.SHORT);
	}

	/** The short (style 3) time pattern. */
	public String getTimePattern() {
		return dateFormatContext.getTimePattern(DateFormat.SHORT);
	}

	/** Replaces the short (style 3) time pattern. */
	public void setTimePattern(String pattern) {
		dateFormatContext.setTimePattern(DateFormat.SHORT, pattern);
	}

	/**
	 * A format for the given date and time styles (0 FULL to 3 SHORT, -1 for none) in this context's
	 * time zone.
	 */
	public DateFormat getDateFormatInstance(int dateStyle, int timeStyle) {
		String time = timeStyle < 0 ? null : dateFormatContext.getTimePattern(timeStyle);
		return createDateFormat(dateStyle, time);
	}

	/**
	 * As {@link #getDateFormatInstance(int, int)}, with the time shown to the minute (precision 0), the
	 * second (1) or the millisecond (2).
	 */
	public DateFormat getDateFormatInstance(int dateStyle, int timeStyle, int timePrecision) {
		String time = timeStyle < 0 ? null : dateFormatContext.getTimePattern(timeStyle);
		if (time != null) {
			time = time.replaceAll("[:.,]?S+", "").replaceAll("[:.,]?s+", "");
			String extra = timePrecision >= 2 ? ":ss.SSS" : timePrecision == 1 ? ":ss" : "";
			int m = time.lastIndexOf('m');
			time = m >= 0 ? time.substring(0, m + 1) + extra + time.substring(m + 1) : time + extra;
		}
		return createDateFormat(dateStyle, time);
	}

	private DateFormat createDateFormat(int dateStyle, String time) {
		String date = dateStyle < 0 ? null : dateFormatContext.getDatePattern(dateStyle);
		String pattern;
		if (date != null && time != null) {
			pattern = dateFormatContext.getDateTimeOrder().replace("{1}", date).replace("{0}", time);
		} else {
			pattern = date != null ? date : time;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
		format.setTimeZone(timeZone);
		return format;
	}

	/**
	 * A format for the number pattern slot (0 number, 1 currency, 2 percent, 3 scientific, 4 integer).
	 */
	public NumberFormat getNumberFormatInstance(int slot) {
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
		if (currency != null) {
			symbols.setCurrency(currency);
		}
		DecimalFormat format = new DecimalFormat(numberFormatContext.getPattern(slot), symbols);
		if (currency != null && slot == 1) {
			format.setCurrency(currency);
		}
		if (slot == 4) {
			format.setParseIntegerOnly(true);
		}
		return format;
	}
}
