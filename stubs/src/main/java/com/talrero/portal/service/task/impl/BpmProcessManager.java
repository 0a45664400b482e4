/* Stand-in for the portal server's process engine (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.task.impl;

import com.talrero.bpm.process.BpmProcessManagerFactory;
import com.talrero.bpm.process.BpmProcessSearchQuery;
import com.talrero.bpm.process.BpmProcessSearchQueryTerm;
import com.talrero.bpm.process.IBpmProcess;
import com.talrero.bpm.process.IBpmProcessCustomFields;
import com.talrero.bpm.process.IBpmProcessDefinition;
import com.talrero.bpm.process.IBpmProcessError;
import com.talrero.bpm.process.IBpmProcessManager;
import com.talrero.bpm.process.IBpmProcessStep;
import com.talrero.bpm.process.IBpmProcessStepDefinition;
import com.talrero.bpm.process.IBpmProcessTransition;
import com.talrero.bpm.process.IBpmProcessTransitionDefinition;
import com.talrero.bpm.process.IBpmStepStatusChange;
import com.talrero.caf.faces.data.task.ITaskConstants;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The process engine: process definitions with steps and transitions, and the process instances
 * the monitor shows, with their steps, transitions, errors and status. A manager acts for one user.
 */
public class BpmProcessManager implements BpmProcessManagerFactory.IBpmProcessManagerFactory
{
	private static final BpmProcessManager INSTANCE = new BpmProcessManager();
	private final Map<String, Definition> m_definitions = new LinkedHashMap<String, Definition>();
	private final Map<String, Process> m_processes = new LinkedHashMap<String, Process>();
	private int m_nextID = 1;

	public static BpmProcessManager get()
	{
		return INSTANCE;
	}

	@Override
	public IBpmProcessManager createBpmProcessManager(String userName)
	{
		return new Manager(userName);
	}

	/** The deployed version of the model of the process instance. */
	synchronized String getDeployVersion(String processInstanceID) throws Exception
	{
		Process p = m_processes.get(processInstanceID);
		Definition d = p != null ? p.getProcessDefinition() : null;
		if (d == null) {
			throw new IllegalArgumentException("no process model of process " + processInstanceID);
		}
		return String.valueOf(d.m_version);
	}

	/** The process instance one of whose steps is the task, or null. */
	synchronized Process processOf(String taskID)
	{
		for (Process p : m_processes.values()) {
			for (IBpmProcessStep s : p.m_steps) {
				if (taskID.equals(s.getTaskID())) {
					return p;
				}
			}
		}
		return null;
	}

	synchronized boolean isArchived(String processID)
	{
		return !m_processes.containsKey(processID);
	}

	private synchronized String nextID(String prefix)
	{
		return prefix + (m_nextID++);
	}

	class Manager implements IBpmProcessManager
	{
		private final String m_user;

		Manager(String user)
		{
			m_user = user;
		}

		@Override
		public IBpmProcessDefinition createProcessDefinition() throws Exception
		{
			Definition d = new Definition(nextID("PD"));
			synchronized (INSTANCE) {
				m_definitions.put(d.m_id, d);
			}
			return d;
		}

		@Override
		public void deleteProcessDefinition(String id) throws Exception
		{
			synchronized (INSTANCE) {
				m_definitions.remove(id);
			}
		}

		@Override
		public IBpmProcessDefinition getProcessDefinition(String id) throws Exception
		{
			synchronized (INSTANCE) {
				return m_definitions.get(id);
			}
		}

		@Override
		public void updateProcessDefinition(IBpmProcessDefinition processDefinition) throws Exception
		{
			synchronized (INSTANCE) {
				Definition d = (Definition) processDefinition;
				d.m_version++;
				m_definitions.put(d.m_id, d);
			}
		}

		/** The processes matching every term with a value (step fields match when any step does). */
		@Override
		public List<IBpmProcess> searchProcesses(BpmProcessSearchQuery query) throws Exception
		{
			List<IBpmProcess> result = new ArrayList<IBpmProcess>();
			synchronized (INSTANCE) {
				for (Process p : m_processes.values()) {
					boolean all = true;
					for (BpmProcessSearchQueryTerm term : query.getTerms()) {
						if (term != null && term.getValue() != null && !p.matches(term)) {
							all = false;
							break;
						}
					}
					if (all && (query.getMaxResults() < 0 || result.size() < query.getMaxResults())) {
						result.add(p);
					}
				}
			}
			return result;
		}

		@Override
		public IBpmProcess createProcess(String name) throws Exception
		{
			Process p = new Process(nextID("P"), name, m_user, null, null);
			synchronized (INSTANCE) {
				m_processes.put(p.m_id, p);
			}
			return p;
		}

		@Override
		public IBpmProcess createSubprocess(String parentProcessID, String parentStepID, String name,
				short parentProcessIteration) throws Exception
		{
			if (getProcess(parentProcessID) == null) {
				throw new IllegalArgumentException("no process " + parentProcessID);
			}
			Process p = new Process(nextID("P"), name, m_user, parentProcessID, parentStepID);
			synchronized (INSTANCE) {
				m_processes.put(p.m_id, p);
			}
			return p;
		}

		@Override
		public IBpmProcess getProcess(String id) throws Exception
		{
			synchronized (INSTANCE) {
				return m_processes.get(id);
			}
		}

		@Override
		public void deleteProcess(String id) throws Exception
		{
			synchronized (INSTANCE) {
				m_processes.remove(id);
			}
		}

		@Override
		public void updateProcess(IBpmProcess process) throws Exception
		{
			Process p = (Process) process;
			p.m_modified = new Date();
			p.m_modifiedBy = m_user;
			synchronized (INSTANCE) {
				m_processes.put(p.m_id, p);
			}
		}

		/** Sets the step's status; the process follows a failed, ended or cancelled last step. */
		@Override
		public void createStatusRecord(IBpmStepStatusChange change) throws Exception
		{
			Process p = (Process) getProcess(change.getProcessInstanceID());
			if (p == null) {
				throw new IllegalArgumentException("no process " + change.getProcessInstanceID());
			}
			IBpmProcessStep step = p.getStep(change.getStepID());
			if (step == null) {
				step = p.addStep(change.getStepID());
			}
			step.setStatus(change.getStatus());
			if (change.getStatus() == IBpmProcessStep.STEP_STATUS_FAILED) {
				step.addError("step " + change.getStepID() + " failed", null, change.getServerID());
			}
			if (p.m_status == IBpmProcess.PROCESS_STATUS_UNDEFINED) {
				p.m_status = IBpmProcess.PROCESS_STATUS_STARTED;
			}
			if (change.getStatus() == IBpmProcessStep.STEP_STATUS_FAILED || change.getStatus() == IBpmProcessStep.STEP_STATUS_CANCELLED
					|| (change.getStatus() == IBpmProcessStep.STEP_STATUS_ENDED && p.isLast(step))) {
				p.m_status = change.getStatus();
			}
			p.m_modified = new Date();
			p.m_modifiedBy = change.getUserName();
			if (change.isTaskAuditEnabled() && step.getTaskID() != null) {
				Map<String, Object> props = new HashMap<String, Object>();
				props.put("stepStatus", change.getStatus());
				TaskService.get().addTaskAuditRecord(step.getTaskID(), ITaskConstants.TASK_OPERATION_UPDATE,
						change.getUserName(), props);
			}
		}
	}

	static class Definition implements IBpmProcessDefinition
	{
		final String m_id;
		String m_name;
		String m_description;
		int m_version;
		final List<IBpmProcessStepDefinition> m_steps = new ArrayList<IBpmProcessStepDefinition>();
		final List<IBpmProcessTransitionDefinition> m_transitions = new ArrayList<IBpmProcessTransitionDefinition>();
		String m_file;

		Definition(String id)
		{
			m_id = id;
		}

		@Override
		public String getID()
		{
			return m_id;
		}

		@Override
		public String getName()
		{
			return m_name;
		}

		@Override
		public void setName(String name)
		{
			m_name = name;
		}

		@Override
		public String getDescription()
		{
			return m_description;
		}

		@Override
		public void setDescription(String description)
		{
			m_description = description;
		}

		@Override
		public List<IBpmProcessStepDefinition> getSteps()
		{
			return m_steps;
		}

		@Override
		public List<IBpmProcessTransitionDefinition> getTransitions()
		{
			return m_transitions;
		}

		@Override
		public IBpmProcessStepDefinition getStep(String stepID)
		{
			for (IBpmProcessStepDefinition s : m_steps) {
				if (s.getID().equals(stepID)) {
					return s;
				}
			}
			return null;
		}

		/** The first step no transition leads to. */
		@Override
		public IBpmProcessStepDefinition getStartStep()
		{
			for (IBpmProcessStepDefinition s : m_steps) {
				if (s.getToTransitions().isEmpty()) {
					return s;
				}
			}
			return null;
		}

		@Override
		public IBpmProcessStepDefinition createStep(String stepName)
		{
			StepDefinition s = new StepDefinition(m_id + "." + (m_steps.size() + 1), stepName);
			m_steps.add(s);
			return s;
		}

		@Override
		public void deleteStep(String stepID)
		{
			m_steps.remove(getStep(stepID));
			m_transitions.removeIf(t -> t.getFromStepID().equals(stepID) || t.getToStepID().equals(stepID));
		}

		@Override
		public IBpmProcessTransitionDefinition createTransition(String fromStepID, String toStepID)
		{
			Transition t = new Transition(fromStepID, toStepID);
			m_transitions.add(t);
			((StepDefinition) getStep(fromStepID)).m_from.add(t);
			((StepDefinition) getStep(toStepID)).m_to.add(t);
			return t;
		}

		@Override
		public void deleteTransition(String fromStepID, String toStepID)
		{
			m_transitions.removeIf(t -> t.getFromStepID().equals(fromStepID) && t.getToStepID().equals(toStepID));
			((StepDefinition) getStep(fromStepID)).m_from.removeIf(t -> t.getToStepID().equals(toStepID));
			((StepDefinition) getStep(toStepID)).m_to.removeIf(t -> t.getFromStepID().equals(fromStepID));
		}

		@Override
		public void layout(int layoutEngine) throws Exception
		{
			throw new UnsupportedOperationException("layout");
		}

		/** Writes the process as XML: its steps and transitions. */
		@Override
		public void generateProcessFile() throws Exception
		{
			StringBuilder b = new StringBuilder("<process id=\"" + m_id + "\" name=\"" + m_name + "\">");
			for (IBpmProcessStepDefinition s : m_steps) {
				b.append("<step id=\"").append(s.getID()).append("\" name=\"").append(s.getName()).append("\"/>");
			}
			for (IBpmProcessTransitionDefinition t : m_transitions) {
				b.append("<transition from=\"").append(t.getFromStepID()).append("\" to=\"").append(t.getToStepID()).append("\"/>");
			}
			m_file = b.append("</process>").toString();
		}

		@Override
		public String getProcessFile()
		{
			return m_file;
		}
	}

	static class StepDefinition implements IBpmProcessStepDefinition
	{
		final String m_id;
		String m_name;
		short m_type = STEP_TYPE_TASK;
		String m_subprocessID;
		String m_icon;
		final List<IBpmProcessTransitionDefinition> m_from = new ArrayList<IBpmProcessTransitionDefinition>();
		final List<IBpmProcessTransitionDefinition> m_to = new ArrayList<IBpmProcessTransitionDefinition>();

		StepDefinition(String id, String name)
		{
			m_id = id;
			m_name = name;
		}

		@Override
		public String getID()
		{
			return m_id;
		}

		@Override
		public String getName()
		{
			return m_name;
		}

		@Override
		public void setName(String stepName)
		{
			m_name = stepName;
		}

		@Override
		public short getType()
		{
			return m_type;
		}

		@Override
		public void setType(short newType)
		{
			m_type = newType;
		}

		@Override
		public String getSubprocessID()
		{
			return m_subprocessID;
		}

		@Override
		public void setSubprocessID(String subprocessID)
		{
			m_subprocessID = subprocessID;
		}

		@Override
		public String getIcon()
		{
			return m_icon;
		}

		@Override
		public void setIcon(String newIcon)
		{
			m_icon = newIcon;
		}

		@Override
		public List<IBpmProcessTransitionDefinition> getFromTransitions()
		{
			return m_from;
		}

		@Override
		public List<IBpmProcessTransitionDefinition> getToTransitions()
		{
			return m_to;
		}
	}

	static class Transition implements IBpmProcessTransitionDefinition, IBpmProcessTransition
	{
		private final String m_from;
		private final String m_to;
		private final Date m_timestamp = new Date();

		Transition(String from, String to)
		{
			m_from = from;
			m_to = to;
		}

		@Override
		public String getFromStepID()
		{
			return m_from;
		}

		@Override
		public String getToStepID()
		{
			return m_to;
		}

		@Override
		public Date getTimestamp()
		{
			return m_timestamp;
		}
	}

	static class Error implements IBpmProcessError
	{
		private final Date m_timestamp = new Date();
		private final String m_message;
		private final String m_trace;
		private final String m_server;

		Error(String message, String trace, String server)
		{
			m_message = message;
			m_trace = trace;
			m_server = server;
		}

		@Override
		public Date getTimestamp()
		{
			return m_timestamp;
		}

		@Override
		public String getErrorMessage()
		{
			return m_message;
		}

		@Override
		public String getErrorStackTrace()
		{
			return m_trace;
		}

		@Override
		public String getServerID()
		{
			return m_server;
		}
	}

	class Process implements IBpmProcess
	{
		final String m_id;
		String m_name;
		final String m_createdBy;
		final Date m_created = new Date();
		String m_modifiedBy;
		Date m_modified = m_created;
		int m_status = PROCESS_STATUS_UNDEFINED;
		final String m_parentID;
		final String m_parentStepID;
		final List<IBpmProcessStep> m_steps = new ArrayList<IBpmProcessStep>();
		final List<IBpmProcessTransition> m_transitions = new ArrayList<IBpmProcessTransition>();
		final List<IBpmProcessError> m_errors = new ArrayList<IBpmProcessError>();

		Process(String id, String name, String user, String parentID, String parentStepID)
		{
			m_id = id;
			m_name = name;
			m_createdBy = user;
			m_modifiedBy = user;
			m_parentID = parentID;
			m_parentStepID = parentStepID;
		}

		boolean isLast(IBpmProcessStep step) throws Exception
		{
			for (IBpmProcessTransition t : m_transitions) {
				if (t.getFromStepID().equals(step.getStepID())) {
					return false;
				}
			}
			return true;
		}

		boolean matches(BpmProcessSearchQueryTerm term) throws Exception
		{
			String f = term.getField();
			List<Object> values = new ArrayList<Object>();
			if (BpmProcessSearchQueryTerm.FIELD_INSTANCE_ID.equals(f)) {
				values.add(m_id);
			} else if (BpmProcessSearchQueryTerm.FIELD_PROCESS_NAME.equals(f)) {
				values.add(m_name);
			} else if (BpmProcessSearchQueryTerm.FIELD_PROCESS_STATUS.equals(f)) {
				values.add(m_status);
			} else if (BpmProcessSearchQueryTerm.FIELD_PROCESS_CREATEDBY.equals(f)) {
				values.add(m_createdBy);
			} else if (BpmProcessSearchQueryTerm.FIELD_PROCESS_LASTMODIFIEDBY.equals(f)) {
				values.add(m_modifiedBy);
			} else if (BpmProcessSearchQueryTerm.FIELD_PROCESS_CREATEDDATE.equals(f)) {
				values.add(m_created);
			} else if (BpmProcessSearchQueryTerm.FIELD_PROCESS_LASTMODIFIEDDATE.equals(f)) {
				values.add(m_modified);
			} else {
				for (IBpmProcessStep s : m_steps) {
					if (BpmProcessSearchQueryTerm.FIELD_TASK_USER.equals(f)) {
						values.addAll(s.getTaskUsers());
					} else if (BpmProcessSearchQueryTerm.FIELD_TASK_ID.equals(f)) {
						values.add(s.getTaskID());
					} else if (BpmProcessSearchQueryTerm.FIELD_STEP_NAME.equals(f)) {
						values.add(s.getName());
					} else if (BpmProcessSearchQueryTerm.FIELD_TASK_STATUS.equals(f)) {
						values.add(s.getTaskStatus());
					} else if (BpmProcessSearchQueryTerm.FIELD_TASK_TYPE_ID.equals(f)) {
						values.add(s.getTaskTypeID());
					}
				}
			}
			for (Object v : values) {
				if (v != null && TaskService.matchValue(v, term.getOperator(), term.getValue())) {
					return true;
				}
			}
			return false;
		}

		@Override
		public Definition getProcessDefinition()
		{
			synchronized (INSTANCE) {
				for (Definition d : m_definitions.values()) {
					if (d.getName() != null && d.getName().equals(m_name)) {
						return d;
					}
				}
			}
			return null;
		}

		@Override
		public String getID()
		{
			return m_id;
		}

		@Override
		public String getParentProcessID()
		{
			return m_parentID;
		}

		@Override
		public String getParentStepID()
		{
			return m_parentStepID;
		}

		@Override
		public Date getCreatedDate()
		{
			return m_created;
		}

		@Override
		public Date getLastModifiedDate()
		{
			return m_modified;
		}

		@Override
		public String getCreatedBy()
		{
			return m_createdBy;
		}

		@Override
		public String getLastModifiedBy()
		{
			return m_modifiedBy;
		}

		@Override
		public String getName()
		{
			return m_name;
		}

		@Override
		public void setName(String name)
		{
			m_name = name;
		}

		@Override
		public int getStatus()
		{
			return m_status;
		}

		@Override
		public void setStatus(int newStatus)
		{
			m_status = newStatus;
		}

		@Override
		public IBpmProcessStep getStep(String stepID) throws Exception
		{
			for (IBpmProcessStep s : m_steps) {
				if (s.getStepID().equals(stepID)) {
					return s;
				}
			}
			return null;
		}

		@Override
		public IBpmProcessStep addStep(String stepDefinitionID) throws Exception
		{
			Step s = new Step(this, stepDefinitionID);
			m_steps.add(s);
			return s;
		}

		@Override
		public void deleteStep(String stepID) throws Exception
		{
			m_steps.remove(getStep(stepID));
		}

		@Override
		public IBpmProcessTransition addTransition(String fromStepID, String toStepID) throws Exception
		{
			Transition t = new Transition(fromStepID, toStepID);
			m_transitions.add(t);
			return t;
		}

		@Override
		public List<IBpmProcessTransition> getTransitions() throws Exception
		{
			return m_transitions;
		}

		@Override
		public List<IBpmProcessStep> getSteps() throws Exception
		{
			return m_steps;
		}

		@Override
		public List<IBpmProcessError> getErrors() throws Exception
		{
			return m_errors;
		}

		@Override
		public void addError(String errorMessage, String errorStackTrace, String serverID) throws Exception
		{
			m_errors.add(new Error(errorMessage, errorStackTrace, serverID));
		}
	}

	static class Step implements IBpmProcessStep, IBpmProcessCustomFields
	{
		private final Process m_process;
		private final String m_stepID;
		private final Date m_start = new Date();
		private Date m_end;
		private int m_status = STEP_STATUS_UNDEFINED;
		private String m_name;
		private String m_taskID;
		private String m_taskStatus;
		private String m_taskTypeID;
		private final List<String> m_users = new ArrayList<String>();
		private final List<IBpmProcessError> m_errors = new ArrayList<IBpmProcessError>();
		private final Map<String, IBpmProcessCustomField> m_fields = new LinkedHashMap<String, IBpmProcessCustomField>();

		Step(Process process, String stepID)
		{
			m_process = process;
			m_stepID = stepID;
		}

		@Override
		public IBpmProcess getProcess()
		{
			return m_process;
		}

		@Override
		public IBpmProcessStepDefinition getStepDefinition() throws Exception
		{
			IBpmProcessDefinition d = m_process.getProcessDefinition();
			return d != null ? d.getStep(m_stepID) : null;
		}

		@Override
		public String getStepID()
		{
			return m_stepID;
		}

		@Override
		public Date getStartDate()
		{
			return m_start;
		}

		@Override
		public Date getEndDate()
		{
			return m_end;
		}

		@Override
		public int getStatus()
		{
			return m_status;
		}

		@Override
		public void setStatus(int newStatus)
		{
			m_status = newStatus;
			if (newStatus == STEP_STATUS_ENDED || newStatus == STEP_STATUS_FAILED || newStatus == STEP_STATUS_CANCELLED) {
				m_end = new Date();
			}
		}

		@Override
		public String getName()
		{
			return m_name;
		}

		@Override
		public void setName(String newName)
		{
			m_name = newName;
		}

		@Override
		public String getTaskID()
		{
			return m_taskID;
		}

		@Override
		public void setTaskID(String newTaskID)
		{
			m_taskID = newTaskID;
		}

		@Override
		public String getTaskStatus()
		{
			return m_taskStatus;
		}

		@Override
		public void setTaskStatus(String newTaskStatus)
		{
			m_taskStatus = newTaskStatus;
		}

		@Override
		public String getTaskTypeID()
		{
			return m_taskTypeID;
		}

		@Override
		public void setTaskTypeID(String newTaskTypeID)
		{
			m_taskTypeID = newTaskTypeID;
		}

		@Override
		public List<String> getTaskUsers()
		{
			return m_users;
		}

		@Override
		public void addTaskUser(String taskUser)
		{
			m_users.add(taskUser);
		}

		@Override
		public void removeTaskUser(String taskUser)
		{
			m_users.remove(taskUser);
		}

		@Override
		public IBpmProcessCustomFields getCustomFields()
		{
			return this;
		}

		@Override
		public List<IBpmProcessError> getErrors()
		{
			return m_errors;
		}

		@Override
		public void addError(String errorMessage, String errorStackTrace, String serverID)
		{
			m_errors.add(new Error(errorMessage, errorStackTrace, serverID));
		}

		@Override
		public IBpmProcessCustomField getField(String documentname, String fieldname)
		{
			return m_fields.get(documentname + "/" + fieldname);
		}

		@Override
		public IBpmProcessCustomField createField(final String documentname, final String fieldname, final FIELD_TYPE type)
		{
			IBpmProcessCustomField field = new IBpmProcessCustomField() {
				private Object m_value;

				@Override
				public String getDocumentName()
				{
					return documentname;
				}

				@Override
				public String getFieldName()
				{
					return fieldname;
				}

				@Override
				public FIELD_TYPE getFieldType()
				{
					return type;
				}

				@Override
				public Object getValue()
				{
					return m_value;
				}

				@Override
				public void setValue(Object value)
				{
					m_value = value;
				}
			};
			m_fields.put(documentname + "/" + fieldname, field);
			return field;
		}

		@Override
		public void removeField(String documentname, String fieldname)
		{
			m_fields.remove(documentname + "/" + fieldname);
		}
	}
}
