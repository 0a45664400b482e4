/*
 * Copies or moves every attachment from a source attachments provider into a JCR-backed
 * JcrAttachmentsProvider, and returns a JSF navigation outcome string. The session, destination
 * parent id or path, and source provider must be set through the setters before calling either
 * action, because each call builds a fresh destination provider from those fields. For each source
 * item, a charset is taken from its content type and passed along with the file item when it is
 * added.
 */
package com.talrero.caf.jcr.faces.data;

import com.talrero.caf.faces.bean.PageFlowScopeAdapter;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.attachments.IAttachmentItem;
import com.talrero.caf.faces.data.attachments.IAttachmentsProvider;

import java.util.List;

import javax.jcr.Session;

public class AttachmentsMigrationProvider extends PageFlowScopeAdapter {
	
	/**
	 * Destination JCR Session
	 */
	Session jcrSession = null;
	
	/**
	 * Source Attachment provider
	 */
	IAttachmentsProvider sourceProvider ;
	
	/**
	 * Destination Attachment Parent Node ID
	 */
	private String destParentId;
	
	
	/**
	 * Destination Attachment Parent Node Path
	 */
	private String destParentPath;
	
	public Session getJcrSession() {
		return jcrSession;
	}

	public void setJcrSession(Session jcrSession) {
		this.jcrSession = jcrSession;
	}

	public IAttachmentsProvider getSourceProvider() {
		return sourceProvider;
	}

	public void setSourceProvider(IAttachmentsProvider sourceProvider) {
		this.sourceProvider = sourceProvider;
	}

	public String getDestParentId() {
		return destParentId;
	}

	public void setDestParentId(String destParentId) {
		this.destParentId = destParentId;
	}

	public String getDestParentPath() {
		return destParentPath;
	}

	public void setDestParentPath(String destParentPath) {
		this.destParentPath = destParentPath;
	}


	
	protected static final String OUTCOME_OK = "ok";
	protected static final String OUTCOME_ERROR = "error";
	
	protected static final String CHARSET_EQUALS = "charset="; 

	
	/**
	 * Returns the trimmed value after "charset=", up to the next ';' or the end of the string; for
	 * example "text/html; charset=ISO-8859-1; q=1" gives "ISO-8859-1". The match is
	 * case-sensitive, so "Charset=utf-8" gives null, as does a null type or one with no charset.
	 */
	protected String getEncoding( String mimeType )
	{
		String encoding = null;
		if ( mimeType != null )
		{
			int offset = mimeType.indexOf(CHARSET_EQUALS);
			if ( offset != -1 )
			{
				offset += CHARSET_EQUALS.length();
				int endOffset = mimeType.indexOf(';',offset);
				if ( endOffset != -1 )
				{
					encoding = mimeType.substring(offset,endOffset).trim();
				}
				else
				{
					encoding = mimeType.substring(offset).trim();
				}
				// An empty value, as in "text/plain; charset=;", becomes null rather than an empty
				// encoding name.
				if ( encoding.length() < 1 )
				{
					encoding = null;
				}
			}
		}
		return encoding;
	}
	
	/**
	 * Moves attachments by adding each one to the destination and then removing it from the
	 * source. An exception stops the loop and is reported through ContextUtils; items already
	 * handled stay moved, and the remaining items are left in the source.
	 */
	public String moveAttachments()
	{
		if ( sourceProvider == null )
		{
			ContextUtils.error("Source Attachment Provider is not set");
			return OUTCOME_ERROR;
		}
		JcrAttachmentsProvider destProvider = new JcrAttachmentsProvider();
		destProvider.setJcrSession(getJcrSession());
		destProvider.setParentId(destParentId);
		destProvider.setParentPath(destParentPath);
		try
		{
			List<IAttachmentItem> listAttachments = sourceProvider.listAttachments();
			for ( IAttachmentItem attachmentItem : listAttachments )
			{
				String fileEncoding = getEncoding(attachmentItem.getContentType());
				destProvider.addAttachment(attachmentItem.getFileItem(),fileEncoding);
				// The parent node is saved before the source copy is removed, so an item is never
				// deleted from the source before its destination node is persisted.
				destProvider.safeNodeSave( destProvider.getParentNode());
				sourceProvider.removeAttachment(attachmentItem.getId());
			}
		    // Each added node is saved before its source is removed; this final save
		    // covers any remaining changes on the parent node.
		    destProvider.safeNodeSave( destProvider.getParentNode());
		}
		catch ( Exception ex )
		{
			ContextUtils.error(ex);
		}
		return OUTCOME_OK;
	}
	
	/**
	 * Same as moveAttachments, but the source is left untouched and all added nodes are persisted
	 * by a single save after the loop.
	 */
	public String copyAttachments()
	{
		if ( sourceProvider == null )
		{
			ContextUtils.error("Source Attachment Provider is not set");
			return OUTCOME_ERROR;
		}
		JcrAttachmentsProvider destProvider = new JcrAttachmentsProvider();
		destProvider.setJcrSession(getJcrSession());
		destProvider.setParentId(destParentId);
		destProvider.setParentPath(destParentPath);
		try
		{
			List<IAttachmentItem> listAttachments = sourceProvider.listAttachments();
			for ( IAttachmentItem attachmentItem : listAttachments )
			{
				String fileEncoding = getEncoding(attachmentItem.getContentType());
				destProvider.addAttachment(attachmentItem.getFileItem(),fileEncoding);
			}
		    destProvider.safeNodeSave( destProvider.getParentNode());
		}
		catch ( Exception ex )
		{
			ContextUtils.error(ex);
		}
		return OUTCOME_OK;
	}
	
}
