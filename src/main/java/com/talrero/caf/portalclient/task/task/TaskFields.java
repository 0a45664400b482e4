/*
 * Wraps the TaskField array that searchTaskFields returns for each entry; the public field and the
 * accessors refer to the same array.
 */
package com.talrero.caf.portalclient.task.task;

import java.io.Serializable;

public class TaskFields implements Serializable {
	private static final long serialVersionUID = -7009049844715649629L;
	public TaskField[] fields;
	public TaskField[] getFields() {
		return fields;
	}
	public void setFields(TaskField[] value) {
		this.fields = value;
	}
}
