/*
 * Serializable bean that holds an attachment's id, file name, content type, length, download link,
 * icon URL, edit flags and last-modified date. It returns them through the IAttachmentItem getters
 * and changes them through plain setters. It keeps no file data itself: getFileItem gives null
 * unless a subclass supplies content.
 */
package com.talrero.caf.faces.data.attachments;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import org.apache.commons.fileupload.FileItem;

public class AttachmentItem implements Serializable, IAttachmentItem {

	private static final long serialVersionUID = 1L;

	protected String fId;

	protected String fFileName;

	protected String fContentType;

	protected long fContentLength;

	protected String fDownloadLink;

	protected String fIconUrl;

	/**
	 * Defaults to true under both constructors, so an item is updatable until setUpdatable(false)
	 * is called.
	 */
	protected boolean fUpdatable = true;

	/**
	 * Same default as fUpdatable: the item stays deletable unless setDeletable(false) is called.
	 */
	protected boolean fDeletable = true;

	/**
	 * Neither constructor sets this, so it stays null until setLastModifiedDate is called.
	 */
	protected Date lastModifiedDate;

	public AttachmentItem() {
		// bean style constructor
	}

	/**
	 * Sets five of the fields; the icon URL and last-modified date stay null and both flags stay
	 * true.
	 */
	public AttachmentItem(String id, String fileName, String contentType, long contentLength, String downloadLink) {
		fId = id;
		fFileName = fileName;
		fContentType = contentType;
		fContentLength = contentLength;
		fDownloadLink = downloadLink;
	}

	@Override
	public String getId() {
		return fId;
	}

	public void setId(String id) {
		fId = id;
	}

	@Override
	public long getContentLength() {
		return fContentLength;
	}

	public void setContentLength(long contentLength) {
		fContentLength = contentLength;
	}

	@Override
	public String getContentType() {
		return fContentType;
	}

	public void setContentType(String contentType) {
		fContentType = contentType;
	}

	@Override
	public String getFileName() {
		return fFileName;
	}

	public void setFileName(String fileName) {
		fFileName = fileName;
	}

	@Override
	public String getDownloadLink() {
		return fDownloadLink;
	}

	public void setDownloadLink(String downloadLink) {
		fDownloadLink = downloadLink;
	}

	@Override
	public String getIconUrl() {
		return fIconUrl;
	}

	public void setIconUrl(String iconUrl) {
		fIconUrl = iconUrl;
	}

	@Override
	public boolean isDeletable() {
		return fDeletable;
	}

	@Override
	public boolean isUpdatable() {
		return fUpdatable;
	}

	public void setDeletable(boolean deletable) {
		fDeletable = deletable;
	}

	public void setUpdatable(boolean updatable) {
		fUpdatable = updatable;

	}

	/**
	 * To be overriden as needed
	 * 
	 * @see com.talrero.caf.faces.data.attachments.IAttachmentItem#getFileItem()
	 */
	@Override
	public FileItem getFileItem() throws IOException {
		return null;
	}

	@Override
	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

}
