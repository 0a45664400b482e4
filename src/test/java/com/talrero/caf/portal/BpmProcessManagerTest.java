/*
 * Builds a process through the manager for alice and records step status changes for it. It then
 * opens a faces request as alice and checks the search, display and content providers against that
 * process. A second test deletes a process through the content provider. Each test makes alice the
 * portal's current user before fetching the manager, and closes the faces request it opened in
 * finally.
 */
package com.talrero.caf.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talrero.bpm.process.BpmProcessManagerFactory;
import com.talrero.bpm.process.BpmProcessSearchQueryTerm;
import com.talrero.bpm.process.IBpmProcess;
import com.talrero.bpm.process.IBpmProcessManager;
import com.talrero.bpm.process.IBpmProcessStep;
import com.talrero.bpm.process.IBpmStepStatusChange;
import com.talrero.caf.faces.data.bpm.BpmProcessContentProvider;
import com.talrero.caf.faces.data.task.ProcessDisplayProvider;
import com.talrero.caf.faces.data.task.impl.ProcessSearchProvider;
import com.talrero.caf.test.FacesRequest;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * A process of the manager the host's factory hands out, searched, shown and renamed through the
 * process providers in a faces request of its user.
 */
public class BpmProcessManagerTest {
	/**
	 * Builds a fixed status change for one step of a process: iteration 1 of both process and
	 * step, reported by dave on server1 with task audit off.
	 */
	private static IBpmStepStatusChange change(final String processID, final String stepID, final int status) {
		return new IBpmStepStatusChange() {
			public String getProcessInstanceID() { return processID; }
			public int getProcessIteration() { return 1; }
			public String getStepID() { return stepID; }
			public int getStepIteration() { return 1; }
			public int getStatus() { return status; }
			public String getUserName() { return "dave"; }
			public boolean isTaskAuditEnabled() { return false; }
			public String getServerID() { return "server1"; }
		};
	}

	@Test
	public void searchShowAndRenameAProcess() throws Exception {
		Tasks.as("alice");
		IBpmProcessManager pm = BpmProcessManagerFactory.getBpmProcessManager("alice");
		IBpmProcess process = pm.createProcess("Invoice handling");
		// Only the check step gets a task user, and dave is what the FIELD_TASK_USER term below
		// searches for.
		process.addStep("check").addTaskUser("dave");
		process.addStep("pay");
		process.addTransition("check", "pay");
		// The process is stored before any status record refers to its ID.
		pm.updateProcess(process);
		// the task engine reports both steps ended
		pm.createStatusRecord(change(process.getID(), "check", IBpmProcessStep.STEP_STATUS_ENDED));
		// Both steps are reported ended, so the display status reads Ended below.
		pm.createStatusRecord(change(process.getID(), "pay", IBpmProcessStep.STEP_STATUS_ENDED));

		FacesRequest.open("alice", new MockHttpSession());
		try {
			ProcessSearchProvider search = new ProcessSearchProvider();
			search.getSearchQuery().addTerm(BpmProcessSearchQueryTerm.FIELD_TASK_USER, BpmProcessSearchQueryTerm.OPERATOR_EQUALS, "dave");
			search.getSearchQuery().addTerm(BpmProcessSearchQueryTerm.FIELD_PROCESS_NAME, BpmProcessSearchQueryTerm.OPERATOR_LIKE, "Invoice%");
			// With the task-user term and the name pattern Invoice% both set, this process is the
			// first result.
			assertEquals(process.getID(), search.getResults().get(0).getID());

			ProcessDisplayProvider display = new ProcessDisplayProvider();
			display.setProcessID(process.getID());
			assertEquals("Invoice handling", display.getName());
			assertEquals("Ended", display.getStatusDisplayName());
			// The last modifier is shown by dave's display name, Dave Dunn, not by the user ID.
			assertEquals("Dave Dunn", display.getLastModifiedByDisplayName());

			BpmProcessContentProvider provider = new BpmProcessContentProvider();
			provider.setProcessID(process.getID());
			provider.getProcess().setName("Invoice 42");
			// applyChanges writes the renamed process back; a fresh getProcess from the manager
			// confirms the stored name.
			provider.applyChanges();
			assertEquals("Invoice 42", pm.getProcess(process.getID()).getName());
		} finally {
			FacesRequest.close();
		}
	}

	@Test
	public void deleteLoadsTheProcessFirst() throws Exception {
		Tasks.as("alice");
		IBpmProcessManager pm = BpmProcessManagerFactory.getBpmProcessManager("alice");
		IBpmProcess process = pm.createProcess("Expense handling");
		pm.updateProcess(process);

		FacesRequest.open("alice", new MockHttpSession());
		try {
			BpmProcessContentProvider provider = new BpmProcessContentProvider();
			provider.setProcessID(process.getID());
			// The provider has only been given the ID and has not read the process, so delete has
			// to load it itself; afterwards the manager returns null for the ID.
			provider.delete();
			assertNull(pm.getProcess(process.getID()));
		} finally {
			FacesRequest.close();
		}
	}
}
