/*
 * Static wrappers over the task service: each method fetches the ItaskPortType from PortalClient
 * with a null argument on every call, then forwards its arguments to one service operation in that
 * operation's own parameter order. The paired "All" and "User" methods call the same operation and
 * differ only in the trailing boolean, false for All and true for User. No state is kept between
 * calls, so the methods can be used in any order.
 */
package com.talrero.caf.portalclient.task;

import com.talrero.caf.portalclient.PortalClient;
import com.talrero.caf.portalclient.task.task.ItaskPortType;
import com.talrero.caf.portalclient.task.task.RecalculationStatus;
import com.talrero.caf.portalclient.task.task.Task;
import com.talrero.caf.portalclient.task.task.TaskFields;
import com.talrero.caf.portalclient.task.task.TaskInfo;
import com.talrero.caf.portalclient.task.task.TaskSearchQuery;
import com.talrero.caf.portalclient.task.task.TaskSearchQueryV2;

import java.util.Hashtable;

public class PCTaskHelper {

	/**
	 * Arguments are passed reversed as taskData, taskInfo, taskTypeID, user, and the service's
	 * string result is returned unchanged.
	 */
	public static String queueTask(String user, String taskTypeID,
			TaskInfo taskInfo, Hashtable<String, ?> taskData) throws Exception {
		ItaskPortType taskPortType = PortalClient
				.getItaskPortType(null);
		return taskPortType.queueTask(taskData, taskInfo, taskTypeID, user);
	}

	/**
	 * The service takes taskData first and user last, with taskID and taskInfo between them.
	 */
	public static void updateTask(String user, String taskID,
			TaskInfo taskInfo, Hashtable<String, ?> taskData) throws Exception {
		ItaskPortType taskPortType = PortalClient
				.getItaskPortType(null);
		taskPortType.updateTask(taskData, taskID, taskInfo, user);
	}

	public static void deleteTask(String user, String taskID) throws Exception {
		ItaskPortType taskPortType = PortalClient
				.getItaskPortType(null);
		taskPortType.deleteTask(taskID, user);
	}

	/**
	 * includeTaskData moves to the front of the service call.
	 */
	public static Task getTask(String user, String taskID,
			boolean includeTaskData) throws Exception {
		ItaskPortType taskPortType = PortalClient
				.getItaskPortType(null);
		return taskPortType.getTask(includeTaskData, taskID, user);
	}

	/**
	 * Same call as searchUserTasks except for the false in last position.
	 */
	public static Task[] searchAllTasks(String user,
			TaskSearchQuery taskSearchQuery, boolean includeTaskData)
			throws Exception {
		ItaskPortType taskPortType = PortalClient
				.getItaskPortType(null);
		return taskPortType.searchTask(includeTaskData, taskSearchQuery, user,
				false);
	}

	/**
	 * Same call as searchAllTasks except for the true in last position.
	 */
	public static Task[] searchUserTasks(String user,
			TaskSearchQuery taskSearchQuery, boolean includeTaskData)
			throws Exception {
		ItaskPortType taskPortType = PortalClient
				.getItaskPortType(null);
		return taskPortType.searchTask(includeTaskData, taskSearchQuery, user,
				true);
	}

	/**
	 * The fields array is passed first, ahead of includeTaskData, with false last.
	 */
	public static TaskFields[] searchFieldsAllTasks(String user,
			TaskSearchQuery taskSearchQuery, boolean includeTaskData,
			String[] fields) throws Exception {
		ItaskPortType taskPortType = PortalClient
				.getItaskPortType(null);
		return taskPortType.searchTaskFields(fields, includeTaskData,
				taskSearchQuery, user, false);
	}

	/**
	 * Same as searchFieldsAllTasks but with true last.
	 */
	public static TaskFields[] searchFieldsUserTasks(String user,
			TaskSearchQuery taskSearchQuery, boolean includeTaskData,
			String[] fields) throws Exception {
		ItaskPortType taskPortType = PortalClient
				.getItaskPortType(null);
		return taskPortType.searchTaskFields(fields, includeTaskData,
				taskSearchQuery, user, true);
	}

	/**
	 * Uses the V2 query and businessData flag; false last, as in the other All methods.
	 */
	public static Task[] searchAllTasksIndexed(String user,
			TaskSearchQueryV2 taskSearchQuery, boolean businessData)
			throws Exception {
		ItaskPortType taskPortType = PortalClient
				.getItaskPortType(null);
		return taskPortType.searchTasksIndexed(businessData, taskSearchQuery,
				user, false);
	}

	/**
	 * Counts with the same arguments searchAllTasksIndexed would use.
	 */
	public static int countAllTasksIndexed(String user,
			TaskSearchQueryV2 taskSearchQuery, boolean businessData)
			throws Exception {
		ItaskPortType taskPortType = PortalClient
				.getItaskPortType(null);
		return taskPortType.countTasksIndexed(businessData, taskSearchQuery,
				user, false);
	}

	/**
	 * Same as searchAllTasksIndexed but with true last.
	 */
	public static Task[] searchUserTasksIndexed(String user,
			TaskSearchQueryV2 taskSearchQuery, boolean businessData)
			throws Exception {
		ItaskPortType taskPortType = PortalClient
				.getItaskPortType(null);
		return taskPortType.searchTasksIndexed(businessData, taskSearchQuery,
				user, true);
	}

	/**
	 * Counts with the same arguments searchUserTasksIndexed would use.
	 */
	public static int countUserTasksIndexed(String user,
			TaskSearchQueryV2 taskSearchQuery, boolean businessData)
			throws Exception {
		ItaskPortType taskPortType = PortalClient
				.getItaskPortType(null);
		return taskPortType.countTasksIndexed(businessData, taskSearchQuery,
				user, true);
	}

	/**
	 * The only wrapper here that takes no user; all three arguments pass through in order.
	 */
	public static void formFlowTaskNotify(String correlationID, String result,
			boolean localOnly) throws Exception {
		ItaskPortType taskPortType = PortalClient
				.getItaskPortType(null);
		taskPortType.formFlowTaskNotify(correlationID, result, localOnly);
	}

	/**
	 * logInFile and batchSize are boxed types, so null can be passed through to the service.
	 */
	public static String[] setInstancesStatus(String user, String taskTypeId,
			String status, Boolean logInFile, Integer batchSize)
			throws Exception {
		ItaskPortType taskPortType = PortalClient
				.getItaskPortType(null);
		return taskPortType.setInstancesStatus(user, taskTypeId, status,
				logInFile, batchSize);
	}

	/**
	 * Forwards user and task type unchanged; stopVoteRecalculation below has the same arguments.
	 */
	public static void startVoteRecalculation(String user, String taskTypeID)
			throws Exception {
		ItaskPortType taskPortType = PortalClient
				.getItaskPortType(null);
		taskPortType.startVoteRecalculation(user, taskTypeID);
	}

	public static void stopVoteRecalculation(String user, String taskTypeID)
			throws Exception {
		ItaskPortType taskPortType = PortalClient
				.getItaskPortType(null);
		taskPortType.stopVoteRecalculation(user, taskTypeID);
	}

	/**
	 * Unlike the other wrappers, this method declares no checked exception.
	 */
	public static void voteTask(String taskID, String status, String user) {
		ItaskPortType taskPortType = PortalClient
				.getItaskPortType(null);
		taskPortType.voteTask(taskID, status, user);
	}

	/**
	 * Takes only a task type ID, with no user argument.
	 */
	public static RecalculationStatus getRecalculationStatus(String taskTypeId)
			throws Exception {
		ItaskPortType taskPortType = PortalClient
				.getItaskPortType(null);
		return taskPortType.getRecalculationStatus(taskTypeId);
	}
}
