package com.talrero.caf.portal;

import static org.junit.Assert.assertEquals;

import com.talrero.caf.faces.data.calendar.BusinessCalendarModel;
import com.talrero.caf.faces.data.task.TaskInboxQueueWorkloadProvider;
import com.talrero.caf.faces.data.task.TaskProviderUtils;
import com.talrero.caf.faces.data.task.TaskRoundRobinWorkloadProvider;
import com.talrero.caf.rules.IRule;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.command.dir.ModifyPrincipal;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.rules.IPortalRulesMechanics;
import com.talrero.portal.system.PortalSystem;
import com.talrero.sc.calendar.CalendarSystemFactory;
import com.talrero.sc.calendar.Holiday;
import com.talrero.sc.calendar.IWorkdayCalendar;
import com.talrero.sc.calendar.Workday;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import org.junit.Test;

/** Workload providers pick a member; the business calendar computes due dates. */
public class WorkloadAndCalendarTest {
	/**
	 * A delegation rule for TaskType.Review that hands work to bob and carol.
	 */
	private static IRule distributionRule() throws Exception {
		IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
		IPortalRulesMechanics rules = (IPortalRulesMechanics) mm.getMechanics("wm_xt_portalrules");
		return rules.getRuleBuilder(false).fromXML(TaskProviderUtils.createDelegationRuleXML("TaskType.Review", "bob", "carol", null));
	}

	/**
	 * Configures the given provider for the reviewers workgroup and reads its chosen member from
	 * "result".
	 */
	private static Object pick(TaskRoundRobinWorkloadProvider provider, IRule rule) throws Exception {
		provider.setWorkgroup("reviewers");
		provider.setWorkgroupMembers(new Object[] {"bob", "carol"});
		provider.setRule(rule);
		return provider.getValue("result");
	}

	@Test
	public void workloadProvidersPickAMember() throws Exception {
		Tasks.as("alice");
		IRule rule = distributionRule();
		// Three fresh providers still alternate bob, carol, bob. The rotation state therefore
		// outlives a provider instance.
		assertEquals("bob", pick(new TaskRoundRobinWorkloadProvider(), rule));
		assertEquals("carol", pick(new TaskRoundRobinWorkloadProvider(), rule));
		assertEquals("bob", pick(new TaskRoundRobinWorkloadProvider(), rule));

		// alice takes part in the approval tasks of the other tests, dave in none
		Tasks.queue("Workload order", "Acme", 5);
		TaskInboxQueueWorkloadProvider queue = new TaskInboxQueueWorkloadProvider();
		queue.setWorkgroup("approvers");
		queue.setWorkgroupMembers(new Object[] {"alice", "dave"});
		// The queue provider picks dave, the member whose inbox holds no approval task.
		assertEquals("dave", queue.getResult());
	}

	/** A calendar of the corporate folder: Monday to Friday 9 to 17 UTC, off on New Year 2027. */
	private static IWorkdayCalendar office() throws Exception {
		IWorkdayCalendar calendar = CalendarSystemFactory.getCalendarSystem().getCalendarBuilder().createWorkdayCalendar("Office", "", "UTC");
		// In java.util.Calendar, MONDAY to FRIDAY are the consecutive values 2 to 6, so this adds
		// five workdays.
		for (int day = Calendar.MONDAY; day <= Calendar.FRIDAY; day++) {
			calendar.getWorkdays().add(new Workday(day, 9, 0, 17, 0));
		}
		calendar.getEvents().add(new Holiday("New Year", utc(2027, Calendar.JANUARY, 1, 0), 1));
		CalendarSystemFactory.getCalendarSystem().getCalendarManager().storeCalendar("folder.calendar.corporate", calendar);
		return calendar;
	}

	private static void setCalendar(String user, String attribute, String calendarID) throws Exception {
		// An admin context is needed to change another user's profile attributes.
		IContext admin = ((IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class)).acquireAdminContext();
		ModifyPrincipal modify = (ModifyPrincipal) PortalSystem.getCommandProvider().getCommand(admin, "modifyPrincipal");
		modify.modifyPrincipal(admin, PortalSystem.getPortalSystem().acquireURI(user),
				(IThingID) PortalSystem.getPortalSystem().acquireURI("pap.user.calendar"), attribute, calendarID);
	}

	@Test
	public void availabilityCheckLeavesOutMembersOnLeave() throws Exception {
		Tasks.as("alice");
		String office = office().getID();
		IWorkdayCalendar leave = CalendarSystemFactory.getCalendarSystem().getCalendarBuilder().createWorkdayCalendar("Leave", "", "UTC");
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Leave starts yesterday and lasts 10, so it covers today. On the 1st, day 0 rolls back to
		// the last day of the previous month, because Calendar is lenient by default.
		leave.getEvents().add(new Holiday("Leave", utc(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE) - 1, 0), 10));
		CalendarSystemFactory.getCalendarSystem().getCalendarManager().storeCalendar("folder.calendar.personal", leave);
		// Both members share the office calendar; only bob gets the personal leave calendar.
		setCalendar("bob", "userCorporateCalendar", office);
		setCalendar("carol", "userCorporateCalendar", office);
		setCalendar("bob", "userPersonalCalendar", leave.getID());

		TaskRoundRobinWorkloadProvider provider = new TaskRoundRobinWorkloadProvider();
		// With the check off, the rotation alone would decide between bob and carol.
		provider.setCheckAvailability(true);
		assertEquals("carol", pick(provider, distributionRule()));
	}

	@Test
	public void dueDateSkipsNightsWeekendsAndHolidays() throws Exception {
		IWorkdayCalendar calendar = office();

		BusinessCalendarModel model = new BusinessCalendarModel();
		model.setCalendarID(calendar.getID());
		// Thursday 18:00 is after hours, then Friday is a holiday
		model.setBaseDateTime(utc(2026, Calendar.DECEMBER, 31, 18));
		// No duration is set, so the result is the start of the next working period. Thursday
		// evening is past 17:00, Friday is the holiday, and Saturday and Sunday are not workdays,
		// which leaves Monday 9:00 UTC.
		assertEquals(utc(2027, Calendar.JANUARY, 4, 9), model.getResultDateTime());
	}

	private static Date utc(int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() zeroes seconds and milliseconds, which would otherwise come from the current
		// time and break equality between Dates.
		c.clear();
		c.set(year, month, day, hour, 0);
		return c.getTime();
	}
}
