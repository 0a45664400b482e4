package com.talrero.caf.faces.data.object;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import javax.faces.context.FacesContext;

/**
 * A range of dates, either relative to the current date (a named range such as THIS_DAY,
 * PREVIOUS_WEEK or NEXT_YEAR) or fixed: a span in milliseconds from an anchor date (the current
 * time when no date is given). A negative span reaches into the past, a positive one into the
 * future; Long.MIN_VALUE and Long.MAX_VALUE leave the range open toward the past or the future.
 */
public class DateRange implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Start of an open range; compared by identity.
	 */
	public static final Date BEGINNING_OF_TIME = new Date(Long.MIN_VALUE);

	/**
	 * End of an open range; compared by identity.
	 */
	public static final Date END_OF_TIME = new Date(Long.MAX_VALUE);

	/**
	 * Name of the relative range (THIS_, PREVIOUS_ or NEXT_ followed by DAY, WEEK, MONTH or YEAR).
	 */
	protected String m_relativeRange = "";

	/**
	 * Span of a fixed range in milliseconds; 0 when the range is not fixed.
	 */
	protected long m_fixedRange;

	/**
	 * Anchor of a fixed range; null for the current time.
	 */
	protected Date m_date;

	/**
	 * Calendar (time zone, locale) used to calculate relative ranges; not kept in the state.
	 */
	protected transient Calendar m_controlCalendar;

	/**
	 * Creates an empty range.
	 */
	public DateRange()
	{
	}

	/**
	 * Creates a fixed range.
	 * @param fixedRange span in milliseconds from the date (negative: toward the past)
	 * @param date the anchor date; null for the current time
	 */
	public DateRange(long fixedRange, Date date)
	{
		m_fixedRange = fixedRange;
		m_date = date;
	}

	public String getRelativeRange()
	{
		return m_relativeRange;
	}

	/**
	 * Makes this a relative range; the fixed range and date are cleared.
	 */
	public void setRelativeRange(String relativeRange)
	{
		// Null is stored as an empty string, so isSet and calculate can call length() without a
		// null check.
		m_relativeRange = (relativeRange != null) ? relativeRange : "";
		m_fixedRange = 0;
		m_date = null;
	}

	public long getFixedRange()
	{
		return m_fixedRange;
	}

	/**
	 * Makes this a fixed range from the current time; the relative range is cleared.
	 */
	public void setFixedRange(long fixedRange)
	{
		// The anchor date is kept, so a date given to the constructor still anchors the new span.
		m_fixedRange = fixedRange;
		m_relativeRange = "";
	}

	public Date getDate()
	{
		return m_date;
	}

	public void setControlCalendar(Calendar calendar)
	{
		m_controlCalendar = calendar;
	}

	/**
	 * @return true when the range restricts dates: it is relative or fixed
	 */
	public boolean isSet()
	{
		return m_relativeRange.length() > 0 || m_fixedRange != 0;
	}

	public Date calculateStart()
	{
		return calculate(getCalendar(), true);
	}

	public Date calculateEnd()
	{
		return calculate(getCalendar(), false);
	}

	public Date calculateStart(FacesContext context)
	{
		return calculate(getCalendar(), true);
	}

	public Date calculateEnd(FacesContext context)
	{
		return calculate(getCalendar(), false);
	}

	/**
	 * @param calendar gives the time zone and first day of week of relative ranges
	 */
	public Date calculateStart(FacesContext context, Calendar calendar)
	{
		// The clone keeps the caller's calendar from being moved by the field changes in
		// calculateRelative.
		return calculate(calendar != null ? (Calendar) calendar.clone() : getCalendar(), true);
	}

	/**
	 * @param calendar gives the time zone and first day of week of relative ranges
	 */
	public Date calculateEnd(FacesContext context, Calendar calendar)
	{
		return calculate(calendar != null ? (Calendar) calendar.clone() : getCalendar(), false);
	}

	protected Calendar getCalendar()
	{
		// The clone lets the control calendar be reused across calls. Without one, the default
		// time zone and locale apply.
		return (m_controlCalendar != null) ? (Calendar) m_controlCalendar.clone() : Calendar.getInstance();
	}

	/**
	 * Calculates one bound of the range. A relative range covers whole periods: its end is the last
	 * millisecond of the period. An unset range has no bounds (null).
	 */
	protected Date calculate(Calendar calendar, boolean start)
	{
		if (m_relativeRange.length() > 0)
		{
			return calculateRelative(calendar, start);
		}
		if (m_fixedRange == 0)
		{
			// When the range is neither relative nor fixed, both bounds are the anchor date, or
			// null if none was set.
			return m_date;
		}
		long anchor = (m_date != null) ? m_date.getTime() : System.currentTimeMillis();
		if (m_fixedRange == Long.MIN_VALUE)
		{
			// The shared constants are returned, not copies, so callers can recognise open bounds
			// by identity.
			return start ? BEGINNING_OF_TIME : new Date(anchor);
		}
		if (m_fixedRange == Long.MAX_VALUE)
		{
			return start ? new Date(anchor) : END_OF_TIME;
		}
		// The start is always the earlier bound. For example, an anchor of 1000 with a span of
		// -500 gives a start of 500 and an end of 1000.
		long other = anchor + m_fixedRange;
		if (m_fixedRange < 0)
		{
			return start ? new Date(other) : new Date(anchor);
		}
		return start ? new Date(anchor) : new Date(other);
	}

	protected Date calculateRelative(Calendar calendar, boolean start)
	{
		// The name is split at its first underscore, so THIS_DAY gives THIS and DAY. A name
		// without an underscore, or with an unknown part, throws IllegalArgumentException.
		int sep = m_relativeRange.indexOf('_');
		if (sep == -1)
		{
			throw new IllegalArgumentException(m_relativeRange);
		}
		String when = m_relativeRange.substring(0, sep);
		String unit = m_relativeRange.substring(sep + 1);

		int field;
		// The time is cleared before the unit is applied, so every period starts at midnight.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if ("DAY".equals(unit))
		{
			field = Calendar.DAY_OF_MONTH;
		}
		else if ("WEEK".equals(unit))
		{
			field = Calendar.WEEK_OF_YEAR;
			// For example, with Monday as the first day and today a Sunday, the offset is -1,
			// which becomes 6, so the calendar goes back six days to Monday.
			int offset = calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek();
			calendar.add(Calendar.DAY_OF_MONTH, -(offset < 0 ? offset + 7 : offset));
		}
		else if ("MONTH".equals(unit))
		{
			field = Calendar.MONTH;
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		}
		else if ("YEAR".equals(unit))
		{
			field = Calendar.YEAR;
			calendar.set(Calendar.DAY_OF_YEAR, 1);
		}
		else
		{
			throw new IllegalArgumentException(m_relativeRange);
		}

		if ("PREVIOUS".equals(when))
		{
			calendar.add(field, -1);
		}
		else if ("NEXT".equals(when))
		{
			calendar.add(field, 1);
		}
		else if (!"THIS".equals(when))
		{
			throw new IllegalArgumentException(m_relativeRange);
		}

		if (start)
		{
			return calendar.getTime();
		}
		// The end is the next period's start minus 1 ms. For example, THIS_MONTH in a 31-day month
		// ends at 23:59:59.999 on the 31st.
		calendar.add(field, 1);
		calendar.add(Calendar.MILLISECOND, -1);
		return calendar.getTime();
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof DateRange))
		{
			return false;
		}
		DateRange r = (DateRange) o;
		return m_relativeRange.equals(r.m_relativeRange) && m_fixedRange == r.m_fixedRange
			&& (m_date == null ? r.m_date == null : m_date.equals(r.m_date));
	}

	@Override
	public int hashCode()
	{
		// The same three fields as in equals are combined; the long is folded to an int the way
		// Long.hashCode does it.
		return m_relativeRange.hashCode() ^ (int) (m_fixedRange ^ (m_fixedRange >>> 32))
			^ (m_date != null ? m_date.hashCode() : 0);
	}
}
