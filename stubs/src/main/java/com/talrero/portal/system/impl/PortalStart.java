/* Stand-in for the portal server's start (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.system.impl;

import com.talrero.bpm.process.BpmProcessManagerFactory;
import com.talrero.caf.faces.data.pubsub.impl.PubSubServiceProviderFactory;
import com.talrero.caf.faces.data.task.impl.TaskServiceProviderFactory;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.dir.ModifyPrincipal;
import com.talrero.portal.bizPolicy.command.ws.ServiceCommands;
import com.talrero.portal.bizPolicy.impl.BizPolicyManager;
import com.talrero.portal.bizPolicy.impl.ContextProvider;
import com.talrero.portal.framework.presentation.IDynamicExpressionTools;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.impl.MailOutbox;
import com.talrero.portal.mech.impl.NotificationService;
import com.talrero.portal.mech.impl.MechanicsManager;
import com.talrero.portal.mech.task.ITaskHelper;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.impl.DirPrincipal;
import com.talrero.portal.service.dir.impl.DirSystem;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingStore;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.service.task.impl.BpmProcessManager;
import com.talrero.portal.service.task.impl.TaskService;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.mail.api.IMailUtil;
import com.talrero.sc.calendar.Holiday;
import com.talrero.sc.calendar.Workday;
import com.talrero.sc.calendar.impl.CalendarSystem;
import com.talrero.sc.calendar.impl.WorkdayCalendar;
import com.zallador.mws.osgi.MWSServiceHelper;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Starts the portal once: registers its components and services, hands its task service and
 * process engine to the code that asks for them, and creates its folders, directories (users,
 * groups, roles), task types and corporate calendar.
 */
public class PortalStart implements javax.servlet.ServletContextListener
{
	/** Starts the portal with the web application. */
	@Override
	public void contextInitialized(javax.servlet.ServletContextEvent event)
	{
		start();
	}

	@Override
	public void contextDestroyed(javax.servlet.ServletContextEvent event)
	{
	}

	private static boolean s_started;

	public static synchronized void start()
	{
		if (s_started) {
			return;
		}
		s_started = true;
		PortalSystem.registerComponentProvider(IContextProvider.class, ContextProvider.get());
		PortalSystem.registerComponentProvider(IBizPolicyManager.class, new BizPolicyManager());
		PortalSystem.registerComponentProvider(IMechanicsManager.class, MechanicsManager.get());
		PortalSystem.registerComponentProvider(IMetaManager.class, ThingStore.get());
		PortalSystem.registerComponentProvider(IDirSystem.class, DirSystem.get());
		PortalSystem.registerComponentProvider(ITaskSystem.class, TaskService.get());
		PortalSystem.registerComponentProvider(ICommandManager.class, new ServiceCommands(new ModifyPrincipal()));
		MWSServiceHelper.registerService(ITaskHelper.class, MechanicsManager.get(), null);
		MWSServiceHelper.registerService(IDynamicExpressionTools.class, MechanicsManager.get(), null);
		MWSServiceHelper.registerService(IMailUtil.class, new MailOutbox("tasks@localhost"), null);
		TaskServiceProviderFactory.setTaskServiceProvider(TaskService.get());
		PubSubServiceProviderFactory.setProvider(new NotificationService());
		BpmProcessManagerFactory.setFactoryImpl(BpmProcessManager.get());

		ThingStore store = ThingStore.get();
		ThingID root = store.create(null, "Portal", "folder", "folder.root").getID();
		ThingID system = store.create(root, "System", "folder", "folder.system").getID();
		ThingID roles = store.create(system, "Roles", "folder", "role.provider.roles").getID();
		store.create(system, "User calendar attributes", "principalattributeprovider", "pap.user.calendar");
		store.create(system, "Business calendars", "folder", "folder.calendar.corporate");
		ThingID users = store.create(system, "Users", "folder", "folder.users").getID();
		store.create(root, "Saved searches", "folder", "folder.savedsearches");

		DirSystem dir = DirSystem.get();
		IThingID systemDir = dir.addDirectoryService(system, "system", true);
		IThingID corporateDir = dir.addDirectoryService(system, "corporate", false);
		dir.addPrincipal(systemDir, users, ContextProvider.ADMIN_USER, "Administrator", "admin@localhost", IDirPrincipal.TYPE_USER);
		DirPrincipal alice = dir.addPrincipal(systemDir, users, "alice", "Alice Archer", "alice@localhost", IDirPrincipal.TYPE_USER);
		DirPrincipal bob = dir.addPrincipal(systemDir, users, "bob", "Bob Baker", "bob@localhost", IDirPrincipal.TYPE_USER);
		DirPrincipal carol = dir.addPrincipal(corporateDir, users, "carol", "Carol Clark", "carol@localhost", IDirPrincipal.TYPE_USER);
		DirPrincipal dave = dir.addPrincipal(corporateDir, users, "dave", "Dave Dunn", null, IDirPrincipal.TYPE_USER);
		DirPrincipal approvers = dir.addPrincipal(systemDir, users, "approvers", "Approvers", null, IDirPrincipal.TYPE_GROUP);
		approvers.getMembers().addAll(Arrays.asList(alice, carol));
		DirPrincipal managers = dir.addPrincipal(corporateDir, users, "managers", "Managers", null, IDirPrincipal.TYPE_GROUP);
		managers.getMembers().add(dave);
		DirPrincipal reviewers = dir.addPrincipal(null, roles, "reviewers", "Reviewers", null, IDirPrincipal.TYPE_ROLE);
		reviewers.getMembers().addAll(Arrays.asList(bob, carol));
		DirPrincipal auditors = dir.addPrincipal(null, roles, "auditors", "Auditors", null, IDirPrincipal.TYPE_ROLE);
		auditors.getMembers().add(dave);
		for (DirPrincipal user : new DirPrincipal[] {alice, bob, carol, dave}) {
			dir.setPassword(user, user.getUID() + "-pw");
		}

		ThingID taskTypes = store.create(system, "Task types", "folder", "folder.tasktypes").getID();
		TaskService tasks = TaskService.get();
		store.getThing(tasks.addTaskDefinition(taskTypes, "TaskType.Approval", "Approval", "Approve a request"))
				.getProperties().put("assignees", new String[] {"approvers"});
		store.getThing(tasks.addTaskDefinition(taskTypes, "TaskType.Review", "Review", "Review a document"))
				.getProperties().put("assignees", new String[] {"reviewers"});

		WorkdayCalendar corporate = new WorkdayCalendar("Corporate", "UTC");
		for (int day = Calendar.MONDAY; day <= Calendar.FRIDAY; day++) {
			corporate.getWorkdays().add(new Workday(day, 9, 0, 17, 0));
		}
		GregorianCalendar newYear = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
		newYear.clear();
		newYear.set(newYear.getInstance().get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
		corporate.getEvents().add(new Holiday("New Year", newYear.getTime(), 1));
		try {
			CalendarSystem.get().storeCalendar("folder.calendar.corporate", corporate);
			CalendarSystem.get().setDefaultCalendarID(corporate.getID());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
