/*
 * Pairs a task's data table with its TaskInfo; both fields start non-null and are public, so
 * callers can read them directly or through the accessors.
 */
package com.talrero.caf.portalclient.task.task;

import java.io.Serializable;
import java.util.Hashtable;

public class Task implements Serializable{
	private static final long serialVersionUID = 8064798075126052846L;
	
	public Hashtable<String, Object> taskData = new Hashtable<String, Object>();
	public Hashtable<String, Object> getTaskData() {
		return this.taskData;
	}
	/**
	 * Stores the given table itself, not a copy, so later changes the caller makes show up here.
	 */
	public void setTaskData(Hashtable<String, ?> value) {
		this.taskData = (Hashtable<String, Object>)value;
	}

	public TaskInfo taskInfo = new TaskInfo();
	public TaskInfo getTaskInfo() {
		return this.taskInfo;
	}
	public void setTaskInfo(TaskInfo value) {
		this.taskInfo = value;
	}
}
