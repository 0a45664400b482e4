/*
 * Backs a JSF page that edits one workday calendar. It loads the calendar selected in the shared
 * CalendarAdmin bean, or builds a new one, and caches it in a field. The page then adds and
 * deletes weekly workdays and holidays directly in the calendar's own lists until updateCalendar
 * stores it. Form fields hold the entry being typed, and each add method validates them, inserts,
 * sorts, then resets the fields to defaults. Table rows are identified by list position, so row
 * IDs and deletes both work on indexes.
 */
package com.talrero.caf.calendaradmin;

import com.zallador.g11n.ui.TimeZoneInfo;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.bean.BasePageBean;
import com.talrero.caf.faces.component.table.PrevNext;
import com.talrero.caf.faces.convert.BaseConverter;
import com.talrero.caf.faces.convert.FormattedDateTimeConverter;
import com.talrero.caf.faces.data.object.SelectableListTableContentProvider;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.sc.calendar.CalendarSystemFactory;
import com.talrero.sc.calendar.Event;
import com.talrero.sc.calendar.Holiday;
import com.talrero.sc.calendar.ICalendarBuilder;
import com.talrero.sc.calendar.ICalendarManager;
import com.talrero.sc.calendar.IWorkdayCalendar;
import com.talrero.sc.calendar.PeriodEvent;
import com.talrero.sc.calendar.Workday;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.faces.application.FacesMessage;

public class CalendarAdminEditView extends BasePageBean {

	private CalendarAdmin calendarAdmin = null;
	/**
	 * Display name to zone code, built once per bean by getTimezones and then reused.
	 */
	private Map timezones = null;
	
	/**
	 * Shows holiday dates. createCalendar and setTimezone keep its time zone equal to the edited
	 * calendar's.
	 */
	private FormattedDateTimeConverter dateConverter = new FormattedDateTimeConverter();

	/**
	 * Creates a CalendarAdminEditView object.
	 */
	public CalendarAdminEditView() {
		// initConverter must run before resetHoliday, because resetHoliday loads the calendar, and
		// createCalendar then sets the zone on the already configured converter.
		initConverter();
		resetHoliday();
		resetWorkday();
	}

	/**
	 * Configures the date converter from the user's date and time formats.
	 */
	private void initConverter() {
		// Both patterns come from the user's portlet attributes through EL. Only the date part is
		// displayed, since display of time is switched off below.
		dateConverter.setPatternTime((String) resolveExpression("#{portletUserAttributes[\"user.default.time.format\"]}"));
		dateConverter.setPattern((String) resolveExpression("#{portletUserAttributes[\"user.default.date.format\"]}"));
		dateConverter.setDisplayTime(false);
		dateConverter.setshowCAFErrorMsg(false);
	}

	/**
	 * Returns the CalendarAdmin instance.
	 * 
	 * @return CalendarAdmin
	 */
	public CalendarAdmin getCalendarAdmin() {
		if (calendarAdmin == null) {
			// Looked up once through EL and then cached for the bean's lifetime.
			calendarAdmin = (CalendarAdmin) resolveExpression("#{CalendarAdmin}");
		}
		return calendarAdmin;
	}

	protected void beforeRenderResponse() {
		try{
		String calendarID = getCalendarAdmin().getCalendarID();
		if (calendarID == null) {
			// With no calendar selected there is nothing to edit, so the page redirects to the
			// list view. Any exception is only logged, and rendering goes on.
			gotoPage("/CalendarAdmin/default.view", false);
		}
		}
		catch(Exception e){
			LogUtils.log(e);
		}

	}

	/** EVENT HANDLERS **/

	public String cancelCalendar() throws Exception {
		// Dropping the cached calendar makes getEditedCalendar rebuild it, reloading the stored
		// copy when an ID is set, so unsaved edits are discarded.
		calendar = null;
		getEditedCalendar();
		return "default";
	}

	public String updateCalendar() throws Exception {
		ICalendarManager cm = CalendarSystemFactory.getCalendarSystem().getCalendarManager();
		// Persists every in-memory workday and event change into the admin's storage folder. A
		// null outcome keeps the user on this page.
		cm.storeCalendar(getCalendarAdmin().getCalendarStorageFolder(), calendar);
		return null;
	}

	/** WORKDAYS **/

	private SelectableListTableContentProvider editedWorkdays = null;

	/**
	 * Binds the workday table: row IDs come from getWorkdayID, each row is exposed as "workday",
	 * and rows come from the edited calendar's workday list.
	 */
	private static final String[][] EDITEDWORKDAYS_PROPERTY_BINDINGS = new String[][] {
			{ "#{editedWorkdays.rowIdExpression}", "#{CalendarAdminEditView.workdayID}" },
			{ "#{editedWorkdays.rowVariable}", "workday" },
			{
					"#{editedWorkdays.list}",
					"#{CalendarAdminEditView.editedCalendar.workdays}" },
	};
	
	private int editedWorkday;
	private String editredWorkdayStartHour;
	private String editredWorkdayStartMinute;
	private String editredWorkdayEndHour;
	private String editredWorkdayEndMinute;
	
	private String editedHolidayName;
	private Date editedHolidayStartDate;
	/**
	 * The calendar being edited. It is replaced whenever the selected ID no longer matches its ID.
	 */
	private IWorkdayCalendar calendar;

	public IWorkdayCalendar getEditedCalendar() throws Exception {
		String calendarID = getCalendarAdmin().getCalendarID();
		// An empty ID is treated like no ID before the comparison below.
		if(calendarID.equals(""))
			calendarID=null;
		if (calendar == null || !ObjectUtil.equal(calendar.getID(), calendarID)){
			createCalendar();
		}
		
		return calendar;
	}

	public Map getTimezones() throws Exception {
		if(timezones!=null)
			return timezones;
		timezones = new LinkedHashMap();
		Locale locale = ContextFactory.acquireContext(true).getLocale();
        // Each map value is read as a String array holding the zone code at index 0 and its
        // display name at index 1. The LinkedHashMap keeps the TreeMap's order, and a repeated
        // display name overwrites the earlier entry.
        TreeMap timeZones = TimeZoneInfo.getTimeZoneList(locale, true);
		Iterator it = timeZones.values().iterator();
		while(it.hasNext()){
			String s[] = (String []) it.next();
			String code = s[0];
			String displayName = s[1];
			timezones.put(displayName, code);
		}
		return timezones;
	}
	
	private void createCalendar() throws Exception{
		String calendarID = getCalendarAdmin().getCalendarID();
		// A non-empty ID loads the stored calendar. Otherwise a new calendar is built with empty
		// strings and the JVM's default time zone.
		if(StringTools.notEmpty(calendarID)){
			ICalendarManager cm = CalendarSystemFactory.getCalendarSystem().getCalendarManager();
			calendar = (IWorkdayCalendar) cm.getCalendarByID(calendarID);
		}
		else{
			ICalendarBuilder builder = CalendarSystemFactory.getCalendarSystem().getCalendarBuilder();
			calendar = builder.createWorkdayCalendar("","",TimeZone.getDefault().getID());
		}
		dateConverter.setTimeZone(calendar.getTimeZone());
	}

	public SelectableListTableContentProvider getEditedWorkdays() {
		if (editedWorkdays == null) {
			editedWorkdays = (SelectableListTableContentProvider) resolveExpression("#{EditedWorkdays}");
		}
		// The bindings are applied on every call, not only when the provider is first resolved.
		resolveDataBinding(EDITEDWORKDAYS_PROPERTY_BINDINGS, editedWorkdays, "editedWorkdays", false, false);
		return editedWorkdays;
	}

	public String getWorkdayName() {
		// Reads the current row's Workday from the "workday" row variable set by the table. The
		// day number selects the localized "day.name.N" resource.
		Workday workday = (Workday) resolveExpression("#{workday}");
		return (String) getCalendarAdmin().getPortletResources().getValue("day.name." + workday.getDay());
	}

	public String getWorkdayTime() {
		Workday workday = (Workday) resolveExpression("#{workday}");
		return formatTime(workday.getStartHour(), workday.getStartMinute()) + " - " + formatTime(workday.getEndHour(), workday.getEndMinute());
	}

	public String getWorkdayID() throws Exception {
		Workday workday = (Workday) resolveExpression("#{workday}");
		// The row ID is the workday's position in the calendar list, found through indexOf.
		// Positions shift after a sort or delete, so IDs are recomputed on each render.
		return String.valueOf(getEditedCalendar().getWorkdays().indexOf(workday));
	}

	public void addWorkday() throws Exception {
		List<Workday> workdays = getEditedCalendar().getWorkdays();
		// Only one workday per day number is allowed. A duplicate adds an error message and leaves
		// the list unchanged.
		for(Workday workday : workdays){
			if(workday.getDay()==editedWorkday){
				getFacesContext().addMessage(
						null,
						new FacesMessage(FacesMessage.SEVERITY_ERROR, 
								(String) getCalendarAdmin().getPortletResources().getValue("error.duplicate.workday"),
								null));
				return;
			}
		}
		boolean validInterval=validateHour(editredWorkdayStartHour) && validateHour(editredWorkdayEndHour);
		// Hours must be 0 to 23 and minutes 0 to 59. A non-numeric field fails its check instead
		// of throwing.
		validInterval&=validateMinute(editredWorkdayStartMinute) && validateMinute(editredWorkdayEndMinute);
		if(!validInterval){
			getFacesContext().addMessage(
					null,
					new FacesMessage(FacesMessage.SEVERITY_ERROR, 
							(String) getCalendarAdmin().getPortletResources().getValue("error.workday.interval.invalid"),
							null));
			return;
		}
		int startMinutes = Integer.parseInt(editredWorkdayStartHour)*60 + Integer.parseInt(editredWorkdayStartMinute);
		int endMinutes = Integer.parseInt(editredWorkdayEndHour)*60 + Integer.parseInt(editredWorkdayEndMinute);
		// The end must be strictly after the start. For 09:00 to 17:00 the values are 540 and
		// 1020, which passes. 17:00 to 09:00, or equal times, are rejected.
		if(endMinutes<=startMinutes){
			getFacesContext().addMessage(
					null,
					new FacesMessage(FacesMessage.SEVERITY_ERROR, 
							(String) getCalendarAdmin().getPortletResources().getValue("error.workday.interval.invalid"),
							null));
			return;
		}
			
		
		getEditedCalendar().getWorkdays().add(new Workday(editedWorkday,Integer.parseInt(editredWorkdayStartHour),Integer.parseInt(editredWorkdayStartMinute),Integer.parseInt(editredWorkdayEndHour),Integer.parseInt(editredWorkdayEndMinute)));
		// The list is kept in ascending day-number order, so the table shows days in that order.
		sortWorkdays(getEditedCalendar().getWorkdays());
		// The table's provider copied the rows when it was bound to this list; it reads them again.
		getEditedWorkdays().refresh();
		resetWorkday();
	}

	private boolean validateHour(String hour) {
		try {
			int h = Integer.parseInt(hour);
			return h>=0 && h<24;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private boolean validateMinute(String minute) {
		try {
			int m = Integer.parseInt(minute);
			return m>=0 && m<=59;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	public void deleteWorkday() throws Exception {
		// The ID held by CalendarAdmin is read as a list position, the form getWorkdayID produces.
		// A non-numeric value throws NumberFormatException, and an out-of-range one throws
		// IndexOutOfBoundsException.
		int index = Integer.parseInt(getCalendarAdmin().getEditedWorkdayID());
		getEditedCalendar().getWorkdays().remove(index);
		getEditedWorkdays().refresh();
	}

	public int getEditedWorkday() {
		return editedWorkday;
	}
	public void setEditedWorkday(int editedWorkday) {
		this.editedWorkday = editedWorkday;
	}
	public String getEditredWorkdayEndHour() {
		return editredWorkdayEndHour;
	}
	public void setEditredWorkdayEndHour(String editredWorkdayEndHour) {
		this.editredWorkdayEndHour = editredWorkdayEndHour;
	}
	public String getEditredWorkdayEndMinute() {
		return editredWorkdayEndMinute;
	}
	public void setEditredWorkdayEndMinute(String editredWorkdayEndMinute) {
		this.editredWorkdayEndMinute = editredWorkdayEndMinute;
	}
	public String getEditredWorkdayStartHour() {
		return editredWorkdayStartHour;
	}
	public void setEditredWorkdayStartHour(String editredWorkdayStartHour) {
		this.editredWorkdayStartHour = editredWorkdayStartHour;
	}
	public String getEditredWorkdayStartMinute() {
		return editredWorkdayStartMinute;
	}
	public void setEditredWorkdayStartMinute(String editredWorkdayStartMinute) {
		this.editredWorkdayStartMinute = editredWorkdayStartMinute;
	}
	
	private String formatTime(int hours, int minutes) {
		// Pads hours and minutes below 10 with a zero: (9, 5) becomes "09:05" and (17, 30) becomes
		// "17:30".
		String result = hours<10 ? "0" : "";
		result+=hours + ":";
		result+=(minutes<10 ? "0" : "") + minutes;
		return result;
	}
	
	public Map getWorkdays(){
		Map result = new LinkedHashMap();
		// Maps localized day names to the numbers 1 to 7, in that order, for the day selector.
		// Each value is an Integer.
		for(int i=1; i<= 7; i++){
			result.put((String) getCalendarAdmin().getPortletResources().getValue("day.name." + i), i);
		}
		return result;
	}
	
	/** HOLIDAYS **/
	public Date getHolidayStartDate() {
		PeriodEvent holiday = (PeriodEvent) resolveExpression("#{holiday}");
		return holiday.getStartDate();
	}

	public Date getHolidayEndDate() {
		PeriodEvent period = (PeriodEvent) resolveExpression("#{holiday}");
		// For a Holiday the end is derived from its duration. A duration of 1 or less returns
		// null, meaning a single day. A duration of 3 adds 2 × 86,400,000 ms, giving an end two
		// days after the start, and the long cast keeps the product in long arithmetic. Any other
		// PeriodEvent uses its stored end date.
		if(period instanceof Holiday){
			Holiday holiday = (Holiday) period;
			if(holiday.getDuration()<=1)
				return null;
			return new Date(holiday.getStartDate().getTime() + (long)(holiday.getDuration() -1) * 86400L * 1000L);
		}
		else
			return period.getEndDate();
	}

	/**
	 * Number of days for a new holiday. It defaults to 1 and is reset to 1 after each add or time
	 * zone change.
	 */
	private int editedHolidayLength = 1;

	public String getEditedHolidayName() {
		return editedHolidayName;
	}

	public void setEditedHolidayName(String editedHolidayName) {
		this.editedHolidayName = editedHolidayName;
	}

	public int getEditedHolidayLength() {
		return editedHolidayLength;
	}

	public void setEditedHolidayLength(int editedHolidayLength) {
		this.editedHolidayLength = editedHolidayLength;
	}

	public Date getEditedHolidayStartDate() {
		return editedHolidayStartDate;
	}

	public void setEditedHolidayStartDate(Date editedHolidayStartDate) {
		this.editedHolidayStartDate = editedHolidayStartDate;
	}
	
	public String getTimezone() throws Exception{
		return getEditedCalendar().getTimeZone();
	}
	
	public void setTimezone(String timeZone) throws Exception{
		String oldTimezone = getEditedCalendar().getTimeZone();
		if(!oldTimezone.equals(timeZone))
		{
			// updateHolidays reads the old zone from the calendar, so it must run before the
			// calendar's zone is replaced.
			updateHolidays(timeZone);
			getEditedCalendar().setTimeZone(timeZone);
			dateConverter.setTimeZone(timeZone);
			
		}
		// Runs even when the zone is unchanged. It clears the holiday form and recomputes its
		// default start date in the current zone.
		resetHoliday();
	}
	
	public BaseConverter getDateConverter(){
		return dateConverter;
	}

	public void addHoliday() throws Exception {
		if(StringTools.isEmpty(editedHolidayName)){
			getFacesContext().addMessage(
					null,
					new FacesMessage(FacesMessage.SEVERITY_ERROR, 
							(String) getCalendarAdmin().getPortletResources().getValue("g11n.CalendarAdmin.edit.holiday_name.required"),
							null));
			return;
		}
		List<Event> holidays = getEditedCalendar().getEvents();
		for(Event event : holidays){
			PeriodEvent holiday = (PeriodEvent)event;
			// Start dates are compared as exact Date instants, so only an event starting at the
			// same millisecond counts as a duplicate.
			if(holiday.getStartDate().equals(editedHolidayStartDate)){
				getFacesContext().addMessage(
						null,
						new FacesMessage(FacesMessage.SEVERITY_ERROR, 
								(String) getCalendarAdmin().getPortletResources().getValue("error.duplicate.holiday"),
								null));
				return;
			}
		}
		// Edits the list returned by getEvents directly, then keeps it ordered by start date.
		holidays.add(new Holiday(editedHolidayName,editedHolidayStartDate,editedHolidayLength));
		sortHolidays(holidays);
		resetHoliday();
	}

	public void deleteHoliday() throws Exception {
		int index = Integer.parseInt(getCalendarAdmin().getEditedHolidayID());
		// The same index rules as deleteWorkday apply, using the holiday ID from CalendarAdmin and
		// positions from getHolidayID.
		getEditedCalendar().getEvents().remove(index);
	}
	
	public String getHolidayID() throws Exception {
		Object holiday = resolveExpression("#{holiday}");
		// Like getWorkdayID, the row ID is the event's position in the calendar's event list.
		return String.valueOf(getEditedCalendar().getEvents().indexOf(holiday));
	}
	
	public void updateTimezone(){
		
	}
	
	/**
	 * Shifts all events so that their wall-clock times stay the same in the new time zone.
	 */
	private void updateHolidays(String newTimezone) throws Exception{
		// The pattern has no milliseconds, so converted times keep only whole seconds.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<PeriodEvent> converted = new ArrayList<PeriodEvent>();
		List<Event> currentEvents = getEditedCalendar().getEvents();
		for(Event each : currentEvents){
			PeriodEvent holiday = (PeriodEvent) each;
			format.setTimeZone(TimeZone.getTimeZone(getEditedCalendar().getTimeZone()));
			String sourceDate = format.format(holiday.getStartDate());
			
			format.setTimeZone(TimeZone.getTimeZone(newTimezone));
			// The same text is formatted in the old zone and parsed in the new one. For example,
			// midnight in UTC, parsed in a zone one hour ahead of UTC, becomes an instant one hour
			// earlier.
			Date resultDate = format.parse(sourceDate);
			if(holiday instanceof Holiday)
				converted.add(new Holiday(holiday.getName(),resultDate,((Holiday)holiday).getDuration()));
			else{
				format.setTimeZone(TimeZone.getTimeZone(getEditedCalendar().getTimeZone()));
				String sourceEndDate = format.format(holiday.getEndDate());
				format.setTimeZone(TimeZone.getTimeZone(newTimezone));
				Date resultEndDate = format.parse(sourceEndDate);
				// Non-holiday period events convert their end date the same way and keep their
				// type and name.
				converted.add(new PeriodEvent(holiday.getType(), holiday.getName(), resultDate, resultEndDate));
			}
		}
		// Replaces the contents of the calendar's event list in place, keeping the original order,
		// with new event objects.
		calendar.getEvents().clear();
		calendar.getEvents().addAll(converted);
	}
	
	private void resetWorkday(){
		editredWorkdayStartHour = "09";
		editredWorkdayStartMinute="00";
		editredWorkdayEndHour="17";
		editredWorkdayEndMinute="00";
		// Calendar.MONDAY is 2, so the day selector defaults to the entry for "day.name.2".
		editedWorkday=Calendar.MONDAY;
	}
	
	private void resetHoliday(){
		editedHolidayName = "";
		try {
			// The default start is January 1 of the current year, in the calendar's zone. The time
			// of day is the current time, since only month and date are set.
			java.util.Calendar cal = java.util.Calendar.getInstance(TimeZone.getTimeZone(getEditedCalendar().getTimeZone()));
			cal.set(java.util.Calendar.MONTH, 0);
			cal.set(java.util.Calendar.DATE, 1);
			editedHolidayStartDate = cal.getTime();
		} catch (Exception ex) {
			// If the calendar cannot be obtained, for example during construction with no
			// selection, the default falls back to January 1 of the current year at midnight in
			// the JVM's default zone.
			editedHolidayStartDate = new Date(new Date().getYear(), 0, 1);
		}
		editedHolidayLength = 1;
	}
	
    private void sortWorkdays(List workdays){
    	Collections.sort(workdays, new Comparator() {
            public int compare(Object o1, Object o2) {
            	Workday wd1 = (Workday) o1;
            	Workday wd2 = (Workday) o2;
                // Subtracting day numbers is safe here because the values are small, giving
                // ascending order by day.
                return wd1.getDay() - wd2.getDay();
            }
        });
    }
    
    private void sortHolidays(List holidays){
    	Collections.sort(holidays, new Comparator() {
            public int compare(Object o1, Object o2) {
            	PeriodEvent h1 = (PeriodEvent) o1;
            	PeriodEvent h2 = (PeriodEvent) o2;
                // Collections.sort is stable, so events with equal start dates keep their relative
                // order.
                return h1.getStartDate().compareTo(h2.getStartDate());
            }
        });
    }

	/**
	 * Each getPrevNext accessor looks up the component at the same client ID path from the view
	 * root.
	 */
	public PrevNext getPrevNext_1() {
		return (PrevNext) findComponentInRoot("defaultForm:htmlDataTable2:prevNext");
	}


	public PrevNext getPrevNext_2() {
		return (PrevNext) findComponentInRoot("defaultForm:htmlDataTable2:prevNext");
	}


	public PrevNext getPrevNext_3() {
		return (PrevNext) findComponentInRoot("defaultForm:htmlDataTable2:prevNext");
	}


	public PrevNext getPrevNext_4() {
		return (PrevNext) findComponentInRoot("defaultForm:htmlDataTable2:prevNext");
	}


	public PrevNext getPrevNext_5() {
		return (PrevNext) findComponentInRoot("defaultForm:htmlDataTable2:prevNext");
	}


	public PrevNext getPrevNext_6() {
		return (PrevNext) findComponentInRoot("defaultForm:htmlDataTable2:prevNext");
	}


	public PrevNext getPrevNext_7() {
		return (PrevNext) findComponentInRoot("defaultForm:htmlDataTable2:prevNext");
	}


	public PrevNext getPrevNext() {
		return (PrevNext) findComponentInRoot("defaultForm:htmlDataTable2:prevNext");
	}


	public PrevNext getPrevNext_8() {
		return (PrevNext) findComponentInRoot("defaultForm:htmlDataTable2:prevNext");
	}


	public PrevNext getPrevNext_9() {
		return (PrevNext) findComponentInRoot("defaultForm:htmlDataTable2:prevNext");
	}


	public PrevNext getPrevNext_10() {
		return (PrevNext) findComponentInRoot("defaultForm:htmlDataTable2:prevNext");
	}

}
