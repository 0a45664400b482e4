/*
 * Describes one audit entry returned by getTaskAudit: when it was created, the task it concerns, a
 * source, an operation code, the task version number and an array of difference strings.
 */
package com.talrero.caf.portalclient.task.task;

import java.io.Serializable;
import java.util.Date;

public class TaskAudit implements Serializable{
	private static final long serialVersionUID = -4668221487694549205L;
	private Date createdDate;
	public Date getCreatedDate() {
		return this.createdDate;
	}
	public void setCreatedDate(Date value) {
		this.createdDate = value;
	}

	/**
	 * Holds the caller's array itself, so changes made to it after setting show through the
	 * getter.
	 */
	private String[] difference;
	public String[] getDifference() {
		return this.difference;
	}
	public void setDifference(String[] value) {
		this.difference = value;
	}

	/**
	 * The int fields id, operation and taskVersionNumber default to zero; the class gives no
	 * meaning to the operation codes.
	 */
	private int id = 0;
	public int getId() {
		return this.id;
	}
	public void setId(int value) {
		this.id = value;
	}

	private int operation = 0;
	public int getOperation() {
		return this.operation;
	}
	public void setOperation(int value) {
		this.operation = value;
	}

	private String sourceURI;
	public String getSourceURI() {
		return this.sourceURI;
	}
	public void setSourceURI(String value) {
		this.sourceURI = value;
	}

	private String taskURI;
	public String getTaskURI() {
		return this.taskURI;
	}
	public void setTaskURI(String value) {
		this.taskURI = value;
	}

	private int taskVersionNumber = 0;
	public int getTaskVersionNumber() {
		return this.taskVersionNumber;
	}
	public void setTaskVersionNumber(int value) {
		this.taskVersionNumber = value;
	}

}
