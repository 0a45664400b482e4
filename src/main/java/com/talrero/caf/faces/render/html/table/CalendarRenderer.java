/*
 * Renders a CalendarTable as an HTML calendar. It wraps the base table markup in a div and writes
 * the calendar body from writeTableEnd instead of through child rendering. For each display unit,
 * writeCalendar emits a thead of weekday names and a tbody of CalendarRow bands, each one week
 * wide, or as many days wide as the rows attribute in a day view. A CalendarRow builds its grid
 * lazily: it fixes its date range, fetches the events in it, gives each DayColumn TimeSlots for
 * timed events, and packs all-day and multi-day events into TimeSlotRows. Each TimeSlot computes
 * its own row and column spans, which the write methods turn into rowspan and colspan attributes
 * while skipping covered cells. Every step reuses the one Calendar from the table's calendar
 * context and sets its time before reading it; day_span reads that calendar through temp_calendar,
 * which writeCalendar sets.
 */
package com.talrero.caf.faces.render.html.table;

import com.ibm.icu.util.Calendar;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.component.table.html.CalendarTable;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.context.DateUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.calendar.CalendarDay;
import com.talrero.caf.faces.data.calendar.ICalendarDay;
import com.talrero.caf.faces.data.calendar.ICalendarEvent;
import com.talrero.caf.faces.util.LogUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Render a calendar table, which is based on the TableRenderer class.
 * 
 */
public class CalendarRenderer extends TableRenderer {
	/**
	 * Millisecond durations for common intervals, for example MS_HOUR is 60000 × 60 = 3,600,000
	 * and MS_DAY is 86,400,000.
	 */
	public static final long MS_MINUTE = 60000;
	public static final long MS_QUARTER_HOUR = MS_MINUTE * 15;
	public static final long MS_HALF_HOUR = MS_MINUTE * 30;
	public static final long MS_HOUR = MS_MINUTE * 60;
	public static final long MS_DAY = MS_HOUR * 24;

	/**
	 * Fallbacks used by CalendarRow when the table has no startHour, endHour or timeIncrement
	 * attribute; with these values a day has (23 − 0) × (60 / 30) + 1 = 47 time slots.
	 */
	public static final int DEFAULT_START_HOUR = 0;
	public static final int DEFAULT_END_HOUR = 23;
	public static final int DEFAULT_TIME_INCREMENT = 30;

	/**
	 * Holds the table calendar captured by writeCalendar; zero_time reads it through getCalendar,
	 * so day_span and every span calculation built on it depend on writeCalendar having run first.
	 */
	private Calendar temp_calendar;

	/**
	 * Overridden to return false.
	 *
	 * @see TableRenderer#getRendersChildren()
	 */
	public boolean getRendersChildren() {
		// The table's children are not encoded by the base loop; writeCalendar renders the header
		// facet and the event facet itself through renderComponent.
		return false;
	}

	/**
	 * Opens a wrapper div with the calendar style class before the base table start; writeTableEnd
	 * closes it after the base table end.
	 */
	protected void writeTableStart(FacesContext context, UIComponent comp) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		writer.startElement("div", comp);
		writer.writeAttribute("class", "caf_calendar_table", null);
		super.writeTableStart(context, comp);
	}

	protected void writeTableEnd(FacesContext context, UIComponent comp) throws IOException {
		// The calendar body is written here, after the base class has opened the table and before
		// it closes it.
		writeCalendar(context, comp);
		super.writeTableEnd(context, comp);
		ResponseWriter writer = context.getResponseWriter();
		writer.endElement("div");
		writer.writeText("\n", null);
	}

	/**
	 * This method renders the calendar cells (TDs).
	 *
	 * @param context
	 * @param uiTable
	 * @throws IOException
	 */
	public synchronized void writeCalendar(FacesContext context, UIComponent uiTable)
			throws IOException {
		// Only render if UIData comp exists and is rendered
		if(!(uiTable instanceof UIData) || !uiTable.isRendered())
			return;
		// Only a CalendarTable supplies the calendar context, day indexes and events used below;
		// other UIData components produce no calendar cells.
		if(!(uiTable instanceof CalendarTable))
			return;
		CalendarTable calendarTable = (CalendarTable) uiTable;

		Calendar calendar = calendarTable.getCalendarContext().getCalendar();
		// The context calendar is stored for day_span, which is why the method is synchronized;
		// the same Calendar object is moved by most steps below, so each step sets its time before
		// reading it.
		temp_calendar = calendar;
		int first = calendarTable.getFirst();
		int numUnits = calendarTable.getRows();

		if (numUnits < 1)
			numUnits = 1;

		// Check if this is an AJAX refresh,
		// and get the correct first and numUnits.
		boolean refill = TableUtils.isRefill(context, uiTable);
		// During an AJAX refill the range comes from the __refill_first and __refill_rows
		// attributes, with the table's own values passed as defaults to ConvertUtils.intValue.
		if (refill) {
			first = ConvertUtils.intValue(uiTable.getAttributes().get("__refill_first"), first);
			numUnits = ConvertUtils.intValue(uiTable.getAttributes().get("__refill_rows"), numUnits);
		}

		ResponseWriter writer = context.getResponseWriter();
		// Always render the same number of tbody sections, even if empty.
		int unitsToDisplay = calcNumUnits(calendarTable);
		// Each unit index is added to first to select a table row; the row and day index are
		// cleared to -1 before the new row and its first day are chosen.
		for (int unit = 0; unit < unitsToDisplay; unit++) {
			// Set to the first day of the unit.
			calendarTable.setRowIndex(-1);
			calendarTable.setDayIndex(-1);
			calendarTable.setRowIndex(first + unit);
			calendarTable.setDayIndex(0);
			// A unit whose first day is not available writes nothing, not even a header.
			if(calendarTable.isDayAvailable()) {
				writeCalendarHeader(context, calendarTable);

				// Writing the header renders the header facet between the availability check and
				// this point, so the row and day index are set again before the unit's first day
				// is read.
				calendarTable.setRowIndex(first + unit);
				calendarTable.setDayIndex(0);
				ICalendarDay unitStartDay = calendarTable.getDay();
				// A missing first day is reported both in the log and as an error message on the
				// table's client id; that unit keeps its header but gets no tbody.
				if (unitStartDay == null) {
					String msg = ContextUtils.localizeMessage("POP.016.0044");
					LogUtils.log(LogUtils.LEVEL_ERROR,
							context.getExternalContext().getRequestContextPath()
									+ context.getViewRoot().getViewId()
									+ ": " + msg);
					FacesMessage facesmsg = new FacesMessage(
							FacesMessage.SEVERITY_ERROR, msg, null);
					context.addMessage(calendarTable.getClientId(context), facesmsg);
				} else {
					writer.startElement("tbody", calendarTable);
					writer.writeText("\n", null);

					Date unitStartDate = unitStartDay.getDay();
					// Example for a month view whose 1st falls on a Wednesday, with Sunday as
					// DAY_OF_WEEK 1: 7 columns, offset 3 and 31 days give ceil(34 / 7) = 5 rows.
					int colsToDisplay = calcNumColumns(calendarTable);
					int rowsToDisplay = calcNumRows(calendarTable, unitStartDate);
					int weekDayOffset = calcColumnOffset(calendarTable, unitStartDate);
					for (int rowIdx = 0; rowIdx < rowsToDisplay; rowIdx++) {
						// Change date based on column offset
						calendar.setTime(unitStartDate);
						// Row start is the unit start plus rowIdx × columns − offset days; with 7
						// columns and offset 3, row 0 starts 3 days before the 1st and row 2
						// starts 11 days after it.
						calendar.add(Calendar.DAY_OF_YEAR, (rowIdx * colsToDisplay)
								- weekDayOffset);
						// Shift one hour off the start of the day so day boundaries
						// are not hit exactly (e.g. around DST changes).
						calendar.add(Calendar.HOUR_OF_DAY, 1);
						Date rowStartDate = calendar.getTime();

						// The row computes nothing yet; its grid is built on the first request for
						// its day list in writeCalendarRow.
						CalendarRow calendarRow = new CalendarRow(calendarTable,
								colsToDisplay, rowStartDate);
						writeCalendarRow(context, calendarTable, calendarRow);
					}
					writer.endElement("tbody");
					writer.writeText("\n", null);
				}
			}
		}
		// Clears the table position so later processing does not see the last unit's row and day.
		calendarTable.setRowIndex(-1);
		calendarTable.setDayIndex(-1);
	}

	/** do nothing */
	protected void writeTableHeader(FacesContext context, UIData table) throws IOException {
	}

	/**
	 * Writes the thead for one unit: an optional row holding the header facet across every column,
	 * then a row of short weekday names.
	 */
	protected void writeCalendarHeader(FacesContext context, UIData table) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		CalendarTable calendarTable = (CalendarTable) table;
		UIComponent header = table.getHeader();

		writer.startElement("thead", table);
		writer.writeText("\n", null);
		Calendar calendar = calendarTable.getCalendarContext().getCalendar();
		int cols = calcNumColumns(calendarTable);
		Date unitStartDate = calendarTable.getUnitStartDate();
		// Widths are integer percentages: 7 columns get 100 / 7 = 14% each; with the left header
		// they get 90 / 7 = 12%, the extra left cell takes 10%, and the header facet spans 8
		// cells.
		int columnWidth = 100 / cols;
		int headerSpan = cols;

		boolean displayLeft = ConvertUtils
				.isTrue(calendarTable.getAttributes().get(
						"displayLeftHeader"));
		if (displayLeft) {
			columnWidth = 90 / cols;
			headerSpan = cols + 1;
		}

		// Table Header
		if(header != null) {
			writer.startElement("tr", table);
			String headerClass = calendarTable.getHeaderClass();
			if(StringTools.notEmpty(headerClass))
				writer.writeAttribute("class", headerClass, null);
			writer.startElement("th", null);
			writer.writeAttribute("colspan", headerSpan, null);
			renderComponent(context, header);
			writer.endElement("th");
			writer.endElement("tr");
			writer.writeText("\n", null);
		}

		// correct start of week if showing days or a week
		int startWeekday = 0;
		String unit = calendarTable.getDisplayUnits();
		if("day".equals(unit) || "week".equals(unit)) {
			calendar.setTime(unitStartDate);
			startWeekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		}

		// Render the day names (1st row)
		writer.startElement("tr", calendarTable);
		// Falls back to column-header when no columnHeaderClass attribute is set.
		String columnHeaderClass = ConvertUtils.toString(calendarTable.getAttributes().get("columnHeaderClass"));
		if(StringTools.isEmpty(columnHeaderClass))
			columnHeaderClass = "column-header";
		writer.writeAttribute("class", columnHeaderClass, null);
		if (displayLeft) {
			// render empty cell
			writeEmptyCell(context, calendarTable, 10);
		}
		for (int c = 0; c < cols; c++) {
			// Each name is derived from the unit start: move to the start weekday within its week,
			// then add c days.
			calendar.setTime(unitStartDate);
			calendar.set(Calendar.DAY_OF_WEEK, 1 + startWeekday);
			calendar.add(Calendar.DAY_OF_WEEK, c);
			writer.startElement("th", calendarTable);
			writer.writeAttribute("width", Integer.toString(columnWidth) + "%", null);
			// Format the short name of the day in the week
			writer.writeText(getDayShortName(context, calendar), null);
			writer.endElement("th");
		}
		writer.endElement("tr");
		writer.endElement("thead");
		writer.writeText("\n", null);
	}

	/**
	 * Writes one band: a tr of day labels, then the all-day rows, then the timed slot rows;
	 * getDayList builds the row's grid, and the later calls reuse it.
	 */
	public void writeCalendarRow(FacesContext context,
			CalendarTable calendarTable, CalendarRow calendarRow)
			throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		writer.startElement("tr", calendarTable);
		boolean displayLeft = ConvertUtils
				.isTrue(calendarTable.getAttributes().get(
						"displayLeftHeader"));
		// A width of 0 makes writeEmptyCell leave out the width attribute.
		if (displayLeft)
			writeEmptyCell(context, calendarTable, 0);

		List<DayColumn> dayList = calendarRow.getDayList();
		//Render the day header (1st and 2nd row) dates
		//1st row displays day
		//2nd row display events All Day
		for (DayColumn calendarDay : dayList)
			writeCalendarDayLabel(context, calendarTable, calendarDay);
		writer.endElement("tr");
		writer.writeText("\n", null);
		//Display All Day Events
		writeAllDayEvents(context, calendarRow);
		//Display events with a begin and end time
		writeSubDayEvents(context, calendarRow);
	}

	/**
	 * Writes the cell (TD) holding the day number label of a day column.
	 */
	public void writeCalendarDayLabel(FacesContext context, CalendarTable calendarTable, ICalendarDay day) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		Locale locale;
		String format;
		writer.startElement("td", calendarTable);
		String headerClass = "day-header " + ConvertUtils.toString(calendarTable.getAttributes().get("cellClass"));
		writer.writeAttribute("class", headerClass, null);
		if(day != null) {
			Calendar calendar = calendarTable.getCalendarContext().getCalendar();
			calendar.setTime(day.getDay());
			format = "d";
			// The first day of a month uses the localized format message instead of the bare day
			// number d.
			if (calendar.get(Calendar.DAY_OF_MONTH) == 1)
				format = ContextUtils.localizeMessage("render.html.input.CalendarRenderer.format");
			locale = calendarTable.getCalendarContext().getLocale();
			String displayDate = getDayHeader(locale, format, calendar);
			writer.writeText(displayDate, null);
		} else
			writer.write("&nbsp;");
		writer.endElement("td");
		writer.writeText("\n", null);
	}

	/**
	 * Writes the left time label cell; only slots whose start minute is 0 get text, so with a
	 * 30-minute increment 9:00 is labelled and 9:30 is blank.
	 */
	public void writeTimeSlotHeader(FacesContext context, TimeSlot timeSlot) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		CalendarRow calendarRow = timeSlot.getCalendarRow();
		Calendar calendar = calendarRow.getCalendarTable().getCalendarContext().getCalendar();
		CalendarTable calendarTable = calendarRow.getCalendarTable();
		String headerClass = "timeslice "
			+ ConvertUtils.toString(calendarTable.getAttributes().get(
				"timeslotLabelClass"));
		String timeFormat = ConvertUtils.toString(calendarTable
			.getAttributes().get("timeslotLabelFormat"));
		writer.startElement("td", null);
		writer.writeAttribute("class", headerClass, null);
		Date startTime = timeSlot.getTime();
		// Only label slots that start on the full hour.
		calendar.setTime(startTime);
		if (calendar.get(Calendar.MINUTE) == 0) {
			// Formatted with the timeslotLabelFormat attribute in the calendar's time zone.
			String formattedTime = DateUtils.getFormattedTime(context, startTime, timeFormat, calendar.getTimeZone().getID());
			writer.writeText(formattedTime, null);
		} else {
			// render empty cell
			writer.write("&nbsp;");
		}
		writer.endElement("td");
		writer.writeText("\n", null);
	}

	/**
	 * Writes one tr per TimeSlotRow; create_timeslots packs each row so its all-day and multi-day
	 * events do not overlap.
	 */
	public void writeAllDayEvents(FacesContext context, CalendarRow calendarRow) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		CalendarTable calendarTable = calendarRow.getCalendarTable();
		TimeSlot timeSlot;
		TimeSlotRow timeSlotRow;
		List<TimeSlotRow> allDayRowList = calendarRow.getAllDayRowList();
		for (Iterator<TimeSlotRow> iterar = allDayRowList.iterator(); iterar.hasNext();) {
			timeSlotRow = iterar.next();
			writer.startElement("tr", calendarTable);
			boolean displayLeft = ConvertUtils.isTrue(calendarTable.getAttributes().get("displayLeftHeader"));
			// One empty left header cell per All Day row
			if (displayLeft)
				writeEmptyCell(context, calendarTable, 10);

			// Columns covered by a colspan are skipped: a slot at column 2 with colSpan 3 sets
			// dayIdx to 4, and the loop step moves on to column 5.
			for (int dayIdx = 0; dayIdx < calendarRow.getColumnCount(); dayIdx++) {
				timeSlot = timeSlotRow.getTimeSlot(dayIdx);
				writeTimeSlot(context, calendarRow, timeSlot);
				// Indexed is incremented due to the possible column size
				if (timeSlot.getColSpan() > 1)
					dayIdx += timeSlot.getColSpan() - 1;
			}
			writer.endElement("tr");
			writer.writeText("\n", null);
		}
	}

	/**
	 * Writes one tr per slot index up to the uncollapsed slot count; each day column contributes
	 * its slot at that index, and the time label comes from the first column that still has one.
	 */
	public void writeSubDayEvents(FacesContext context, CalendarRow calendarRow)
			throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		CalendarTable calendarTable = calendarRow.getCalendarTable();
		List<DayColumn> dayList = calendarRow.getDayList();
		TimeSlot timeSlot;
		boolean displayLeft = ConvertUtils
				.isTrue(calendarTable.getAttributes().get(
						"displayLeftHeader"));
		// Generate each hour/half hour slice of the day
		for (int ix = 0; ix < calendarRow.getTimeSlotCount(); ix++) {
			writer.startElement("tr", calendarTable);
			boolean needsLeftHeader = displayLeft;
			for (DayColumn calendarDay : dayList) {
				timeSlot = calendarDay.getTimeSlot(ix);
				// A null slot means the index is past that column's list, which happens once
				// collapseEmptySlotRows has removed slots; such a column writes no cell for the
				// index.
				if (timeSlot != null) {
					if (needsLeftHeader) {
						writeTimeSlotHeader(context, timeSlot);
						needsLeftHeader = false;
					}
					writeTimeSlot(context, calendarRow, timeSlot);
				}
			}
			writer.endElement("tr");
			writer.writeText("\n", null);
		}
	}

	/**
	 * A TimeSlot renders a "facet" for an event.
	 */
	public void writeTimeSlot(FacesContext context, CalendarRow calendarRow, TimeSlot timeSlot) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		CalendarTable calendarTable = calendarRow.getCalendarTable();
		UIComponent eventComponent = calendarTable.getFacet("event");
		// Cells covered by another slot's rowspan or colspan are skipped unless events were placed
		// in them; uncovered empty slots still get a blank cell so the grid stays aligned.
		if (timeSlot.getEventList().size() != 0 || !timeSlot.isSpannedOver()) {
		List<ICalendarEvent> eventList = timeSlot.getEventList();
			if (eventList.size() == 0) {
				writeEmptyCell(context, calendarRow.getCalendarTable(), 0);
			} else {
				StringBuilder eventClasses = new StringBuilder("event");
				// Multi-day styling applies when any event in the slot is all-day or crosses more
				// than one day boundary, or the table is in all-day mode; other cells are styled
				// as timeslices.
				boolean isAllDay = timeSlot.isAllDayEvent()
				|| calendarRow.getCalendarTable().getAllDay();
				if (isAllDay) {
					eventClasses.append(" multi-day");
				} else {
					eventClasses.append(" timeslice");
				}
				String attribClass = ConvertUtils.toString(calendarTable.getAttributes().get("eventClass"));
				if(StringTools.notEmpty(attribClass)) {
					eventClasses.append(" ");
					eventClasses.append(attribClass);
				}

				writer.startElement("td", null);
				writer.writeAttribute("class", eventClasses.toString(), null);
				// Spans and content are written only when an event facet exists; without it the
				// cell is an empty td carrying only its classes.
				if (eventComponent != null) {
					writer.writeAttribute("rowspan", timeSlot.getRowSpan(), null);
					writer.writeAttribute("colspan", timeSlot.getColSpan(), null);
				}
				// Render the event facet if it exists
				if (eventComponent != null) {
					// Arrow markers show that an event continues before the row's first day or
					// after its last.
					if (timeSlot.isStartsBeforeRow()) {
						writer.startElement("div", calendarTable);
						writer.writeAttribute("class", "more-left", null);
						writer.write("&laquo;");
						writer.endElement("div");
					}
					if (timeSlot.isEndsAfterRow()) {
						writer.startElement("div", calendarTable);
						writer.writeAttribute("class", "more-right", null);
						writer.write("&raquo;");
						writer.endElement("div");
					}
					
					ICalendarEvent event;
					writer.startElement("div", calendarTable);	// put in its own <div> so multiple events can be grouped
					//Render all events in the timeslot
				    Iterator<ICalendarEvent> eventIter = eventList.iterator();
					// Each event becomes the table's current event before the facet renders, so
					// the facet shows that event; events in one slot are separated by br tags.
					while( eventIter != null && eventIter.hasNext() ) {
						event = eventIter.next();
						calendarTable.setCurrentEvent(event);
						renderComponent(context, eventComponent);
						if(eventIter.hasNext())
							writer.write("<br/>");
					}
					writer.endElement("div");
				}
				writer.endElement("td");
			}
		}
	}

	/**
	 * Writes an empty cell, with a percentage width if columnWidth is positive.
	 */
	public void writeEmptyCell(FacesContext context, CalendarTable calendarTable, int columnWidth) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		writer.startElement("td", calendarTable);
		writer.writeAttribute("class", "timeslice", null);
		// Non-positive widths leave the width attribute out, so 0 means no width at all.
		if (columnWidth > 0)
			writer.writeAttribute("width", Integer.toString(columnWidth) + "%", null);
		writer.write("&nbsp;");
		writer.endElement("td");
	}

	protected void writeCSSClasses(FacesContext context, UIComponent comp) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		// Replaces the base class attribute with the fixed calendar class.
		writer.writeAttribute("class", "caf_calendar_table", null);
	}

	/**
	 * Day names use the request locale, while getDayHeader takes the calendar context locale; both
	 * format in the ICU calendar's zone by looking up its id in java.util.TimeZone.
	 */
	protected String getDayShortName(FacesContext context, Calendar cal) {
		SimpleDateFormat formatter = new SimpleDateFormat("EEE", context.getExternalContext().getRequestLocale());
		TimeZone tz = TimeZone.getTimeZone(cal.getTimeZone().getID());
		formatter.setTimeZone(tz);
		return (formatter.format(cal.getTime()));
	}

	protected String getDayHeader(Locale locale, String format, Calendar cal) {
		SimpleDateFormat formatter = new SimpleDateFormat(format, locale);
		TimeZone tz = TimeZone.getTimeZone(cal.getTimeZone().getID());
		formatter.setTimeZone(tz);
		return (formatter.format(cal.getTime()));
	}

	protected boolean isWeekend(CalendarTable calendar, Date date) {
		// Delegates the weekend rule to the context calendar.
		return calendar.getCalendarContext().getCalendar().isWeekend(date);
	}

	/**
	 * Week-based views use the calendar's maximum DAY_OF_WEEK, 7 for the Gregorian calendar; a day
	 * view uses the rows attribute, so rows = 3 shows three consecutive days side by side.
	 */
	protected int calcNumColumns(CalendarTable calendarTable) {
		Calendar cal = calendarTable.getCalendarContext().getCalendar();
		int numColumns = cal.getMaximum(Calendar.DAY_OF_WEEK);
		String unit = calendarTable.getDisplayUnits();
		if ("day".equals(unit)) {
			numColumns = calendarTable.getRows();
		}
		return (numColumns);
	}

	protected int calcNumUnits(CalendarTable calendarTable) {
		int numUnits = calendarTable.getRows();
		if (numUnits < 1)
			numUnits = 1;
		String unit = calendarTable.getDisplayUnits();
		if ("day".equals(unit)) {
			numUnits = 1;
		} else if ("week".equals(unit)) {
			numUnits = 1;
		} else if ("year".equals(unit)) {
			Calendar calendar = calendarTable.getCalendarContext().getCalendar();
			// Year view renders one unit per month, getActualMaximum(MONTH) + 1 as MONTH is
			// zero-based; day and week always render a single unit, others use rows (at least 1).
			numUnits = calendar.getActualMaximum(Calendar.MONTH) + 1;
		}
		return (numUnits);
	}

	// -------------------------------------------------------------- Protected

	protected int calcColumnOffset(CalendarTable calendarTable, Date startDate) {
		// Only month views are offset: the offset is the number of days from DAY_OF_WEEK 1 of
		// startDate's week to startDate, and fieldDifference advances the calendar while counting,
		// after which it is set back to the week start.
		int offset = 0;
		Calendar calendar = calendarTable.getCalendarContext().getCalendar();
		String unit = calendarTable.getDisplayUnits();
		if ("month".equals(unit)) {
			calendar.setTime(startDate);
			calendar.set(Calendar.DAY_OF_WEEK, 1);
			Date firstDayOfWeek = calendar.getTime();
			offset = calendar.fieldDifference(startDate, Calendar.DAY_OF_WEEK);
			calendar.setTime(firstDayOfWeek);
		}
		return (offset);
	}

	protected int calcNumRows(CalendarTable calendarTable, Date startDate) {
		int rows = 1;
		Calendar calendar = calendarTable.getCalendarContext().getCalendar();
		String unit = calendarTable.getDisplayUnits();

		// Day views have one row and week views repeat the week rows times; month and year views
		// take as many rows as the offset days plus the month's days need.
		if ("day".equals(unit)) {
			rows = 1;
		} else if ("week".equals(unit)) {
			rows = calendarTable.getRows();
		} else if ("month".equals(unit) || "year".equals(unit)) {
			// Just do current month to calc num rows.
			calendar.setTime(startDate);
			int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			int offset = calcColumnOffset(calendarTable, startDate);
			int numColumns = calcNumColumns(calendarTable);
			rows = (int) Math.ceil((double)(offset + daysInMonth) / numColumns);
		}
		return (rows);
	}

	/**
	 * Counts day boundaries between two dates by comparing their midnights; rounding the
	 * millisecond difference absorbs 23- and 25-hour days around DST, so 25 hours gives
	 * round(1.04) = 1. The result is negative when end_date precedes start_date.
	 */
	private int day_span(Date start_date, Date end_date) {
		long start = zero_time(start_date);
		long end   = zero_time(end_date);
		long diff  = end - start;
		int span   = (int) Math.round(diff / 86400000d);
		return span;
	}

	private long zero_time(Date date) {
		// Truncates to the start of the day using the calendar kept in temp_calendar, which moves
		// that shared calendar's time.
		Calendar cal = getCalendar();	// always same time zone
		cal.setTime(date);
		cal.set(Calendar.MILLISECONDS_IN_DAY, 0);
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		return cal.getTimeInMillis();
	}

	private Calendar getCalendar() {
		return temp_calendar;
	}

	/**
	 * A band of consecutive day columns with its own date range, events and slot grid; nothing is
	 * computed until calculateGrid runs through getDayList, getAllDayRowList or getRowEndDate.
	 */
	protected class CalendarRow {
		protected CalendarTable calendarTable = null;
		protected List<DayColumn> dayColumnList = null;
		protected List<TimeSlotRow> timeSlotRowList = null;
		protected List<ICalendarEvent> eventList = null; // don't instantiate list without a reason

		protected Date rowStartDate = null;
		protected Date rowEndDate = null;
		protected int dayColumnCount = 0;
		/**
		 * -1 marks the slot count as not yet computed.
		 */
		protected int timeSlotRowCount = -1;
		protected boolean displayLeftHeader = false;
		/**
		 * Set as soon as calculateGrid starts, so later and nested calls return without
		 * rebuilding.
		 */
		protected boolean gridCalced = false;

		public CalendarRow(CalendarTable calendarTable, int numColumns,
				Date startDate) {
			this.calendarTable = calendarTable;
			dayColumnCount = numColumns;
			rowStartDate = startDate;
		}

		public CalendarTable getCalendarTable() {
			return calendarTable;
		}

		public void setCalendarTable(CalendarTable calendarTable) {
			this.calendarTable = calendarTable;
		}

		public int getColumnCount() {
			return dayColumnCount;
		}

		public DayColumn getDay(int column) {
			return dayColumnList.get(column);
		}

		public List<ICalendarEvent> getEventList() {
			return eventList;
		}

		public void setEventList(List<ICalendarEvent> eventList) {
			this.eventList = eventList;
		}

		/**
		 * Cached after the first call as (endHour − startHour) × (60 / increment) + 1; hours 8 to
		 * 18 at 15 minutes give 10 × 4 + 1 = 41 slots, the last starting at 18:00. An increment
		 * above 60 gives a single slot, and 0 throws ArithmeticException.
		 */
		public int getTimeSlotCount() {
			if (timeSlotRowCount < 0) {
				int startHour = getCalendarStartHour();
				int endHour = getCalendarEndHour();
				int timeIncrement = getTimeIncrement();
				int entriesPerHour = 60 / timeIncrement;
				timeSlotRowCount = ((endHour - startHour) * entriesPerHour) + 1;
			}
			return (timeSlotRowCount);
		}

		public Date getRowStartDate() {
			return (rowStartDate);
		}

		public Date getRowEndDate() {
			calculateGrid();
			return (rowEndDate);
		}

		public void setStartDate(Date startDate) {
			this.rowStartDate = startDate;
		}

		public int getCalendarStartHour() {
			int startHour = ConvertUtils.intValue(calendarTable
					.getAttributes().get("startHour"),
					DEFAULT_START_HOUR);
			return (startHour);
		}

		public int getCalendarEndHour() {
			int endHour = ConvertUtils.intValue(calendarTable
					.getAttributes().get("endHour"),
					DEFAULT_END_HOUR);
			return (endHour);
		}

		public int getTimeIncrement() {
			int timeIncrement = ConvertUtils.intValue(calendarTable
					.getAttributes().get("timeIncrement"),
					DEFAULT_TIME_INCREMENT);
			return (timeIncrement);
		}

		public boolean getDisplayAllIntervals() {
			boolean displayAllIntervals = ConvertUtils
					.isTrue(calendarTable.getAttributes().get("displayAllIntervals"));
			return (displayAllIntervals);
		}

		/**
		 * The start from writeCalendar sits one hour past midnight and is truncated back to
		 * midnight. The end is the last millisecond before midnight after dayColumnCount days,
		 * with its hour set to endHour and its minute to 59; 7 columns and endHour 18 give
		 * 18:59:59.999 on the seventh day.
		 */
		private void adjust_start_end_date() {
			// Adjust the start/end days to zero the hours.
			Calendar calendar = calendarTable.getCalendarContext().getCalendar();
			calendar.clear();
			calendar.setTime(rowStartDate);
			calendar.set(Calendar.MILLISECONDS_IN_DAY, 0);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			rowStartDate = calendar.getTime();
			calendar.clear();
			calendar.setTime(rowStartDate);
			calendar.add(Calendar.DAY_OF_MONTH, dayColumnCount);
			calendar.add(Calendar.MILLISECOND, -1);
			calendar.set(Calendar.HOUR_OF_DAY, getCalendarEndHour());
			calendar.set(Calendar.MINUTE, 59);
			rowEndDate = calendar.getTime();

			// instantiate here after the row start and end dates have been computed.
			eventList = calendarTable.getEventsInRange(rowStartDate, rowEndDate);
		}

		/**
		 * Each column date is the row start plus startHour hours plus col days; with startHour 8,
		 * column 2 is two days after the row start at 08:00.
		 */
		private void create_date_column_list() {
			// Create the date objects for each column for this row
			Calendar calendar = calendarTable.getCalendarContext().getCalendar();
			dayColumnList = new ArrayList<DayColumn>(dayColumnCount);
			for (int col = 0; col < dayColumnCount; col++) {
				calendar.setTime(rowStartDate);
				calendar.add(Calendar.HOUR_OF_DAY, getCalendarStartHour());
				// Calendar days struct take care of roll over, day of year and such
				calendar.add(Calendar.DAY_OF_MONTH, col);
				DayColumn day = new DayColumn(this, calendar.getTime());
				dayColumnList.add(day);
				calendar.add(Calendar.DAY_OF_YEAR, 1);
			}
		}

		private void create_timeslots() {
			// Distribute the events into the day columns and the all day rows
			timeSlotRowList = new ArrayList<TimeSlotRow>();
			if(eventList == null)
				return;
			int dayIdx;
			for (ICalendarEvent event : eventList) {
				// Events outside the row's range are ignored.
				if (event.getStartDate().after(rowEndDate)
					|| event.getEndDate().before(rowStartDate)) {
					continue;
				}

				// Determine if the meeting is an all day, spanning multiple days, or
				// time-slice (smaller part of a day) event.
				if (!event.isAllDay() && !getCalendarTable().getAllDay()) {
					// Non all day event
					dayIdx = Math.max(0, day_span(rowStartDate, event.getStartDate()));
					if (dayIdx > dayColumnList.size() - 1)
						dayIdx = dayColumnList.size() - 1;
					DayColumn currentDay = dayColumnList.get(dayIdx);
					// Add time slice events to the calendarRow/calendarDays
					currentDay.addEvent(event);
				} else {
					// Add all day events
					TimeSlotRow eventRow = null;
					// First-fit packing: an event goes into the first all-day row with free cells
					// over its span, else into a new row. An event on Monday to Wednesday fills
					// row 0; a Tuesday event then finds Tuesday covered and opens row 1.
					for (TimeSlotRow row : timeSlotRowList) {
						if (row.isRoomForEvent(event)) {
							eventRow = row;
							break;
						}
					}
					if (eventRow == null) {
						eventRow = new TimeSlotRow(this, null);
						timeSlotRowList.add(eventRow);
					}
					eventRow.addEvent(event);
				}
			}
		}

		/**
		 * The order is required: the dates fix the range used to fetch events, the columns and
		 * their slots must exist before events are placed in them, and collapsing needs the placed
		 * events.
		 */
		protected void calculateGrid() {
			if (gridCalced)
				return;
			gridCalced = true;
			adjust_start_end_date();
			create_date_column_list();
			create_timeslots();
			// Compress timeslots out that have no events or that aren't spanned over.
			if (!getDisplayAllIntervals())
				collapseEmptySlotRows();
		}

		/**
		 * Drops a slot index from every column when no column has an event there and none is
		 * covered by a span. Removal goes by slot ID because each removal shifts later indexes;
		 * all columns number their slots from 0 in the same order, so one ID names the same time
		 * in each.
		 */
		protected void collapseEmptySlotRows() {
			List<Integer> slotRemoveList = new ArrayList<Integer>();
			for (int ix = 0; ix < getTimeSlotCount(); ix++) {
				boolean inUse = false;
				TimeSlot timeSlot;
				int currentSlotID = -1;
				for (DayColumn calendarDay : dayColumnList) {
					timeSlot = calendarDay.getTimeSlot(ix);
					currentSlotID = timeSlot.getSlotID();
					if (timeSlot.getEventList().size() > 0
							|| timeSlot.spannedOver) {
						inUse = true;
						break;
					}
				}
				if (!inUse)
					slotRemoveList.add(new Integer(currentSlotID));
			}

			for (Integer slotID : slotRemoveList) {
				for (DayColumn calendarDay : dayColumnList) {
					int slotIdx = calendarDay.getSlotByID(slotID.intValue());
					calendarDay.removeTimeSlot(slotIdx);
				}
			}
		}

		public List<DayColumn> getDayList() {
			calculateGrid();
			return (dayColumnList);
		}

		public List<TimeSlotRow> getAllDayRowList() {
			calculateGrid();
			return (timeSlotRowList);
		}

	}

	/**
	 * An individual cell in the calendar. This is essentially a calendar for one
	 * day.
	 */
	protected class DayColumn extends CalendarDay implements ICalendarDay {
		/**
		 * Owning row, used for its start hour, slot count, increment and table calendar.
		 */
		protected CalendarRow calendarRow = null;
		protected List<TimeSlot> timeSlotList = new ArrayList<TimeSlot>();
		protected List<ICalendarEvent> allDayEvents = new ArrayList<ICalendarEvent>();
		/**
		 * Next id for createTimeSlots; ids follow slot order and stay with a slot after others are
		 * removed.
		 */
		protected int nextSlotId = 0;

		public DayColumn(CalendarRow calendarRow, Date date) {
			super(calendarRow.getCalendarTable().getCalendarContext().getCalendar(), date);
			// The row must be set before createTimeSlots, which reads the row's start hour, slot
			// count and calendar.
			this.setCalendarRow(calendarRow);
			createTimeSlots();
		}

		public CalendarRow getCalendarRow() {
			return (calendarRow);
		}

		public void setCalendarRow(CalendarRow calendarRow) {
			this.calendarRow = calendarRow;
		}

		public List<TimeSlot> getTimeSlotList() {
			return (timeSlotList);
		}

		public TimeSlot getTimeSlot(int slotNum) {
			// Out-of-range indexes return null instead of throwing; writeSubDayEvents checks for
			// null after slots have been collapsed.
			if (slotNum > -1 && slotNum < timeSlotList.size()) {
				return timeSlotList.get(slotNum);
			}
			return (null);
		}

		public int getSlotByID(int slotID) {
			for (int ix = 0; ix < timeSlotList.size(); ix++) {
				TimeSlot slot = timeSlotList.get(ix);
				if (slot.getSlotID() == slotID)
					return (ix);
			}
			// -1 when no slot has the id; removeTimeSlot ignores -1.
			return (-1);
		}

		public void removeTimeSlot(int slotIdx) {
			if (slotIdx > -1 && slotIdx < timeSlotList.size()) {
				timeSlotList.remove(slotIdx);
			}
		}

		public List<ICalendarEvent> getAllDayEvents() {
			return (allDayEvents);
		}

		public void addEvent(ICalendarEvent event) {
			// Get the timeslots from the calendarDay and set the event
			// in the slot that the startDate falls in.
			Calendar calendar = calendarRow.getCalendarTable().getCalendarContext().getCalendar();
			// The slot index is the minutes from startHour on the event's start day to its start,
			// divided by the increment: startHour 8, increment 30 and a start of 9:45 give 105 /
			// 30 = 3, the 09:30 slot.
			calendar.setTime(event.getStartDate());
			calendar.set(Calendar.MILLISECONDS_IN_DAY, 0);
			calendar.add(Calendar.HOUR_OF_DAY, calendarRow.getCalendarStartHour());
			int minutes = calendar.fieldDifference(event.getStartDate(),
				Calendar.MINUTE);
			int slotIdx = minutes / calendarRow.getTimeIncrement();
			// If the slotIdx is negative, this is really a start before the current row event just set it to zero
			if (slotIdx < 0)
				slotIdx = 0;
			TimeSlot slot = getTimeSlot(slotIdx);
			if (slot != null) {
				slot.setEvent(event);
				// Go through timeslots and mark them as spanned over
				for (int ix = 1; ix < slot.getRowSpan(); ix++) {
					TimeSlot spannedSlot = getTimeSlot(slotIdx + ix);
					if (spannedSlot != null) {
						spannedSlot.setSpannedOver(true);
					} else {
						slot.setRowSpan(slot.getRowSpan() - 1);
					}
				}
			}
		}

		/**
		 * Sub divide the day into time slices (hour/half hour) from the start
		 * hour to the end hour.
		 */
		protected void createTimeSlots() {
			// Slots run from startHour on the column's date in increment steps, for example 8:00,
			// 8:30 and so on, each taking the next id.
			int startHour = calendarRow.getCalendarStartHour();
			Calendar calendar = calendarRow.getCalendarTable().getCalendarContext().getCalendar();
			calendar.setTime(m_date);
			calendar.set(Calendar.MILLISECONDS_IN_DAY, 0);
			calendar.add(Calendar.HOUR_OF_DAY, startHour);
			for (int ix = 0; ix < calendarRow.getTimeSlotCount(); ix++) {
				timeSlotList.add(new TimeSlot(calendarRow, calendar.getTime(),
						getNextSlotID()));
				calendar.add(Calendar.MINUTE, calendarRow.getTimeIncrement());
			}
		}

		protected int getNextSlotID() {
			return (nextSlotId++);
		}

	}

	/**
	 * CalendarRows consist of TimeSlotRows and DayColumns.
	 *
	 * TimeSlotRows are for All Day and Multi Day Events only.
	 * Timed events are held as TimeSlots in the DayColumns.
	 */
	protected class TimeSlotRow {
		/**
		 * Start time of the row; the grid build passes null.
		 */
		protected Date time;
		protected CalendarRow calendarRow;
		protected List<TimeSlot> timeSlotList = new ArrayList<TimeSlot>();
		protected int nextSlotId = 0;

		public TimeSlotRow(CalendarRow calendarRow, Date time) {
			this.setCalendarRow(calendarRow);
			setTime(time);
			createTimeSlots();
		}

		public void setTime(Date time) {
			this.time = time;
		}

		public Date getTime() {
			return (time);
		}

		public CalendarRow getCalendarRow() {
			return (calendarRow);
		}

		public void setCalendarRow(CalendarRow calendarRow) {
			this.calendarRow = calendarRow;
		}

		public List<TimeSlot> getTimeSlotList() {
			return (timeSlotList);
		}

		public TimeSlot getTimeSlot(int dayIndex) {
			if (dayIndex > -1 && dayIndex < timeSlotList.size()) {
				return timeSlotList.get(dayIndex);
			}
			return (null);
		}

		protected int getNextSlotID() {
			return (nextSlotId++);
		}

		protected void createTimeSlots() {
			// One slot per column at midnight of each day from the row start; calculateGrid has
			// already truncated the row start to midnight before any TimeSlotRow is created.
			Calendar calendar = calendarRow.getCalendarTable().getCalendarContext().getCalendar();
			calendar.setTime(calendarRow.getRowStartDate());
			for (int ix = 0; ix < calendarRow.getColumnCount(); ix++) {
				timeSlotList.add(new TimeSlot(calendarRow,
						calendar.getTime(), getNextSlotID()));
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		}

		public void addEvent(ICalendarEvent event) {
			/*
			 * Get the CalendarDays from the calendarRow, and set the event in
			 * the slot that the startDate falls in.
			 */
			int dayIdx;
			if (event == null)
				return;
			// The start column is clamped into the row, so an event that began before the row
			// starts in column 0.
			dayIdx = getEventStartInRow(event);
			if (dayIdx < calendarRow.getColumnCount()) {
				TimeSlot slot = timeSlotList.get(dayIdx);
				slot.setEvent(event);
				// Go through timeslots and mark them as spanned over
				int daySpan = slot.getColSpan();
				for (int ix = 0; ix < daySpan; ix++) {
					if (dayIdx + ix < calendarRow.getColumnCount()) {
						slot = timeSlotList.get(dayIdx + ix);
						slot.setSpannedOver(true);
					}
				}
			}

		}

		protected boolean isRoomForEvent(ICalendarEvent event) {
			// Checks the event's full day span, not only the part inside the row; any covered
			// column holding an event or a span makes the row unusable.
			int daySpan = getEventDaySpanInRow(event);
			int dayIdx = getEventStartInRow(event);
			if (dayIdx >= calendarRow.getColumnCount())
				return (false);
			for (int ix = 0; ix < daySpan; ix++) {
				if (dayIdx + ix < calendarRow.getColumnCount()) {
					TimeSlot slot = timeSlotList.get(dayIdx + ix);
					// If there is anything at the sub "day", return false.
					if (slot != null
							&& (slot.getEventList().size() > 0 || slot
							.isSpannedOver()))
						return (false);
				}
			}
			return (true);
		}

		protected int getEventDaySpanInRow(ICalendarEvent event) {
			int daySpan;
			// Monday 9:00 to Wednesday 17:00 gives 2 + 1 = 3; an end before the start still gives
			// 1.
			daySpan = Math.max(1, day_span(event.getStartDate(), event.getEndDate()) + 1);
			return (daySpan);
		}

		protected int getEventStartInRow(ICalendarEvent event) {
			int dayIdx;
			// Zero-based column of the event's start, clamped to 0 through columnCount − 1.
			dayIdx = day_span(calendarRow.getRowStartDate(), event.getStartDate());
			if (dayIdx < 0)
				dayIdx = 0;
			if (dayIdx >= calendarRow.getColumnCount())
				dayIdx = calendarRow.getColumnCount() - 1;
			return (dayIdx);
		}

	}

	/**
	 * A time slot represents a facet in a calendar.
	 */
	protected class TimeSlot {
		protected Date time; // the start time of the slot
		protected List<ICalendarEvent> eventList;
		protected CalendarRow calendarRow;
		/**
		 * -1 means not computed; getRowSpan and getColSpan cache any positive value until
		 * resetSpans clears it.
		 */
		protected int rowSpan = -1;
		protected int colSpan = -1;
		protected boolean spannedOver = false;
		/**
		 * null means not yet computed; the getters cache the answer here.
		 */
		protected Boolean startsBeforeRow = null;
		protected Boolean endsAfterRow = null;
		/**
		 * Position-independent id used by collapseEmptySlotRows to find the same slot in every
		 * column.
		 */
		protected int slotID = -1;

		public TimeSlot(CalendarRow calendarRow, Date time, int slotID) {
			setCalendarRow(calendarRow);
			setTime(time);
			setSlotID(slotID);
		}

		public void setCalendarRow(CalendarRow calendarRow) {
			this.calendarRow = calendarRow;
		}

		public CalendarRow getCalendarRow() {
			return (calendarRow);
		}

		public void setTime(Date time) {
			this.time = time;
		}

		public Date getTime() {
			return (time);
		}

		public void resetSpans() {
			rowSpan = -1;
			colSpan = -1;
			spannedOver = false;
			startsBeforeRow = null;
			endsAfterRow = null;
		}

		/**
		 * Duplicate events, by equals, are ignored; each new event clears the cached spans and
		 * flags so they are recomputed for the larger list.
		 */
		public void setEvent(ICalendarEvent event) {
			if(eventList == null)
				eventList = new ArrayList<ICalendarEvent>(1);
			if(!eventList.contains(event)) {
				eventList.add(event);
				resetSpans();	// force getRowSpan and getColSpan to recalculate
			}
		}

		public List<ICalendarEvent> getEventList() {
			if(eventList == null)
				return Collections.emptyList();
			return eventList;
		}
		/**
		 * This is certainly convenient though obviously does not represent whole TimeSlot.
		 * 
		 */
		public ICalendarEvent getFirstEvent() {
			ICalendarEvent firstEvent = null;
			if(eventList != null && eventList.size() > 0)
				firstEvent = eventList.get(0);
			return firstEvent;
		}
		public boolean isAllDayEvent() {
			if(eventList == null)
				// by default a TimeSlot represents a time slice block 
				return false;
			for( Iterator<ICalendarEvent> iterator = eventList.iterator(); iterator != null && iterator.hasNext(); ) {
				ICalendarEvent event = iterator.next();
				if (event.isAllDay() || calendarRow.getCalendarTable().getAllDay()) {
					return true;
				} else {
					// A timed event counts as multi-day only when it ends at least two day
					// boundaries after its start: Monday to Wednesday gives 2, while Monday to
					// Tuesday gives 1 and stays a timeslice.
					int daySpan = day_span(event.getStartDate(), event.getEndDate());
					if (daySpan > 1) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Spans beyond one slot come only when displayAllIntervals is on, which is also the only
		 * case in which calculateGrid keeps every slot.
		 */
		public int getRowSpan() {
			if (rowSpan > 0)
				return (rowSpan);
			else
				rowSpan = 1;
			if(eventList == null)
				return (rowSpan);
			// Walk through all the events and check start and end time
			Calendar calendar = calendarRow.getCalendarTable()
					.getCalendarContext().getCalendar();
			for( Iterator<ICalendarEvent> iterator = eventList.iterator(); iterator != null && iterator.hasNext(); ) {
				ICalendarEvent event = iterator.next();
				// Only calc span if "time slice" calculations on.
				// Get the end hour of the event and figure out how many slots
				// it
				// spans.
				if (!event.isAllDay() && calendarRow.getDisplayAllIntervals()) {
					/*
					 * If it goes past the end slot limit, it won't be rendered
					 * anyway; therefore treat the end as one slot past the limit.
					 */
					int thisEventSpan = 1;
					Date endTime = event.getEndDate();
					calendar.setTime(endTime);
					// An end past endHour is moved into the hour after endHour, keeping its
					// minutes: with endHour 18, an end of 20:30 becomes 19:30.
					if (calendar.get(Calendar.HOUR_OF_DAY) > calendarRow
							.getCalendarEndHour())
						calendar.set(Calendar.HOUR_OF_DAY, calendarRow
								.getCalendarEndHour() + 1);
					endTime = calendar.getTime();
					calendar.setTime(time);
					// Minutes from this slot's start to the end, rounded up to whole increments:
					// slot 9:00, end 10:15 and increment 30 give 75 minutes, 2 remainder 15, so 3
					// slots.
					int minutes = calendar.fieldDifference(endTime, Calendar.MINUTE);
					thisEventSpan = minutes / calendarRow.getTimeIncrement();
					if (minutes % calendarRow.getTimeIncrement() > 0)
						thisEventSpan++;
					if (thisEventSpan > rowSpan)
						rowSpan = thisEventSpan;
				}
			}

			return (rowSpan);
		}

		public void setRowSpan(int rowSpan) {
			this.rowSpan = rowSpan;
		}

		/**
		 * Only events flagged all-day widen the cell. The span counts days from start to end
		 * inclusive, or from the row start when the event began earlier, and is capped at the
		 * columns left from this slot: in a 7-column row, a 4-day event in column 5 gets min(4, 7
		 * − 5) = 2.
		 */
		public int getColSpan() {
			if (colSpan > 0)
				return (colSpan);
			else
				colSpan = 1;
			if(eventList == null)
				return (colSpan);
			// Walk through all the events and check start and end time
			for( Iterator<ICalendarEvent> iterator = eventList.iterator(); iterator != null && iterator.hasNext(); ) {
				ICalendarEvent event = iterator.next();
				if (!event.isAllDay())
					continue;
				int thisEventSpan = day_span(event.getStartDate(), event.getEndDate()) + 1;
				// If it starts before the row, then the span is the end date
				if(isStartsBeforeRow())
					thisEventSpan = day_span(calendarRow.getRowStartDate(), event.getEndDate()) + 1;
				// The span never exceeds the columns left in the row from this slot
				thisEventSpan = Math.min(thisEventSpan,
						calendarRow.getColumnCount() - day_span(calendarRow.getRowStartDate(), time));
				if (thisEventSpan > colSpan)
					colSpan = thisEventSpan;
			}
			return (colSpan);
		}

		public void setColSpan(int colSpan) {
			this.colSpan = colSpan;
		}

		public boolean isSpannedOver() {
			return (spannedOver);
		}

		public void setSpannedOver(boolean spannedOver) {
			this.spannedOver = spannedOver;
		}

		/**
		 * True when any event ends after the row's end; getRowEndDate builds the grid if needed,
		 * and the result is cached until resetSpans.
		 */
		public boolean isEndsAfterRow() {
			if (endsAfterRow == null) {
				boolean after = false;
				if(eventList != null) {
					for( Iterator<ICalendarEvent> iterator = eventList.iterator(); iterator != null && iterator.hasNext(); ) {
						ICalendarEvent event = iterator.next();
						if (event.getEndDate().after(calendarRow.getRowEndDate()))
							after = true;
					}
				}
				endsAfterRow = new Boolean(after);
			}
			return (endsAfterRow);
		}

		/**
		 * True when any event starts before the row's first day; getColSpan uses it to count the
		 * span from the row start.
		 */
		public boolean isStartsBeforeRow() {
			if (startsBeforeRow == null) {
				boolean before = false;
				if(eventList != null) {
					for( Iterator<ICalendarEvent> iterator = eventList.iterator(); iterator != null && iterator.hasNext(); ) {
						ICalendarEvent event = iterator.next();
						if (event.getStartDate().before(calendarRow.getRowStartDate()))
							before = true;
					}
				}
				startsBeforeRow = new Boolean(before);
			}
			return (startsBeforeRow);
		}

		public int getSlotID() {
			return (slotID);
		}

		public void setSlotID(int slotID) {
			this.slotID = slotID;
		}

	}

}
