/*
 * Lists, adds, updates and deletes comments stored as children of a portal container, reading
 * children through the mechanics manager and changing them through business policies.
 * getCommentsList loads the entries once and caches them. Each change first checks the subclass's
 * rights method, works between acquireContext and releaseContext, and clears the cache in a
 * finally block so the next read reloads. The context acquired in the constructor is shared by
 * default and also supplies the user whose private comments are shown.
 */
package com.talrero.caf.faces.data.comments.impl;

import com.talrero.caf.faces.data.attachments.IAttachmentItem;
import com.talrero.caf.faces.data.attachments.PortalContainerAttachmentsProvider;
import com.talrero.caf.faces.data.comments.ICommentEntry;
import com.talrero.caf.faces.data.comments.ICommentsListProvider;
import com.talrero.caf.faces.data.portal.PortalContainerModel;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.encode.HTMLEncoder;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.fileupload.FileItem;

/**
 * Comments kept in the portal as children of a container (the container named by the container ID).
 * A comment holds its text in the "commentText" property and its attachments as its own children;
 * a private comment is listed to its author only. A subclass resolves the container ID and checks
 * the rights (setContainerID and the canXxxComment methods).
 */
public abstract class CommentsListProvider implements ICommentsListProvider, Serializable
{
	private static final long serialVersionUID = 1L;

	protected static final String PROPERTY_TEXT = "commentText";
	protected static final String PROPERTY_PRIVATE = "private";

	protected String containerID;
	protected IURI containerURI;
	protected IContext context;
	protected ICommentEntry[] comments;

	public CommentsListProvider()
	{
		try {
			// Acquired once per instance; a PortalException here is rethrown unchecked, so
			// construction fails instead of leaving a provider without a context.
			context = getContextProvider().acquireContext(true);
		} catch (PortalException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static IContextProvider getContextProvider()
	{
		return (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
	}

	protected static IBizPolicyManager getBizPolicyManager()
	{
		return (IBizPolicyManager) PortalSystem.getComponentProvider(IBizPolicyManager.class);
	}

	public String getContainerID()
	{
		return containerID;
	}

	/**
	 * @return the comments, oldest first; read again by {@link #refresh()}
	 */
	public ICommentEntry[] getCommentsList() throws Exception
	{
		// Cached until refresh sets the field back to null; an empty result is cached as a
		// zero-length array and not reloaded.
		if (comments == null) {
			comments = loadComments();
		}
		return comments;
	}

	protected ICommentEntry[] loadComments() throws Exception
	{
		List<ICommentEntry> result = new ArrayList<ICommentEntry>();
		// With no container URI set yet, the list is empty rather than an error.
		if (containerURI != null) {
			IContext ctx = acquireContext();
			try {
				IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
				IThingIDList children = ((IContainerMechanics) mm.getMechanics(containerURI)).listChildren((IThingID) containerURI);
				for (int i = 0; i < children.size(); i++) {
					IThing thing = children.getThingID(i).getThing();
					// Children without comment text are skipped, so other children of the
					// container do not appear in the list.
					if (thing.getProperty(PROPERTY_TEXT) == null) {
						continue;
					}
					// A private comment passes only when its owner ID equals the user ID of the
					// instance context; comments whose private flag is false or missing always
					// pass.
					if (Boolean.TRUE.equals(thing.getProperty(PROPERTY_PRIVATE)) && !thing.getOwnerID().equals(context.getUserID())) {
						continue;
					}
					// Entries keep the order in which listChildren returns the children.
					result.add(new CommentEntry(children.getThingID(i)));
				}
			} finally {
				releaseContext(ctx);
			}
		}
		return result.toArray(new ICommentEntry[result.size()]);
	}

	public String addComment(String text, boolean isPrivate, List<FileItem> attachments) throws Exception
	{
		// Rights are checked before any context is acquired; the PortalException carries the key
		// "createcomment" with the user name and container ID.
		if (!canCreateComment()) {
			throw new PortalException(CommentsListProvider.class, "createcomment", new Object[] {context.getUserName(), containerID});
		}
		IContext ctx = acquireContext();
		try {
			Map<String, Object> properties = new HashMap<String, Object>();
			properties.put("name", "comment");
			properties.put("xtype", "comment");
			properties.put(PROPERTY_TEXT, text);
			properties.put(PROPERTY_PRIVATE, isPrivate);
			IContainerPolicy cp = (IContainerPolicy) getBizPolicyManager().getBizPolicy(containerURI);
			// Created through the container's policy, then attachments are stored under the new
			// comment; if storing one fails, the comment and any attachments already stored remain
			// and the exception is passed on.
			IThingID commentID = cp.createChild(ctx, (IThingID) containerURI, properties);
			addAttachments(ctx, commentID, attachments);
			return commentID.toString();
		} finally {
			releaseContext(ctx);
			// Runs in finally, so the cache is dropped even after a failure that left partial
			// changes behind.
			refresh();
		}
	}

	public void updateComment(String commentID, String text, List<FileItem> attachments, List<String> removedAttachmentIDs)
			throws Exception
	{
		if (!canUpdateComment(commentID)) {
			throw new PortalException(CommentsListProvider.class, "updatecomment", new Object[] {context.getUserName(), commentID});
		}
		IContext ctx = acquireContext();
		try {
			IThingID id = (IThingID) PortalContainerModel.getURI(commentID);
			IBasicPolicy bp = (IBasicPolicy) getBizPolicyManager().getBizPolicy(id);
			Map<String, Object> properties = new HashMap<String, Object>();
			// Only the text is rewritten; the private flag set at creation is left as it was.
			properties.put(PROPERTY_TEXT, text);
			bp.updateProperties(ctx, id, properties);
			// Removals run before additions, and a null list means no attachment is removed.
			if (removedAttachmentIDs != null) {
				for (String attachmentID : removedAttachmentIDs) {
					IThingID attachment = (IThingID) PortalContainerModel.getURI(attachmentID);
					bp.delete(ctx, attachment);
				}
			}
			addAttachments(ctx, id, attachments);
		} finally {
			releaseContext(ctx);
			refresh();
		}
	}

	public void deleteComment(String commentID) throws Exception
	{
		if (!canDeleteComment(commentID)) {
			throw new PortalException(CommentsListProvider.class, "deletecomment", new Object[] {context.getUserName(), commentID});
		}
		IContext ctx = acquireContext();
		try {
			IThingID id = (IThingID) PortalContainerModel.getURI(commentID);
			((IBasicPolicy) getBizPolicyManager().getBizPolicy(id)).delete(ctx, id);
		} finally {
			releaseContext(ctx);
			refresh();
		}
	}

	private void addAttachments(IContext ctx, IThingID commentID, List<FileItem> attachments) throws PortalException
	{
		// A null list stores nothing; otherwise files are stored in list order.
		if (attachments != null) {
			for (FileItem file : attachments) {
				PortalContainerAttachmentsProvider.storeFile(ctx, commentID, file);
			}
		}
	}

	public void refresh()
	{
		comments = null;
	}

	/**
	 * @return the context to work in, with its traits as the subclass needs them
	 */
	protected IContext acquireContext()
	{
		// By default this returns the shared instance context; a subclass that hands out a fresh
		// context here can free it in releaseContext, which loadComments and each change method
		// call in a finally block.
		return context;
	}

	protected void releaseContext(IContext context)
	{
	}

	/**
	 * One comment, read when the list is loaded.
	 */
	protected class CommentEntry implements ICommentEntry, Serializable
	{
		private static final long serialVersionUID = 1L;
		private final String m_id;
		private final String m_text;
		private final String m_userID;
		private final String m_userName;
		private final Date m_timestamp;
		private final IAttachmentItem[] m_attachments;

		/**
		 * Every value is read once here, so an entry is a snapshot and does not follow later edits
		 * until the list is reloaded.
		 */
		protected CommentEntry(IThingID id) throws Exception
		{
			IThing thing = id.getThing();
			m_id = id.toString();
			m_text = (String) thing.getProperty(PROPERTY_TEXT);
			m_timestamp = (Date) thing.getProperty("created");
			IMetaManager meta = (IMetaManager) PortalSystem.getComponentProvider(IMetaManager.class);
			// The owner ID is converted to the current ID format and looked up in the directory;
			// with no URI or no principal found, user ID and name stay null.
			IURI ownerURI = meta.getDefaultContext().getThingIDService().convertToCurrentFormat(thing.getOwnerID());
			IDirSystem dirSystem = (IDirSystem) PortalSystem.getComponentProvider(IDirSystem.class);
			IDirPrincipal owner = (ownerURI != null) ? (IDirPrincipal) dirSystem.lookup(ownerURI) : null;
			m_userID = (owner != null) ? owner.getUID() : null;
			m_userName = (owner != null) ? owner.getName() : null;
			List<IAttachmentItem> items = PortalContainerAttachmentsProvider.listFiles(id);
			m_attachments = items.toArray(new IAttachmentItem[items.size()]);
		}

		public String getID()
		{
			return m_id;
		}

		public String getText()
		{
			return m_text;
		}

		/**
		 * @return the text as HTML: markup characters escaped, line breaks kept
		 */
		public String getDisplayText()
		{
			if (m_text == null) {
				return null;
			}
			// Encoding runs before the replacement, so the <br/> tags inserted for each "\n" are
			// not themselves escaped.
			return HTMLEncoder.encoder().encode(m_text).replace("\n", "<br/>");
		}

		public String getUserID()
		{
			return m_userID;
		}

		public String getUserDisplayName()
		{
			return m_userName;
		}

		public Date getTimestamp()
		{
			return m_timestamp;
		}

		public IAttachmentItem[] getAttachments()
		{
			return m_attachments;
		}
	}
}
