/*
 * Describes one comment on a task as returned by getTaskComments: its ID, the author's id and
 * display name, a timestamp, two text values and the attachments it carries.
 */
package com.talrero.caf.portalclient.task.task;

import java.io.Serializable;
import java.util.Date;

public class TaskComment implements Serializable{
	private static final long serialVersionUID = 5470403814304959855L;
	private String ID;
	public String getID() {
		return this.ID;
	}
	public void setID(String value) {
		this.ID = value;
	}

	/**
	 * Holds the caller's TaskAttachment array itself and is null until set; addTaskComment and
	 * updateTaskComment take attachments as separate arguments rather than a TaskComment.
	 */
	private TaskAttachment[] attachments;
	public TaskAttachment[] getAttachments() {
		return this.attachments;
	}
	public void setAttachments(TaskAttachment[] value) {
		this.attachments = value;
	}

	/**
	 * displayText and text are stored independently; neither is derived from the other here.
	 */
	private String displayText;
	public String getDisplayText() {
		return this.displayText;
	}
	public void setDisplayText(String value) {
		this.displayText = value;
	}

	private String text;
	public String getText() {
		return this.text;
	}
	public void setText(String value) {
		this.text = value;
	}

	private Date timestamp;
	public Date getTimestamp() {
		return this.timestamp;
	}
	public void setTimestamp(Date value) {
		this.timestamp = value;
	}

	private String userDisplayName;
	public String getUserDisplayName() {
		return this.userDisplayName;
	}
	public void setUserDisplayName(String value) {
		this.userDisplayName = value;
	}

	private String userID;
	public String getUserID() {
		return this.userID;
	}
	public void setUserID(String value) {
		this.userID = value;
	}

}
