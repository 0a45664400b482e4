/*
 * Atom date element that keeps both epoch milliseconds in m_ms and a text form in m_content.
 * Dates, numbers and strings go through setDate. Maps and content providers use Element's property
 * handling, where a "content" value is passed to setDate.
 */
package com.talrero.caf.faces.data.export.atom;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.IContentProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class Date extends Element {
	public static Pattern IS_RFC3339_DATE = Pattern.compile( //
			"\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}(\\.\\d+)?" + //
					"(Z|[+-]\\d{2}:\\d{2})" // UTC or zone offset
	);

	public static DateFormat RFC3339_DATE_FORMAT = null;
	static {
		// The pattern ends in a literal Z and the zone is fixed to UTC, so only UTC strings parse
		// exactly; other offsets fail with this format.
		RFC3339_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
				Locale.US); // Assumes UTC
		RFC3339_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	protected long m_ms;

	public Date() {
		super();
	}

	public Date(Object o) {
		super(o);
	}

	/**
	 * Any value that is neither a Map nor a provider is treated as the date itself.
	 */
	protected void initialize(Object o) {
		if (o instanceof Map || o instanceof IContentProvider) {
			super.initialize(o);
		} else {
			setDate(o);
		}
	}

	protected void setProperties(IContentProvider provider, Collection<?> props) {
		if (props.remove("content")) {
			Object value = firstValue(provider.getValue("content"));
			setDate(value);
		}
		super.setProperties(provider, props);
	}

	public void setContent(String content) {
		setDate(content);
	}

	protected void setDate(Object o) {
		java.util.Date d = null;
		// A null value clears the text but leaves m_ms unchanged.
		if (o == null) {
			// Clear content
			m_content = null;
			return;
		} else if (o instanceof java.util.Date) {
			d = (java.util.Date) o;
		} else if (o instanceof Number) {
			d = new java.util.Date(((Number) o).longValue());
		} else {
			String s = o.toString();
			// A string that fits the pattern keeps its own text and offset. Its milliseconds come
			// from OffsetDateTime.
			if (IS_RFC3339_DATE.matcher(s).matches()) {
				// keep a matching RFC3339 string as given
				try {
					m_ms = OffsetDateTime.parse(s).toInstant().toEpochMilli();
					m_content = s;
					// If the string fits the pattern but OffsetDateTime cannot parse it, the code
					// falls through to java.util.Date parsing.
					return;
				} catch (DateTimeParseException pe) {
					// Ignore
				}
			}
			try {
				d = new java.util.Date(s);
			} catch (IllegalArgumentException iae) {
				// The parse failure is replaced by a localized message that includes the rejected
				// string.
				throw new IllegalArgumentException(
						ContextUtils.localizeMessage("POP.016.0025",
								new Object[] { s }));
			}
		}
		// Other inputs are formatted in UTC to whole seconds, so any milliseconds remain only in
		// m_ms.
		m_ms = d.getTime();
		// SimpleDateFormat is not thread-safe, and this instance is shared by all Date elements,
		// so each use locks on it.
		synchronized (RFC3339_DATE_FORMAT) {
			m_content = RFC3339_DATE_FORMAT.format(d);
		}
	}

	public long getMs() {
		return m_ms;
	}

	public void setMs(long ms) {
		// Goes through setDate so the milliseconds and the text stay in step.
		setDate(new java.util.Date(ms));
	}
}
