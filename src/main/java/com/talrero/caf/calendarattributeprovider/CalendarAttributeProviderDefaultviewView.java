/*
 * Backs a page where an editor picks the corporate calendar attached to a user and previews that
 * user's events. The target principal URI comes from the preferences bean, which is resolved once
 * through an expression and cached. Reads build a UserModel for that URI, while saving runs the
 * modifyPrincipal command with the value the setter last stored. The event provider is pointed at
 * the same principal on each access, and the hour getters widen a fixed 8 to 18 day range to fit
 * its events.
 */
package com.talrero.caf.calendarattributeprovider;

import com.zallador.g11n.util.iContext;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.bean.BasePageBean;
import com.talrero.caf.faces.context.DateUtils;
import com.talrero.caf.faces.data.calendar.ICalendarEvent;
import com.talrero.caf.faces.data.dir.UserModel;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.dir.ModifyPrincipal;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.sc.calendar.CalendarSystemFactory;
import com.talrero.sc.calendar.ICalendar;
import com.talrero.sc.calendar.ICalendarManager;
import com.talrero.sc.calendar.impl.UserCalendarEventProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This bean controlls the logic of the "DefaultView" view. It belongs to the
 * managed bean "CalendarAttributeProviderDefaultviewView".
 */
public class CalendarAttributeProviderDefaultviewView extends BasePageBean {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Principal attribute that getUserCorporateCalendar reads and saveAction writes, so both work
	 * on the same value.
	 */
	public static final String ATTRIBUTE_CORPORATE_CALENDAR = "userCorporateCalendar";//this is a special attribute that is visible to the user of the portlet
	public static final String ATTRIBUTE_PERSONAL_CALENDAR = "userPersonalCalendar";//this is just a "normal", but hidden attribute
						
	private CalendarAttributeProvider calendarAttributeProvider = null;
	
	public CalendarAttributeProvider getCalendarAttributeProvider()
	{
		// Resolved on first use and reused for the life of this bean.
		if(calendarAttributeProvider == null)
			calendarAttributeProvider = (CalendarAttributeProvider)resolveExpression("#{CalendarAttributeProvider}");
		return calendarAttributeProvider;
	}
		
	
	public Map getCorporateCalendars()
	throws Exception
	{
		ICalendarManager cm = CalendarSystemFactory.getCalendarSystem().getCalendarManager();
		List calendars = cm.listCalendars("folder.calendar.corporate");
		
		// A LinkedHashMap keeps insertion order, so the empty option stays first and calendars
		// follow the manager's list order. If two calendars share a name, the later ID replaces
		// the earlier one but keeps the first entry's position.
		Map result = new LinkedHashMap();
		
		//add empty calendar option
		result.put(getCalendarAttributeProvider().getPortletResourcesProvider().getValue("view.default.business.calendar.default.label"), "");
				
		for(int i=0; i<calendars.size(); i++)
		{
			ICalendar cal = (ICalendar)calendars.get(i);
			result.put(cal.getName(), cal.getID());	
		}
		
		
		
		return result;
	}
	
	public String getUserCorporateCalendar()
	throws Exception
	{
		String userID = getCalendarAttributeProvider().getPrincipalURI();
		
		UserModel userModel = new UserModel();
		userModel.setPrincipalURI(PortalSystem.getPortalSystem().acquireURI(userID));
		
		// A missing attribute yields the empty string, which equals the empty option's value, so
		// the selector shows the default label.
		Object calendarID = userModel.getAttributes().get(ATTRIBUTE_CORPORATE_CALENDAR);
		
		return (calendarID != null) ? calendarID.toString() : "";
	}

	public boolean isReadonly()
	throws Exception
	{
		String userID = getCalendarAttributeProvider().getPrincipalURI();
		IURI principalURI = PortalSystem.getPortalSystem().acquireURI(userID);
		
		
		
		//check permission of current user
		IMechanicsManager mm = PortalSystem.getMechanicsProvider();
		IPrincipalAttributeMechanics pam = (IPrincipalAttributeMechanics) mm.getMechanics("principalattribute");
		IContext context = ContextFactory.acquireContext(true);
		// Checks whether the session user may modify the target principal; the result is negated,
		// so true means the form is read-only.
		boolean canEdit = pam.canModifyPrincipal(context.getUserID(), principalURI, null);
		
		return (!canEdit);
	}
	
	
	/**
	 * Holds the submitted selection until saveAction writes it. It stays null if the setter was
	 * never called, and saveAction then passes null.
	 */
	private String userCalendarSet = null;
	private UserCalendarEventProvider userCalendarEventProvider = null;
	
			
	public void setUserCorporateCalendar(String value)
	{
		userCalendarSet = value;
	}
	
	public void saveAction()
	throws Exception
	{		
		IURI principalURI = PortalSystem.getPortalSystem().acquireURI(getCalendarAttributeProvider().getPrincipalURI());
		IURI papURI = PortalSystem.getPortalSystem().acquireURI("pap.user.calendar");
		IContext context = ContextFactory.acquireContext(true);
		ICommandManager commandManager = PortalSystem.getCommandProvider();
		ModifyPrincipal modify = (ModifyPrincipal) commandManager.getCommand(context, "modifyPrincipal");
		
		// Writes the last value given to setUserCorporateCalendar under the corporate-calendar
		// attribute of the target principal.
		modify.modifyPrincipal(context, principalURI, (IThingID)papURI, ATTRIBUTE_CORPORATE_CALENDAR, userCalendarSet);
	}
	
	
	public void cancelAction()
	throws Exception
	{
		String cancelUrl = getCalendarAttributeProvider().getCancelUrl();
		// Redirects only when a cancel URL is configured; otherwise the action does nothing.
		if(StringTools.notEmpty(cancelUrl))
			getFacesContext().getExternalContext().redirect(cancelUrl);
	}
	
	
	
	public Date getTodayDate()
	{
		return new Date();
	}
	
	
	public String getShortDatePattern()
	{
		Locale locale = DateUtils.getUserLocale(getFacesContext());
		// Falls back to the JVM default locale when the faces context gives no user locale.
		if(locale == null)
			locale = Locale.getDefault();
		iContext g11nContext = new iContext(locale);
		return g11nContext.getDatePattern();
	}
	public String getShortTimePattern()
	{
		Locale locale = DateUtils.getUserLocale(getFacesContext());
		if(locale == null)
			locale = Locale.getDefault();
		iContext g11nContext = new iContext(locale);
		return g11nContext.getTimePattern();
	}
	
	
	
	
	
	public UserCalendarEventProvider getUserCalendarEventProvider()
	{
		if(userCalendarEventProvider == null)
			userCalendarEventProvider = (UserCalendarEventProvider)resolveExpression("#{UserCalendarEventProvider}");
		
		// The principal is set again on every call, even when the provider is cached. A failure is
		// logged and reported, but the provider is still returned.
		try
		{
			String userID = getCalendarAttributeProvider().getPrincipalURI();
			userCalendarEventProvider.setPrincipalURI(userID);
		}
        catch (Exception ex)
        {
            log(ex);
            error(ex);
        }
		return userCalendarEventProvider;
	}
	
	public String getStartHour()
	{
		int startHour = 8;
		List<ICalendarEvent> events = getUserCalendarEventProvider().getEventList();
		for(ICalendarEvent event : events)
		{
			Calendar c = Calendar.getInstance();
			c.setTime(event.getStartDate());
			int newStartHour = c.get(Calendar.HOUR_OF_DAY);
			// Hour 0 is ignored, so a midnight start does not pull the range down. For example,
			// starts at 7:30 and 6:00 give 6, while a start at 0:15 leaves 8.
			if( (newStartHour > 0) && (newStartHour < startHour) )
			{
				startHour = newStartHour; 
			}
		}
		return String.valueOf(startHour);
	}
	public String getEndHour()
	{
		int endHour = 18;
		List<ICalendarEvent> events = getUserCalendarEventProvider().getEventList();
		for(ICalendarEvent event : events)
		{
			Calendar c = Calendar.getInstance();
			c.setTime(event.getEndDate());
			int newEndHour = c.get(Calendar.HOUR_OF_DAY);
			// An end exactly on the hour does not occupy that hour: an end at 19:00 gives 18 and
			// leaves the range unchanged, while 19:30 gives 19.
			if(c.get(Calendar.MINUTE) == 0)
				newEndHour --;
			if(newEndHour > endHour)
			{
				endHour = newEndHour; 
			}
		}
		return String.valueOf(endHour);
	}
	
	public boolean getHasUserCalendar()
	{
		boolean hasCalendar = false;
		List<ICalendarEvent> events = getUserCalendarEventProvider().getUserCalendarEventList();
		// A null or empty list both give false.
		if(events != null)
			hasCalendar = !events.isEmpty();
		return hasCalendar;
	}
	
}
