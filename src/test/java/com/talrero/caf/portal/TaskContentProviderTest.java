/*
 * Runs queued tasks through the task service and the providers built on it: accept, update and
 * complete, delegate and undelegate, read the audit trail and roll back to an entry, compute a
 * business-calendar due date, add comments, attachments and tags, publish a notification, and
 * store delegation rules. Most tests queue their own task with Tasks.queue and then read the
 * stored state back through tsp(), so the assertions check what the service holds rather than what
 * a client bean holds. Tests that publish a notification open a FacesRequest for alice first and
 * close it in a finally block.
 */
package com.talrero.caf.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrero.caf.test.FacesRequest;
import com.talrero.caf.faces.data.attachments.PortalContainerAttachmentsProvider;
import com.talrero.caf.faces.data.comments.ICommentEntry;
import com.talrero.caf.faces.data.task.ITaskAudit;
import com.talrero.caf.faces.data.task.ITaskConstants;
import com.talrero.caf.faces.data.task.ITaskServiceProvider;
import com.talrero.caf.faces.data.task.TaskBusinessCalendarModel;
import com.talrero.caf.faces.data.task.TaskAttachmentsProvider;
import com.talrero.caf.faces.data.task.TaskCommentsListProvider;
import com.talrero.caf.faces.data.task.TaskProviderUtils;
import com.talrero.caf.faces.data.task.TaskTagsProvider;
import com.talrero.caf.faces.data.task.impl.TaskContentProviderExtended;
import com.talrero.caf.faces.data.task.impl.TaskNotificationContentProvider;
import com.talrero.caf.faces.data.task.impl.TaskInfo;
import com.talrero.caf.faces.data.task.impl.TaskServiceProviderFactory;
import com.talrero.caf.faces.data.pubsub.impl.IPubSubServiceProvider;
import com.talrero.caf.faces.data.pubsub.impl.PubSubServiceProviderFactory;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.rules.IRule;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.Thing;
import com.talrero.portal.service.meta2.thing.impl.ThingStore;
import com.talrero.portal.system.PortalSystem;
import com.talrero.sc.calendar.CalendarSystemFactory;
import com.talrero.sc.calendar.IWorkdayCalendar;
import com.talrero.sc.calendar.Workday;
import java.io.OutputStream;
import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Arrays;
import java.util.Collections;
import javax.faces.FacesException;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** One task through TaskContentProvider and the task providers around it. */
public class TaskContentProviderTest {

	/**
	 * Asks the factory for the provider on every call instead of keeping it in a field, so each
	 * read uses whatever provider the factory returns at that moment.
	 */
	private static ITaskServiceProvider tsp() {
		return TaskServiceProviderFactory.getTaskServiceProvider();
	}

	@Test
	public void oneTaskFromQueueToCompletion() throws Exception {
		// The returned id is the only handle to the task; every later service, delegation and
		// audit call in this test is keyed by it.
		String id = Tasks.queue("Lifecycle order", "Umbrella", 300);
		Tasks.OrderTask task = Tasks.open(id);
		assertEquals("Umbrella", task.order().getCustomer());
		// The task type name comes from the task as it was queued, before anything is accepted or
		// changed.
		assertEquals("Approval", task.getTaskTypeName());

		// Accepting comes before the data change and the completion, and the next assertion
		// confirms the current user now holds the task.
		task.acceptTask();
		assertTrue(task.isCurrentUserAccepted());
		// The new amount lives only in the client bean until applyChanges sends it, so the 450
		// read later from getTaskData proves the change was stored.
		task.order().setAmount(450);
		task.applyChanges();
		task.completeTask();
		// Status and data are read from the service, not from the bean, so the test sees what
		// completion actually stored.
		assertEquals(ITaskConstants.STATUS_COMPLETED, tsp().getTaskInfo(id).getStatus());
		assertEquals(450, ((Tasks.Order) tsp().getTaskData(id)).getAmount());

		// delegate to carol, then take the delegation back
		TaskProviderUtils.delegateTasks(Arrays.asList(id), "alice", "carol");
		// The delegation map is keyed by the delegate, with the delegator as the value: carol maps
		// to alice.
		assertEquals(Collections.singletonMap("carol", "alice"), tsp().getTaskInfo(id).getDelegationMap());
		// Undelegating names only the delegate, carol, and that is enough to empty the whole map.
		TaskProviderUtils.undelegateTasks(Arrays.asList(id), "carol");
		assertTrue(tsp().getTaskInfo(id).getDelegationMap().isEmpty());

		// the audit trail, and back to the state after the first update
		ITaskAudit[] audit = tsp().getTaskAudit(id);
		// Entries are in call order: index 0 is the creation and index 3 the completion.
		assertEquals(ITaskConstants.TASK_OPERATION_CREATED, audit[0].getAuditOperation());
		assertEquals(ITaskConstants.TASK_OPERATION_COMPLETE, audit[3].getAuditOperation());
		// Rolling back to audit[2] undoes the completion at audit[3] but keeps the update before
		// it.
		tsp().rollbackTask(id, audit[2].getAuditID());
		// The bean is refreshed so the next two reads see the rolled-back state rather than what
		// the bean held before the rollback.
		task.refresh();
		assertEquals(ITaskConstants.STATUS_ACTIVE, task.getTaskInfo().getStatus());
		// The amount 450 survives the rollback because it was applied before the audit entry
		// rolled back to.
		assertEquals(450, task.order().getAmount());
	}

	@Test
	public void changedPropertiesKeepTheParentTaskID() throws Exception {
		// A fresh TaskInfo has no stored task, so the changed properties can only hold what its
		// setters recorded.
		TaskInfo info = new TaskInfo();
		info.setParentTaskID("order-7");
		assertEquals("order-7", info.getChangedProperties().get(ITaskConstants.TASK_FIELD_PARENT_TASK_ID));
	}

	@Test
	public void dueDateCountsFromTheCreationDateTheTaskWasQueuedWith() throws Exception {
		// A UTC workday calendar whose only working time, after the next line, is Monday 09:00 to
		// 17:00.
		IWorkdayCalendar mondays = CalendarSystemFactory.getCalendarSystem().getCalendarBuilder().createWorkdayCalendar("Mondays", "", "UTC");
		mondays.getWorkdays().add(new Workday(Calendar.MONDAY, 9, 0, 17, 0));
		// The calendar is stored in the calendar manager before the model below looks it up by its
		// ID.
		CalendarSystemFactory.getCalendarSystem().getCalendarManager().storeCalendar("folder.calendar.corporate", mondays);
		// created on a Monday after hours: due at the start of the next Monday
		String id = Tasks.queue("Dated order", "Initech", 7, Date.from(Instant.parse("2027-03-01T18:00:00Z")));
		// TaskBusinessCalendarModel is given only a calendar ID and never the task id, so this
		// call must come before the model is read.
		tsp().getTaskInfo(id); // now the current task
		TaskBusinessCalendarModel due = new TaskBusinessCalendarModel();
		due.setCalendarID(mondays.getID());
		// Worked: creation is at 18:00 on a Monday, after the 17:00 close, so no working time is
		// left that day; the next working start is 09:00 UTC the following Monday, seven days
		// later.
		assertEquals(Date.from(Instant.parse("2027-03-08T09:00:00Z")), due.getResultDateTime());
	}

	@Test
	public void commentsAttachmentsTagsAndNotification() throws Exception {
		String id = Tasks.queue("Discussed order", "Hooli", 10);
		// A text item that is not a form field; its content is written and the stream closed
		// before any provider reads it.
		FileItem file = new DiskFileItemFactory().createItem("file", "text/plain", false, "quote.txt");
		try (OutputStream out = file.getOutputStream()) {
			out.write("42 units".getBytes("UTF-8"));
		}
		// The provider is built for alice, and the first comment read back carries that user ID.
		TaskCommentsListProvider comments = new TaskCommentsListProvider("alice");
		comments.setContainerID(id);
		// With false here, unlike the true in the stale-update test whose comment bob cannot see,
		// and with the file passed as the comment's attachment list.
		comments.addComment("Price <ok>", false, Arrays.asList(file));
		ICommentEntry comment = comments.getCommentsList()[0];
		assertEquals("alice", comment.getUserID());
		// The display text is HTML-escaped: < becomes &lt; and > becomes &gt;.
		assertEquals("Price &lt;ok&gt;", comment.getDisplayText());
		assertEquals("quote.txt", comment.getAttachments()[0].getFileName());

		TaskAttachmentsProvider attachments = new TaskAttachmentsProvider("alice");
		attachments.setContainerID(id);
		// The file already attached to the comment does not appear here, so comment attachments
		// are kept apart from the task's own list.
		assertTrue(attachments.listAttachments().isEmpty());
		attachments.addAttachment(file, null);
		// The content written to the stream above is read back from the stored item.
		assertEquals("42 units", attachments.listAttachments().get(0).getFileItem().getString());
		// a replacement the portal refuses to store leaves the old file in place
		Thing folder = ThingStore.get().create(null, "Drafts", "folder", null);
		PortalContainerAttachmentsProvider drafts = new PortalContainerAttachmentsProvider();
		drafts.setContainerID(folder.getID().toString());
		drafts.addAttachment(file, null);
		// acl.create is limited to bob only after the first upload, which is why that upload
		// worked and the replacement below fails.
		folder.getProperties().put("acl.create", Arrays.asList("bob"));
		try {
			drafts.updateAttachment(drafts.listAttachments().get(0).getId(), file, null);
			fail("a replacement that is not stored must fail");
		} catch (FacesException expected) {
		}
		// After the refused update the first file's content is still there.
		assertEquals("42 units", drafts.listAttachments().get(0).getFileItem().getString());

		TaskTagsProvider tags = new TaskTagsProvider();
		tags.setTaskID(id);
		// The spaces around the commas are dropped, so the list reads back as pricing,hooli.
		tags.setTagList("pricing, hooli");
		// Setting the task ID again between writing and reading means the asserted tags must
		// survive the provider being pointed at the same task again.
		tags.setTaskID(id);
		assertEquals("pricing,hooli", tags.getTags());
		// Only alice, who added the comment and attachment on this task, is returned as an expert.
		assertEquals(Arrays.asList("alice"), tags.getRecommendedExperts());

		IPubSubServiceProvider notifications = PubSubServiceProviderFactory.getProvider();
		// carol subscribes to the same subscription ID that the notification is published to
		// below.
		notifications.subscribePrincipal("carol", "user", "task.notification");
		// publish renders a view, which needs a faces request; the finally block closes it even
		// when publish fails.
		FacesRequest.open("alice", new MockHttpSession());
		try {
			Tasks.OrderTask task = Tasks.open(id);
			TaskNotificationContentProvider notify = new TaskNotificationContentProvider();
			notify.setSubscriptionID("task.notification");
			notify.setNotificationSubject("Please look at the order");
			notify.setNotificationBodyView("/portal/tasknotification.xhtml");
			// The task client bean tells the notification which task it concerns, and the task's
			// audit trail records the send.
			notify.setTaskClientBean(task);
			notify.publish();
		} finally {
			FacesRequest.close();
		}
		ITaskAudit[] audit = tsp().getTaskAudit(id);
		// The newest audit entry is the notification, so publishing writes to the task's audit
		// trail.
		assertEquals(ITaskConstants.TASK_OPERATION_NOTIFICATION, audit[audit.length - 1].getAuditOperation());
	}

	@Test
	public void statusChangeLeavesTheUserInTheCurrentContext() throws Exception {
		String id = Tasks.queue("Paused order", "Wayne", 5);
		// The status is changed by task id alone, through a new provider, with no client bean
		// opened.
		new TaskContentProviderExtended().attemptTransition(id, ITaskConstants.STATUS_SUSPENDED);
		assertEquals(ITaskConstants.STATUS_SUSPENDED, tsp().getTaskInfo(id).getStatus());
		IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
		// After the transition the context still belongs to alice, so the status change does not
		// leave another user in the current context.
		assertEquals("alice", cp.acquireContext(false).getUserName());
		try {
			// An id that names no task must make the transition throw PortalException instead of
			// returning quietly.
			new TaskContentProviderExtended().attemptTransition("thing.999999", ITaskConstants.STATUS_SUSPENDED);
			fail("a status that is not set must fail the transition");
		} catch (PortalException expected) {
		}
	}

	@Test
	public void notificationWhoseBodyFailsToRenderIsNotSent() throws Exception {
		String id = Tasks.queue("Unsent order", "Hooli", 5);
		FacesRequest.open("alice", new MockHttpSession());
		try {
			TaskNotificationContentProvider notify = new TaskNotificationContentProvider();
			notify.setSubscriptionID("task.notification");
			notify.setNotificationSubject("Please look at the order");
			// No view exists at this path, so rendering the body fails inside publish.
			notify.setNotificationBodyView("/portal/missing.xhtml");
			notify.setTaskClientBean(Tasks.open(id));
			// publish is expected to throw ContentProviderException, which makes the fail call on
			// the next line unreachable.
			notify.publish();
			fail("a notification whose body fails to render must not be sent");
		} catch (ContentProviderException expected) {
		} finally {
			FacesRequest.close();
		}
		ITaskAudit[] audit = tsp().getTaskAudit(id);
		// The newest audit entry is anything but a notification, so a failed render records no
		// send.
		assertNotEquals(ITaskConstants.TASK_OPERATION_NOTIFICATION, audit[audit.length - 1].getAuditOperation());
	}

	@Test
	public void staleUpdateIsRefusedAndPrivateCommentsStayPrivate() throws Exception {
		String id = Tasks.queue("Contested order", "Stark", 1);
		// first and second are opened on the same version of the task before either changes it.
		Tasks.OrderTask first = Tasks.open(id);
		first.acceptTask();
		Tasks.OrderTask second = Tasks.open(id);
		second.order().setAmount(3);
		first.order().setAmount(2);
		// first applies 2 and so moves the stored task to a newer version than the one second was
		// opened on.
		first.applyChanges();
		try {
			// second's change of 3 is based on the older version and must be refused with
			// ContentProviderException.
			second.applyChanges();
			fail("an update of an older version must be refused");
		} catch (ContentProviderException expected) {
		}
		// The stored amount is still first's 2, so the refused update wrote nothing.
		assertEquals(2, ((Tasks.Order) tsp().getTaskData(id)).getAmount());

		TaskCommentsListProvider aliceComments = new TaskCommentsListProvider("alice");
		aliceComments.setContainerID(id);
		// true makes alice's comment private; no attachments are passed.
		aliceComments.addComment("note to self", true, null);
		TaskCommentsListProvider bobComments = new TaskCommentsListProvider("bob");
		bobComments.setContainerID(id);
		// bob's provider on the same task lists none of the comments, so the private comment is
		// hidden from him.
		assertEquals(0, bobComments.getCommentsList().length);
	}

	@Test
	public void delegationRulesAreStoredReadAndDeleted() throws Exception {
		// alice is made the acting user before the rule is created.
		Tasks.as("alice");
		// The rule sends alice's TaskType.Review tasks to bob; the returned ID is what deletion
		// uses later.
		IThingID ruleID = TaskProviderUtils.createTaskTypeDelegationRule("TaskType.Review", "alice", "bob", null);
		List<IRule> rules = TaskProviderUtils.getDelegationRulesForUserPerTaskType("alice", "TaskType.Review");
		assertEquals(1, rules.size());
		// The delegation target is stored as the rule attribute delegationTarget.
		assertEquals("bob", rules.get(0).getAttributes().get("delegationTarget"));
		// Rules are found by the delegating user, so bob, the target, gets none.
		assertEquals(0, TaskProviderUtils.getDelegationRulesForUserPerTaskType("bob", "TaskType.Review").size());
		TaskProviderUtils.deleteDelegationRules(Arrays.asList(ruleID.toString()));
		// Deleting by the ID's string form leaves alice with no rule for the task type.
		assertEquals(0, TaskProviderUtils.getDelegationRulesForUserPerTaskType("alice", "TaskType.Review").size());
	}
}
