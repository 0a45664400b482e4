package com.talrero.caf.portalclient.task.task;

import java.io.Serializable;

/**
 * One field of a task row returned by searchTaskFields: the requested field name and its value.
 */
public class TaskField implements Serializable {
	private static final long serialVersionUID = -2301284437226312071L;

	public String name;
	/**
	 * Declared as Object, so the value keeps whatever type it was given, and nothing here converts
	 * it.
	 */
	public Object value;

	public String getName() {
		return name;
	}
	public void setName(String value) {
		this.name = value;
	}
	public Object getValue() {
		return value;
	}
	public void setValue(Object value) {
		this.value = value;
	}
}
