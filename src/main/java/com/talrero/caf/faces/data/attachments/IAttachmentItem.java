package com.talrero.caf.faces.data.attachments;

import java.io.IOException;
import java.util.Date;

import org.apache.commons.fileupload.FileItem;

/**
 * Defines an attachment record.
 *
 */
public interface IAttachmentItem {

	/**
	 * Identifies the attachment for remove and update calls on a provider.
	 */
	public String getId();

	public long getContentLength();

	public String getContentType();

	public String getFileName();

	public String getDownloadLink();

	public String getIconUrl();

	public Date getLastModifiedDate();

	public boolean isUpdatable();

	public boolean isDeletable();

	/**
	 * Optional method that returns the file data for this attachment item
	 * 
	 * @return can be null if not supported
	 * @throws IOException
	 */
	public FileItem getFileItem() throws IOException;
}
