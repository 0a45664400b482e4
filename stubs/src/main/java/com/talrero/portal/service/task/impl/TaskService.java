/* Stand-in for the portal server's task engine (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.task.impl;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.faces.data.task.ITask;
import com.talrero.caf.faces.data.task.ITaskAudit;
import com.talrero.caf.faces.data.task.ITaskConstants;
import com.talrero.caf.faces.data.task.ITaskExtendedInfo;
import com.talrero.caf.faces.data.task.ITaskInfo;
import com.talrero.caf.faces.data.task.ITaskSearchRecord;
import com.talrero.caf.faces.data.task.ITaskServiceProvider;
import com.talrero.caf.faces.data.task.impl.TaskOutOfDateException;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextProvider;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.impl.DirPrincipal;
import com.talrero.portal.service.dir.impl.DirSystem;
import com.talrero.portal.service.meta2.thing.impl.Thing;
import com.talrero.portal.service.meta2.thing.impl.ThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingStore;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskDefinitionService;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.service.task.ITaskVotingService;
import com.talrero.portal.service.task.TaskSearchQuery;
import com.talrero.portal.service.task.TaskSearchQueryTerm;
import com.talrero.portal.service.task.TaskSearchQueryV2;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.impl.ListView;
import com.talrero.portal.system.IURI;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The portal's task engine: task definitions (things with an alias, the task type ID), tasks with
 * their data, audit trail and votes. Rights on a task type are the type thing's "acl.RIGHT"
 * collections of user IDs (no entry: everyone); on a task the user must also take part in it
 * (assigned, directly or through a group or role, accepted, delegated to, or its creator).
 */
public class TaskService implements ITaskServiceProvider, ITaskSystem, ITaskDefinitionService, ITaskVotingService
{
	private static final TaskService INSTANCE = new TaskService();
	private static final ThreadLocal<String> CURRENT_TASK = new ThreadLocal<String>();
	private final Map<String, StoredTask> m_tasks = new LinkedHashMap<String, StoredTask>();
	private final Map<String, Object> m_data = new HashMap<String, Object>();
	private final Map<String, List<Audit>> m_audits = new HashMap<String, List<Audit>>();
	private final Map<String, Map<String, String>> m_votes = new HashMap<String, Map<String, String>>();
	private final List<ThingID> m_definitions = new ArrayList<ThingID>();
	private ThingID m_tasksFolder;
	private int m_nextID = 1000;
	private int m_nextAuditID = 1;

	public static TaskService get()
	{
		return INSTANCE;
	}

	/** Creates a task type: a thing with the type ID as alias, with a folder for its delegation rules. */
	public synchronized ThingID addTaskDefinition(ThingID folder, String taskTypeID, String name, String description)
	{
		Thing def = ThingStore.get().create(folder, name, "taskdefinition", taskTypeID);
		def.setDescription(description);
		ThingID rules = ThingStore.get().create(def.getID(), "delegation rules", "folder", null).getID();
		def.getProperties().put("delegationRulesFolder", rules);
		def.getProperties().put("taskTypeID", taskTypeID);
		m_definitions.add(def.getID());
		if (m_tasksFolder == null) {
			m_tasksFolder = ThingStore.get().create(folder, "tasks", "folder", "folder.tasks").getID();
		}
		return def.getID();
	}

	// ---- task system and definitions

	@Override
	public ITaskDefinitionService getTaskDefinitionService()
	{
		return this;
	}

	@Override
	public ITaskVotingService getTaskVotingService()
	{
		return this;
	}

	@Override
	public synchronized IListView<ITaskDefinition> getAllTaskDefinitions()
	{
		List<ITaskDefinition> defs = new ArrayList<ITaskDefinition>();
		for (ThingID id : m_definitions) {
			defs.add(new Definition(id));
		}
		return new ListView<ITaskDefinition>(defs);
	}

	@Override
	public synchronized ITaskDefinition getTaskDefinition(IURI taskTypeURI) throws PortalException
	{
		if (!m_definitions.contains(taskTypeURI)) {
			throw new PortalException(BizPolicy.class, "POP.002.0001", new Object[] {taskTypeURI});
		}
		return new Definition((ThingID) taskTypeURI);
	}

	private Thing definition(String taskTypeID) throws PortalException
	{
		ThingID id = ThingStore.get().lookup(taskTypeID);
		if (id == null || !m_definitions.contains(id)) {
			throw new PortalException(BizPolicy.class, "POP.002.0001", new Object[] {taskTypeID});
		}
		return ThingStore.get().getThing(id);
	}

	// ---- users

	private IContext context() throws PortalException
	{
		return ContextProvider.get().acquireContext(true);
	}

	@Override
	public String getCurrentUserID() throws Exception
	{
		return context().getUserName();
	}

	/** The user and the groups and roles the user is a member of, in lower case. */
	private List<String> identities(String userID)
	{
		List<String> ids = new ArrayList<String>();
		ids.add(userID.toLowerCase());
		DirPrincipal user = DirSystem.get().lookupByID(userID, IDirPrincipal.TYPE_USER);
		if (user != null) {
			for (IDirPrincipal p : DirSystem.get().getMemberships(user)) {
				ids.add(p.getUID().toLowerCase());
			}
		}
		return ids;
	}

	private boolean takesPart(StoredTask task, String userID)
	{
		for (String id : identities(userID)) {
			if (StoredTask.contains(task.getAssignedToList(), id)) {
				return true;
			}
		}
		return StoredTask.contains(task.getAcceptedByList(), userID) || task.m_delegation.containsKey(userID)
				|| userID.equalsIgnoreCase(task.getCreatedBy());
	}

	private boolean typeAllows(String taskTypeID, String right, String userID) throws PortalException
	{
		if (ContextProvider.ADMIN_USER.equalsIgnoreCase(userID)) {
			return true;
		}
		return definition(taskTypeID).grants(right, userID);
	}

	@Override
	public synchronized boolean canUser(String id, String right) throws Exception
	{
		String user = getCurrentUserID();
		StoredTask task = m_tasks.get(id);
		if (task == null) {
			return typeAllows(id, right, user);
		}
		return (ContextProvider.ADMIN_USER.equalsIgnoreCase(user) || takesPart(task, user))
				&& typeAllows(task.getTaskTypeID(), right, user);
	}

	// ---- tasks

	private StoredTask task(String taskID) throws PortalException
	{
		StoredTask task = m_tasks.get(taskID);
		if (task == null) {
			throw new PortalException(BizPolicy.class, "POP.020.0001", new Object[] {taskID});
		}
		return task;
	}

	@Override
	public synchronized String queueNewTask(String taskTypeID, ITaskInfo taskInfo, ITaskData taskData) throws Exception
	{
		Thing def = definition(taskTypeID);
		String user = getCurrentUserID();
		if (!typeAllows(taskTypeID, "queuetask", user)) {
			throw new PortalException(BizPolicy.class, "POP.002.0114", new Object[] {user, taskTypeID});
		}
		StoredTask task = new StoredTask();
		if (taskInfo != null) {
			task.copyFrom(taskInfo);
		}
		task.m_taskID = String.valueOf(m_nextID++);
		task.m_taskTypeID = taskTypeID;
		task.m_createdBy = user;
		task.m_created = taskInfo != null && taskInfo.getCreatedDate() != null ? taskInfo.getCreatedDate() : new Date();
		task.m_lastModifiedBy = user;
		task.m_lastModified = task.m_created;
		if (task.getStatus() == null) {
			task.setStatus(ITaskConstants.STATUS_ACTIVE);
		}
		if (task.getName() == null) {
			task.setName(def.getName());
		}
		if (task.getAssignedToList() == null && def.getProperties().get("assignees") != null) {
			task.setAssignedToList((String[]) def.getProperties().get("assignees"));
		}
		ThingStore.get().create(m_tasksFolder, task.getName(), "task", task.m_taskID).setOwnerID(context().getUserID());
		m_tasks.put(task.m_taskID, task);
		m_data.put(task.m_taskID, copyData(taskData));
		audit(task, ITaskConstants.TASK_OPERATION_CREATED, null);
		return task.m_taskID;
	}

	@Override
	public synchronized ITaskInfo getTaskInfo(String taskID) throws Exception
	{
		StoredTask task = task(taskID);
		CURRENT_TASK.set(taskID);
		return task.copy(getCurrentUserID());
	}

	@Override
	public synchronized ITaskData getTaskData(String taskID) throws Exception
	{
		task(taskID);
		return (ITaskData) copyData(m_data.get(taskID));
	}

	@Override
	public synchronized ITaskInfo getCurrentTask() throws Exception
	{
		String taskID = CURRENT_TASK.get();
		return taskID != null && m_tasks.containsKey(taskID) ? getTaskInfo(taskID) : null;
	}

	@Override
	public synchronized String getTaskTypeID(String taskID) throws Exception
	{
		return task(taskID).getTaskTypeID();
	}

	@Override
	public synchronized String getTaskTypeName(String taskTypeID) throws Exception
	{
		return definition(taskTypeID).getName();
	}

	@Override
	public synchronized void updateTask(ITaskInfo taskInfo, ITaskData taskData) throws Exception
	{
		StoredTask task = task(taskInfo.getTaskID());
		String user = getCurrentUserID();
		if (taskInfo instanceof ITaskExtendedInfo) {
			int version = ((ITaskExtendedInfo) taskInfo).getTaskVersionNumber();
			if (version >= 0 && version != task.m_version) {
				throw new TaskOutOfDateException("task " + task.getTaskID() + " was changed by another user");
			}
		}
		if (!canUser(task.getTaskID(), "modifyinfo")) {
			throw new PortalException(BizPolicy.class, "POP.002.0114", new Object[] {user, task.getTaskID()});
		}
		String oldStatus = task.getStatus();
		task.copyFrom(taskInfo);
		task.m_lastModifiedBy = user;
		task.m_lastModified = new Date();
		task.m_version++;
		if (taskData != null) {
			m_data.put(task.getTaskID(), copyData(taskData));
		}
		String status = task.getStatus();
		int operation = ITaskConstants.TASK_OPERATION_UPDATE;
		if (!status.equals(oldStatus)) {
			operation = ITaskConstants.STATUS_COMPLETED.equals(status) ? ITaskConstants.TASK_OPERATION_COMPLETE
					: ITaskConstants.STATUS_CANCELLED.equals(status) ? ITaskConstants.TASK_OPERATION_CANCEL
					: ITaskConstants.STATUS_SUSPENDED.equals(status) ? ITaskConstants.TASK_OPERATION_SUSPEND
					: ITaskConstants.STATUS_ACTIVE.equals(status) ? ITaskConstants.TASK_OPERATION_RESUME
					: ITaskConstants.TASK_OPERATION_UPDATE;
		}
		audit(task, operation, null);
	}

	@Override
	public synchronized void acceptTask(ITaskInfo taskInfo) throws Exception
	{
		StoredTask task = task(taskInfo.getTaskID());
		String user = getCurrentUserID();
		if (!canUser(task.getTaskID(), "accept")) {
			throw new PortalException(BizPolicy.class, "POP.002.0114", new Object[] {user, task.getTaskID()});
		}
		if (!StoredTask.contains(task.getAcceptedByList(), user)) {
			List<String> accepted = new ArrayList<String>();
			if (task.getAcceptedByList() != null) {
				Collections.addAll(accepted, task.getAcceptedByList());
			}
			accepted.add(user);
			task.setAcceptedByList(accepted.toArray(new String[0]));
			task.m_lastAcceptedBy = user;
			task.m_lastAccepted = new Date();
			task.m_version++;
			audit(task, ITaskConstants.TASK_OPERATION_ACCEPTED, null);
		}
	}

	@Override
	public synchronized void unacceptTask(ITaskInfo taskInfo) throws Exception
	{
		StoredTask task = task(taskInfo.getTaskID());
		String user = getCurrentUserID();
		if (StoredTask.contains(task.getAcceptedByList(), user)) {
			List<String> accepted = new ArrayList<String>();
			for (String s : task.getAcceptedByList()) {
				if (!s.equalsIgnoreCase(user)) {
					accepted.add(s);
				}
			}
			task.setAcceptedByList(accepted.toArray(new String[0]));
			task.m_version++;
			audit(task, ITaskConstants.TASK_OPERATION_UNACCEPTED, null);
		}
	}

	@Override
	public synchronized void deleteTask(String taskID) throws Exception
	{
		task(taskID);
		if (!canUser(taskID, "delete")) {
			throw new PortalException(BizPolicy.class, "POP.002.0114", new Object[] {getCurrentUserID(), taskID});
		}
		m_tasks.remove(taskID);
		m_data.remove(taskID);
		m_audits.remove(taskID);
		ThingStore.get().delete(ThingStore.get().lookup(taskID));
	}

	// ---- delegation

	@Override
	public synchronized String getDelegatedBy(String taskID, String via) throws Exception
	{
		return task(taskID).m_delegation.get(via);
	}

	/**
	 * Pairs delegationTo[i] with delegationFrom[i] (from the current user when the from list is
	 * shorter). With removeDelegation the pairs replace the task's delegations; otherwise they are added.
	 */
	@Override
	public synchronized void delegateTask(String taskID, String[] delegationTo, String[] delegationFrom,
			boolean removeDelegation) throws Exception
	{
		StoredTask task = task(taskID);
		if (!canUser(taskID, "delegate")) {
			throw new PortalException(BizPolicy.class, "POP.002.0114", new Object[] {getCurrentUserID(), taskID});
		}
		if (removeDelegation) {
			task.m_delegation.clear();
		}
		for (int i = 0; i < delegationTo.length; i++) {
			String from = i < delegationFrom.length && delegationFrom[i] != null ? delegationFrom[i] : getCurrentUserID();
			task.m_delegation.put(delegationTo[i], from);
		}
		task.m_version++;
		audit(task, ITaskConstants.TASK_OPERATION_DELEGATION_CHANGED, null);
	}

	// ---- audit

	private void audit(StoredTask task, int operation, Map<String, ?> properties) throws Exception
	{
		List<Audit> audits = m_audits.get(task.getTaskID());
		if (audits == null) {
			audits = new ArrayList<Audit>();
			m_audits.put(task.getTaskID(), audits);
		}
		Audit a = new Audit(String.valueOf(m_nextAuditID++), operation, getCurrentUserID(), properties);
		a.m_info = task.copy(null);
		a.m_data = copyData(m_data.get(task.getTaskID()));
		audits.add(a);
	}

	@Override
	public synchronized ITaskAudit[] getTaskAudit(String taskID) throws Exception
	{
		task(taskID);
		List<Audit> audits = m_audits.get(taskID);
		return audits.toArray(new ITaskAudit[audits.size()]);
	}

	@Override
	public synchronized void addTaskAuditRecord(String taskID, int auditOperation, String auditSourceID,
			Map<String, ?> properties) throws Exception
	{
		Audit a = new Audit(String.valueOf(m_nextAuditID++), auditOperation, auditSourceID, properties);
		a.m_rollback = false;
		task(taskID);
		m_audits.get(taskID).add(a);
	}

	/** Puts back the task info and data as they were after the audited operation. */
	@Override
	public synchronized void rollbackTask(String taskID, String auditID) throws Exception
	{
		StoredTask task = task(taskID);
		if (!canUser(taskID, "rollback")) {
			throw new PortalException(BizPolicy.class, "POP.002.0114", new Object[] {getCurrentUserID(), taskID});
		}
		for (Audit a : m_audits.get(taskID)) {
			if (a.getAuditID().equals(auditID) && a.m_rollback) {
				StoredTask restored = a.m_info.copy(null);
				restored.m_version = task.m_version + 1;
				restored.m_lastModifiedBy = getCurrentUserID();
				restored.m_lastModified = new Date();
				m_tasks.put(taskID, restored);
				m_data.put(taskID, copyData(a.m_data));
				audit(restored, ITaskConstants.TASK_OPERATION_REVERTED, Collections.singletonMap("auditID", auditID));
				return;
			}
		}
		throw new PortalException(BizPolicy.class, "POP.020.0002", new Object[] {taskID, auditID});
	}

	// ---- voting

	@Override
	public synchronized void voteTask(String taskID, String vote) throws Exception
	{
		StoredTask task = task(taskID);
		Map<String, String> votes = m_votes.computeIfAbsent(taskID, k -> new LinkedHashMap<String, String>());
		votes.put(getCurrentUserID(), vote);
		audit(task, ITaskConstants.TASK_OPERATION_VOTE, Collections.singletonMap(ITaskConstants.TASK_AUDIT_VOTE, vote));
	}

	/**
	 * The voting table is "Fixed Number:N" (N votes) or "Percentage:P" (P percent of the assignees);
	 * without one every assignee must vote.
	 */
	@Override
	public synchronized boolean isThresholdReached(String taskID) throws PortalException
	{
		StoredTask task = task(taskID);
		int votes = m_votes.containsKey(taskID) ? m_votes.get(taskID).size() : 0;
		int assignees = task.getAssignedToList() != null ? task.getAssignedToList().length : 0;
		String table = task.getTaskVotingTable();
		if (table != null && table.startsWith(ITaskConstants.TASK_VOTING_STRATEGY_FIXED_NUMBER + ":")) {
			return votes >= Integer.parseInt(table.substring(table.indexOf(':') + 1).trim());
		}
		if (table != null && table.startsWith(ITaskConstants.TASK_VOTING_STRATEGY_PERCENTAGE + ":")) {
			return votes * 100 >= Integer.parseInt(table.substring(table.indexOf(':') + 1).trim()) * assignees;
		}
		return votes >= assignees;
	}

	@Override
	public synchronized void removeTaskVotes(String taskID) throws Exception
	{
		StoredTask task = task(taskID);
		m_votes.remove(taskID);
		task.setIsVotable(0);
		task.setTaskVotingTable(null);
	}

	// ---- processes

	/** The process engine runs in process here: there is no monitor server to configure. */
	@Override
	public void setDefaultMonitorISConfig() throws Exception
	{
	}

	@Override
	public String getProcessDeployVersion(String processInstanceID) throws Exception
	{
		return BpmProcessManager.get().getDeployVersion(processInstanceID);
	}

	@Override
	public boolean isProcessArchived(String processID) throws Exception
	{
		return BpmProcessManager.get().isArchived(processID);
	}

	// ---- search

	@Override
	public synchronized ITask[] searchAllTasks(TaskSearchQuery query, boolean loadFilterableData) throws Exception
	{
		return toTasks(search(query, false), loadFilterableData);
	}

	@Override
	public synchronized ITask[] searchUserTasks(TaskSearchQuery query, boolean loadFilterableData) throws Exception
	{
		return toTasks(search(query, true), loadFilterableData);
	}

	@Override
	public synchronized int searchUserTasksTotalCount(TaskSearchQueryV2 query, boolean loadFilterData) throws Exception
	{
		return search(query, true).size();
	}

	@Override
	public synchronized List<ITaskSearchRecord> searchUserTasksPaged(TaskSearchQueryV2 query, boolean loadFilterData)
			throws Exception
	{
		return page(search(query, true), query, loadFilterData);
	}

	@Override
	public synchronized int searchAllTasksTotalCount(TaskSearchQueryV2 query, boolean loadFilterData) throws Exception
	{
		return search(query, false).size();
	}

	@Override
	public synchronized List<ITaskSearchRecord> searchAllTasksPaged(TaskSearchQueryV2 query, boolean loadFilterData)
			throws Exception
	{
		return page(search(query, false), query, loadFilterData);
	}

	private ITask[] toTasks(List<StoredTask> found, boolean withData) throws Exception
	{
		ITask[] tasks = new ITask[found.size()];
		for (int i = 0; i < tasks.length; i++) {
			tasks[i] = new Task(found.get(i).copy(getCurrentUserID()),
					withData ? (ITaskData) copyData(m_data.get(found.get(i).getTaskID())) : null);
		}
		return tasks;
	}

	/** Sorts by the query's sort key ("#{currentTask.taskInfo.name}" or a field name), then takes [from, to). */
	private List<ITaskSearchRecord> page(List<StoredTask> found, TaskSearchQueryV2 query, boolean withData) throws Exception
	{
		final String sortBy = query.getSortBy();
		if (sortBy != null) {
			final boolean desc = "desc".equalsIgnoreCase(query.getSortOrder());
			List<StoredTask> sorted = new ArrayList<StoredTask>(found);
			final Map<StoredTask, Object> keys = new HashMap<StoredTask, Object>();
			for (StoredTask t : sorted) {
				keys.put(t, field(t, sortBy));
			}
			sorted.sort((a, b) -> {
				int c = compare(keys.get(a), keys.get(b));
				return desc ? -c : c;
			});
			found = sorted;
		}
		int from = Math.min(Math.max(query.getFromIndex(), 0), found.size());
		int to = query.getToIndex() < 0 ? found.size() : Math.min(found.size(), query.getToIndex());
		List<ITaskSearchRecord> records = new ArrayList<ITaskSearchRecord>();
		for (ITask task : toTasks(found.subList(from, Math.max(from, to)), true)) {
			Map<String, Object> business = new HashMap<String, Object>();
			if (withData && task.getTaskData() != null) {
				for (PropertyDescriptor pd : java.beans.Introspector.getBeanInfo(task.getTaskData().getClass(), Object.class)
						.getPropertyDescriptors()) {
					if (pd.getReadMethod() != null) {
						business.put(pd.getName(), pd.getReadMethod().invoke(task.getTaskData()));
					}
				}
			}
			records.add(new SearchRecord(task, business));
		}
		return records;
	}

	/**
	 * The tasks matching every term of the query, in creation order. A user search keeps the tasks
	 * the query's principal (or the current user) takes part in.
	 */
	private List<StoredTask> search(TaskSearchQuery query, boolean userTasks) throws Exception
	{
		String user = query.getPrincipalID() != null ? query.getPrincipalID() : getCurrentUserID();
		List<StoredTask> result = new ArrayList<StoredTask>();
		for (StoredTask task : m_tasks.values()) {
			if (userTasks && !takesPart(task, user)) {
				continue;
			}
			if (query.getCheckPermissions() && !canUser(task.getTaskID(), "viewinfo")) {
				continue;
			}
			boolean match = true;
			for (TaskSearchQueryTerm term : query.getTerms()) {
				if (!matches(task, term, user)) {
					match = false;
					break;
				}
			}
			if (match) {
				result.add(task);
				if (query.getMaxResults() >= 0 && result.size() >= query.getMaxResults()) {
					break;
				}
			}
		}
		return result;
	}

	private boolean matches(StoredTask task, TaskSearchQueryTerm term, String user) throws Exception
	{
		String op = term.getOperator() != null ? term.getOperator().toLowerCase() : "=";
		Object value = term.getValue();
		for (String field : term.getFields()) {
			Object actual;
			if ("FTS".equals(field)) {
				actual = task.getName() + " " + task.getDescription() + " " + task.getTaskID() + " " + task.getCustomTaskID();
				op = "contains-text";
			} else if ("currentUserAccepted".equals(field)) {
				actual = StoredTask.contains(task.getAcceptedByList(), user);
			} else {
				actual = field(task, field);
			}
			if (matches(actual, op, value, term.isCaseInsensitive())) {
				return true;
			}
		}
		return false;
	}

	private static List<Object> values(Object v)
	{
		List<Object> list = new ArrayList<Object>();
		if (v == null) {
			return list;
		}
		if (v.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(v); i++) {
				list.add(Array.get(v, i));
			}
		} else if (v instanceof Collection) {
			list.addAll((Collection<?>) v);
		} else {
			list.add(v);
		}
		return list;
	}

	/** Whether a value passes an operator ("=", "<>", "<", "like", "in"...) against the term's value. */
	static boolean matchValue(Object actual, String operator, Object value)
	{
		return matches(actual, operator != null ? operator.toLowerCase() : "=", value, false);
	}

	private static boolean matches(Object actual, String op, Object value, boolean ci)
	{
		switch (op) {
			case "contains-text":
				return String.valueOf(actual).toLowerCase().contains(String.valueOf(value).toLowerCase());
			case "contains":
			case "in":
				for (Object a : values(actual)) {
					for (Object v : values(value)) {
						if (compare(norm(a, ci), norm(v, ci)) == 0) {
							return true;
						}
					}
				}
				return false;
			case "between":
				List<Object> range = values(value);
				return actual != null && (range.get(0) == null || compare(actual, range.get(0)) >= 0)
						&& (range.size() < 2 || range.get(1) == null || compare(actual, range.get(1)) <= 0);
			case "like":
				String glob = String.valueOf(value).replace('%', '*');
				if (glob.indexOf('*') < 0) {
					glob = "*" + glob + "*";
				}
				Pattern p = Pattern.compile(("\\Q" + glob + "\\E").replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE);
				return actual != null && p.matcher(String.valueOf(actual)).matches();
			default:
				if (actual == null) {
					return "!=".equals(op) || "<>".equals(op);
				}
				int c = compare(norm(actual, ci), norm(value, ci));
				switch (op) {
					case "!=":
					case "<>":
						return c != 0;
					case "<":
						return c < 0;
					case "<=":
						return c <= 0;
					case ">":
						return c > 0;
					case ">=":
						return c >= 0;
					default:
						return c == 0;
				}
		}
	}

	private static Object norm(Object o, boolean ci)
	{
		return ci && o instanceof String ? ((String) o).toLowerCase() : o;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static int compare(Object a, Object b)
	{
		if (a == null || b == null) {
			return a == b ? 0 : a == null ? -1 : 1;
		}
		if (a instanceof Comparable && a.getClass().isInstance(b)) {
			return ((Comparable) a).compareTo(b);
		}
		if (a instanceof Number && b != null) {
			return Double.compare(((Number) a).doubleValue(), Double.parseDouble(b.toString()));
		}
		return a.toString().compareTo(b.toString());
	}

	/**
	 * A task field: a task info property ("name", "taskInfo.name") or a task data property
	 * ("taskData.amount"), also written as a binding ("#{currentTask.taskData.amount}").
	 */
	private Object field(StoredTask task, String field) throws Exception
	{
		String f = field;
		if (f.startsWith("#{") && f.endsWith("}")) {
			f = f.substring(2, f.length() - 1);
		}
		if (f.startsWith("currentTask.")) {
			f = f.substring("currentTask.".length());
		}
		Object bean = task;
		if (f.startsWith("taskInfo.")) {
			f = f.substring("taskInfo.".length());
		} else if (f.startsWith("taskData.")) {
			bean = m_data.get(task.getTaskID());
			f = f.substring("taskData.".length());
		}
		return bean != null ? ObjectUtil.getPropertyValue(bean, f) : null;
	}

	/** A copy of task data made through serialization. */
	private static Object copyData(Object data) throws PortalException
	{
		if (data == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(data);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
				@Override
				protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws java.io.IOException, ClassNotFoundException
				{
					return Class.forName(desc.getName(), false, data.getClass().getClassLoader());
				}
			}) {
				return in.readObject();
			}
		} catch (Exception e) {
			throw new PortalException(e);
		}
	}

	static class Task implements ITask
	{
		private final ITaskInfo m_info;
		private final ITaskData m_data;

		Task(ITaskInfo info, ITaskData data)
		{
			m_info = info;
			m_data = data;
		}

		@Override
		public ITaskInfo getTaskInfo()
		{
			return m_info;
		}

		@Override
		public ITaskData getTaskData()
		{
			return m_data;
		}
	}

	static class SearchRecord implements ITaskSearchRecord
	{
		private final ITask m_task;
		private final Map<String, Object> m_business;

		SearchRecord(ITask task, Map<String, Object> business)
		{
			m_task = task;
			m_business = business;
		}

		@Override
		public ITask getTask()
		{
			return m_task;
		}

		@Override
		public Map<String, Object> getBusinessData()
		{
			return m_business;
		}
	}

	static class Audit implements ITaskAudit
	{
		private final String m_id;
		private final int m_operation;
		private final Date m_date = new Date();
		private final String m_source;
		private final Map<String, Object> m_properties = new HashMap<String, Object>();
		boolean m_rollback = true;
		StoredTask m_info;
		Object m_data;

		Audit(String id, int operation, String source, Map<String, ?> properties)
		{
			m_id = id;
			m_operation = operation;
			m_source = source;
			if (properties != null) {
				m_properties.putAll(properties);
			}
		}

		@Override
		public String getAuditID()
		{
			return m_id;
		}

		@Override
		public int getAuditOperation()
		{
			return m_operation;
		}

		@Override
		public Date getAuditDate()
		{
			return m_date;
		}

		@Override
		public String getAuditSourceID()
		{
			return m_source;
		}

		@Override
		public String getAuditSourceName()
		{
			DirPrincipal p = m_source != null ? DirSystem.get().lookupByID(m_source, -1) : null;
			return p != null ? p.getName() : m_source;
		}

		@Override
		public Map<String, Object> getProperties()
		{
			return m_properties;
		}

		@Override
		public boolean getRollbackAllowed()
		{
			return m_rollback;
		}
	}

	class Definition implements ITaskDefinition
	{
		private final ThingID m_id;

		Definition(ThingID id)
		{
			m_id = id;
		}

		@Override
		public IURI getURI()
		{
			return m_id;
		}

		@Override
		public String getTaskTypeID()
		{
			Thing t = ThingStore.get().getThing(m_id);
			return (String) t.getProperties().getOrDefault("taskTypeID", t.getName());
		}

		@Override
		public String getName()
		{
			return ThingStore.get().getThing(m_id).getName();
		}

		@Override
		public String getDescription()
		{
			return ThingStore.get().getThing(m_id).getDescription();
		}

		@Override
		public IURI getDelegationRulesFolderURI()
		{
			return (IURI) ThingStore.get().getThing(m_id).getProperties().get("delegationRulesFolder");
		}
	}
}
