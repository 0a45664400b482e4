/* Stand-in for the portal server's task web service (the host the code runs inside): the operations the portal client's PCTaskHelper calls, on the task service. */
package com.talrero.portal.bizPolicy.command.ws;

import com.talrero.caf.faces.data.task.ITask;
import com.talrero.caf.faces.data.task.ITaskInfo;
import com.talrero.caf.faces.data.task.ITaskSearchRecord;
import com.talrero.caf.portalclient.task.task.RecalculationStatus;
import com.talrero.caf.portalclient.task.task.Task;
import com.talrero.caf.portalclient.task.task.TaskField;
import com.talrero.caf.portalclient.task.task.TaskFields;
import com.talrero.caf.portalclient.task.task.TaskInfo;
import com.talrero.caf.portalclient.task.task.TaskSearchQuery;
import com.talrero.caf.portalclient.task.task.TaskSearchQueryTerm;
import com.talrero.caf.portalclient.task.task.TaskSearchQueryV2;
import com.talrero.portal.PortalException;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.impl.TaskService;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The task operations that PCTaskHelper calls, with its arguments in its order, run on the task service as the
 * current user (the user arguments are not read). Task data travels as a table of values.
 */
public class TaskPort
{
	public String queueTask(Hashtable<String, ?> taskData, TaskInfo taskInfo, String taskTypeID, String user) throws Exception
	{
		return TaskService.get().queueNewTask(taskTypeID, copy(taskInfo, new com.talrero.caf.faces.data.task.impl.TaskInfo()), data(taskData));
	}

	public void updateTask(Hashtable<String, ?> taskData, String taskID, TaskInfo taskInfo, String user) throws Exception
	{
		TaskService.get().updateTask(copy(taskInfo, TaskService.get().getTaskInfo(taskID)), data(taskData));
	}

	public Task getTask(boolean includeTaskData, String taskID, String user) throws Exception
	{
		if (!TaskService.get().canUser(taskID, "viewinfo")) {
			throw new PortalException(BizPolicy.class, "POP.002.0114", new Object[] {TaskService.get().getCurrentUserID(), taskID});
		}
		return task(TaskService.get().getTaskInfo(taskID), includeTaskData ? TaskService.get().getTaskData(taskID) : null);
	}

	public void deleteTask(String taskID, String user) throws Exception
	{
		TaskService.get().deleteTask(taskID);
	}

	/** The tasks the current user takes part in (userTasks) or all the tasks the user may see. */
	public Task[] searchTask(boolean includeTaskData, TaskSearchQuery query, String user, boolean userTasks) throws Exception
	{
		com.talrero.portal.service.task.TaskSearchQuery search = query(query, new com.talrero.portal.service.task.TaskSearchQuery());
		return tasks(Arrays.asList(userTasks ? TaskService.get().searchUserTasks(search, includeTaskData)
				: TaskService.get().searchAllTasks(search, includeTaskData)), includeTaskData);
	}

	/** The fields of the tasks found: task info fields ("name") or task data ("amount", "taskData.amount"). */
	public TaskFields[] searchTaskFields(String[] fields, boolean includeTaskData, TaskSearchQuery query, String user, boolean userTasks)
			throws Exception
	{
		Task[] tasks = searchTask(includeTaskData, query, user, userTasks);
		TaskFields[] rows = new TaskFields[tasks.length];
		for (int i = 0; i < tasks.length; i++) {
			rows[i] = new TaskFields();
			rows[i].fields = new TaskField[fields.length];
			for (int j = 0; j < fields.length; j++) {
				rows[i].fields[j] = new TaskField();
				rows[i].fields[j].name = fields[j];
				rows[i].fields[j].value = field(tasks[i], fields[j]);
			}
		}
		return rows;
	}

	/** A page [fromIndex, toIndex) of the tasks found, sorted by sortBy. */
	public Task[] searchTasksIndexed(boolean businessData, TaskSearchQueryV2 query, String user, boolean userTasks) throws Exception
	{
		com.talrero.portal.service.task.TaskSearchQueryV2 search = query(query, new com.talrero.portal.service.task.TaskSearchQueryV2());
		search.setFromIndex(query.fromIndex);
		search.setToIndex(query.toIndex);
		search.setSortBy(query.sortBy);
		search.setSortOrder(query.sortOrder);
		List<ITask> found = new ArrayList<ITask>();
		for (ITaskSearchRecord record : userTasks ? TaskService.get().searchUserTasksPaged(search, businessData)
				: TaskService.get().searchAllTasksPaged(search, businessData)) {
			found.add(record.getTask());
		}
		return tasks(found, businessData);
	}

	/** No vote recalculation runs here: every votable task of the type counts as processed. */
	public RecalculationStatus getRecalculationStatus(String taskTypeID) throws Exception
	{
		TaskService.get().getTaskTypeName(taskTypeID);
		com.talrero.portal.service.task.TaskSearchQuery ofType = new com.talrero.portal.service.task.TaskSearchQuery();
		ofType.addQueryTerm(new String[] {"taskTypeID"}, "=", taskTypeID);
		ofType.setCheckPermissions(false);
		ITask[] found = TaskService.get().searchAllTasks(ofType, false);
		long votable = Arrays.stream(found).filter(t -> Integer.valueOf(1).equals(t.getTaskInfo().getIsVotable())).count();
		return new RecalculationStatus(taskTypeID, false, false, null, found.length, votable, votable, 100, 0, 0);
	}

	private static <Q extends com.talrero.portal.service.task.TaskSearchQuery> Q query(TaskSearchQuery from, Q to)
	{
		for (TaskSearchQueryTerm term : from.terms != null ? from.terms : new TaskSearchQueryTerm[0]) {
			to.addQueryTerm(term.fields, term._operator, term.value);
		}
		to.setMaxResults(from.maxResults > 0 ? from.maxResults : -1);
		return to;
	}

	private static Task[] tasks(List<ITask> found, boolean withData) throws Exception
	{
		Task[] tasks = new Task[found.size()];
		for (int i = 0; i < tasks.length; i++) {
			tasks[i] = task(found.get(i).getTaskInfo(), withData ? found.get(i).getTaskData() : null);
		}
		return tasks;
	}

	private static Task task(ITaskInfo info, ITaskData data) throws Exception
	{
		Task task = new Task();
		copy(info, task.taskInfo);
		if (data instanceof Map) {
			task.taskData.putAll((Map<String, ?>) data);
		}
		return task;
	}

	private static Object field(Task task, String name) throws Exception
	{
		if (name.startsWith("taskData.")) {
			return task.taskData.get(name.substring("taskData.".length()));
		}
		try {
			return TaskInfo.class.getField(name).get(task.taskInfo);
		} catch (NoSuchFieldException e) {
			return task.taskData.get(name);
		}
	}

	/** Task data as the task service keeps it. */
	private static TaskData data(Hashtable<String, ?> table)
	{
		if (table == null) {
			return null;
		}
		TaskData data = new TaskData();
		data.putAll(table);
		return data;
	}

	/** Copies each property that the source reads and the target writes with a type it takes. */
	private static <T> T copy(Object from, T to) throws Exception
	{
		Map<String, Method> setters = new HashMap<String, Method>();
		for (PropertyDescriptor property : Introspector.getBeanInfo(to.getClass()).getPropertyDescriptors()) {
			setters.put(property.getName(), property.getWriteMethod());
		}
		for (PropertyDescriptor property : Introspector.getBeanInfo(from.getClass()).getPropertyDescriptors()) {
			Method setter = setters.get(property.getName());
			if (setter != null && property.getReadMethod() != null && setter.getParameterTypes()[0].isAssignableFrom(property.getPropertyType())) {
				setter.invoke(to, property.getReadMethod().invoke(from));
			}
		}
		return to;
	}

	/** The data of a task as a table. */
	public static class TaskData extends Hashtable<String, Object> implements ITaskData
	{
		private static final long serialVersionUID = 1L;
	}
}
