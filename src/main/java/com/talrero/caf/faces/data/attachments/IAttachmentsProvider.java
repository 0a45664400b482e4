package com.talrero.caf.faces.data.attachments;

import java.util.List;

import org.apache.commons.fileupload.FileItem;

/**
 * Used to provide attachments support for data components.
 * 
 * 
 */
public interface IAttachmentsProvider {

	/**
	 * Gates whether a UI may offer adding attachments at all.
	 */
	public boolean isAddAttachmentsAvailable();

	/**
	 * The authorized node is passed through; a provider may ignore it.
	 */
	public void addAttachment(FileItem fileItem, String authorizedNode);

	public void updateAttachment(String oldAttachmentId, FileItem fileItem, String authorizedNode);

	public void removeAttachment(String attachmentId);

	/**
	 * Gets a list of {@link IAttachmentItem} data
	 * 
	 * @return can return null if there no attachments
	 */
	public List<IAttachmentItem> listAttachments();

	/**
	 * Optimization to determine if attachments exist.
	 * 
	 * @return Should return false if {@link #listAttachments()} results
	 *         in an empty list.
	 */
	public boolean getHasAttachments();

}
