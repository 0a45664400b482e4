package com.talrero.caf.portal;

import static org.junit.Assert.assertEquals;

import com.talrero.bpm.process.BpmProcessManagerFactory;
import com.talrero.bpm.process.BpmProcessSearchQuery;
import com.talrero.bpm.process.BpmProcessSearchQueryTerm;
import com.talrero.bpm.process.IBpmProcess;
import com.talrero.bpm.process.IBpmProcessManager;
import com.talrero.bpm.process.IBpmProcessStep;
import com.talrero.bpm.process.IBpmStepStatusChange;
import org.junit.Test;

/** P3: processes through the manager the host's factory hands out. */
public class BpmProcessManagerTest {
	private static IBpmStepStatusChange change(final String processID, final String stepID, final int status) {
		return new IBpmStepStatusChange() {
			public String getProcessInstanceID() {
				return processID;
			}

			public int getProcessIteration() {
				return 1;
			}

			public String getStepID() {
				return stepID;
			}

			public int getStepIteration() {
				return 1;
			}

			public int getStatus() {
				return status;
			}

			public String getUserName() {
				return "dave";
			}

			public boolean isTaskAuditEnabled() {
				return false;
			}

			public String getServerID() {
				return "server1";
			}
		};
	}

	@Test
	public void createSearchAndUpdateAProcessAndItsStatus() throws Exception {
		Tasks.as("alice");
		IBpmProcessManager pm = BpmProcessManagerFactory.getBpmProcessManager("alice");
		IBpmProcess process = pm.createProcess("Invoice handling");
		IBpmProcessStep check = process.addStep("check");
		check.addTaskUser("dave");
		process.addStep("pay");
		process.addTransition("check", "pay");
		pm.updateProcess(process);

		BpmProcessSearchQuery query = new BpmProcessSearchQuery();
		query.addTerm(BpmProcessSearchQueryTerm.FIELD_TASK_USER, BpmProcessSearchQueryTerm.OPERATOR_EQUALS, "dave");
		query.addTerm(BpmProcessSearchQueryTerm.FIELD_PROCESS_NAME, BpmProcessSearchQueryTerm.OPERATOR_LIKE, "Invoice%");
		assertEquals(process.getID(), pm.searchProcesses(query).get(0).getID());

		pm.createStatusRecord(change(process.getID(), "check", IBpmProcessStep.STEP_STATUS_ENDED));
		assertEquals(IBpmProcess.PROCESS_STATUS_STARTED, pm.getProcess(process.getID()).getStatus());
		pm.createStatusRecord(change(process.getID(), "pay", IBpmProcessStep.STEP_STATUS_ENDED));
		IBpmProcess ended = pm.getProcess(process.getID());
		assertEquals(IBpmProcess.PROCESS_STATUS_ENDED, ended.getStatus());
		assertEquals("dave", ended.getLastModifiedBy());

		query.addTerm(BpmProcessSearchQueryTerm.FIELD_PROCESS_STATUS, BpmProcessSearchQueryTerm.OPERATOR_EQUALS, IBpmProcess.PROCESS_STATUS_STARTED);
		assertEquals(0, pm.searchProcesses(query).size());
	}
}
