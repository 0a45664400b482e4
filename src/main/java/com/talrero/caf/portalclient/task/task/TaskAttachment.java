/*
 * Carries one attachment for the comment and attachment calls of ItaskPortType and for
 * TaskComment: its content as a string, size, type, names, links, id, modification date and two
 * permission flags. Each value is a private field with a getter and setter, and nothing checks one
 * value against another.
 */
package com.talrero.caf.portalclient.task.task;

import java.io.Serializable;
import java.util.Date;

public class TaskAttachment implements Serializable{
	private static final long serialVersionUID = 6220914048039493962L;
	private String base64Data;
	public String getBase64Data() {
		return this.base64Data;
	}
	public void setBase64Data(String value) {
		this.base64Data = value;
	}

	/**
	 * Starts at zero and is set on its own; nothing ties it to the length of base64Data.
	 */
	private long contentLength = 0;
	public long getContentLength() {
		return this.contentLength;
	}
	public void setContentLength(long value) {
		this.contentLength = value;
	}

	private String contentType;
	public String getContentType() {
		return this.contentType;
	}
	public void setContentType(String value) {
		this.contentType = value;
	}

	/**
	 * Both flags default to false, so an attachment built here is neither deletable nor updatable
	 * until they are set.
	 */
	private boolean deletable = false;
	public boolean isDeletable() {
		return this.deletable;
	}
	public void setDeletable(boolean value) {
		this.deletable = value;
	}

	private String downloadLink;
	public String getDownloadLink() {
		return this.downloadLink;
	}
	public void setDownloadLink(String value) {
		this.downloadLink = value;
	}

	private String fileName;
	public String getFileName() {
		return this.fileName;
	}
	public void setFileName(String value) {
		this.fileName = value;
	}

	private String iconUrl;
	public String getIconUrl() {
		return this.iconUrl;
	}
	public void setIconUrl(String value) {
		this.iconUrl = value;
	}

	private String id;
	public String getId() {
		return this.id;
	}
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * The getter and setter pass the same Date object, not a copy.
	 */
	private Date lastModifiedDate;
	public Date getLastModifiedDate() {
		return this.lastModifiedDate;
	}
	public void setLastModifiedDate(Date value) {
		this.lastModifiedDate = value;
	}

	private String name;
	public String getName() {
		return this.name;
	}
	public void setName(String value) {
		this.name = value;
	}

	private boolean updatable = false;
	public boolean isUpdatable() {
		return this.updatable;
	}
	public void setUpdatable(boolean value) {
		this.updatable = value;
	}


}
