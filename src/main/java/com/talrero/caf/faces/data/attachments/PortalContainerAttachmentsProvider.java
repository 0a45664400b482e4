/*
 * Keeps attachments as the file children of a portal container. The container ID string is
 * resolved to a thing ID on first use and cached. Uploads become children created through the
 * container's business policy. Listing walks the container's children through its mechanics and
 * keeps those whose content is a byte array. The add, remove and list paths acquire a context and
 * release it in a finally block, and rethrow portal exceptions as FacesException. The latest
 * listing is held in fAttachmentsList, which listAttachments replaces and returns.
 */
package com.talrero.caf.faces.data.attachments;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.faces.FacesException;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

/**
 * Attachments kept in the portal as the file children of a container (the container named by the
 * container ID). A file child holds its bytes in the "content" property and its type in
 * "contentType".
 */
public class PortalContainerAttachmentsProvider implements IAttachmentsProvider, Serializable
{
	private static final long serialVersionUID = 1L;

	protected static final String PROPERTY_CONTENT = "content";
	protected static final String PROPERTY_CONTENT_TYPE = "contentType";

	protected String fContainerID;
	/**
	 * Cache of the resolved fContainerID; null means it is not resolved yet.
	 */
	protected IThingID fContainerThingID;
	protected List<IAttachmentItem> fAttachmentsList = new ArrayList<IAttachmentItem>();

	public void setContainerID(String containerID)
	{
		fContainerID = containerID;
		// Clearing the cache makes the next getContainerThingID resolve the new ID instead of
		// returning the old container.
		fContainerThingID = null;
	}

	/**
	 * @return the container to store files in
	 */
	protected IThingID getContainerThingID() throws PortalException
	{
		// Resolved once and cached, and the cast assumes the acquired URI is a thing ID.
		if (fContainerThingID == null) {
			IURI uri = PortalSystem.getPortalSystem().acquireURI(fContainerID);
			fContainerThingID = (IThingID) uri;
		}
		return fContainerThingID;
	}

	/**
	 * @return the container to list files from, or null when there is none yet
	 */
	protected IThingID getContainerThingIDNoCreate() throws PortalException
	{
		// Delegates to getContainerThingID, so listing resolves and caches the same ID that
		// storing uses.
		return getContainerThingID();
	}

	protected IContext acquireContext() throws PortalException
	{
		return ((IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class)).acquireContext(true);
	}

	/**
	 * Does nothing here, but every caller still calls it in a finally block, so an override also
	 * runs when the work throws.
	 */
	protected void releaseContext(IContext context)
	{
	}

	public boolean isAddAttachmentsAvailable()
	{
		// True as soon as a container ID is set; whether the container exists is not checked.
		return fContainerID != null;
	}

	public boolean getHasAttachments()
	{
		// Each call runs a full listing, which also replaces fAttachmentsList.
		return !listAttachments().isEmpty();
	}

	public void addAttachment(FileItem fileItem, String authorizedNode)
	{
		try {
			IContext context = acquireContext();
			try {
				// The ID of the new child returned by storeFile is not kept.
				storeFile(context, getContainerThingID(), fileItem);
			} finally {
				releaseContext(context);
			}
		} catch (PortalException e) {
			// Portal failures reach the faces layer as an unchecked FacesException.
			throw new FacesException(e);
		}
	}

	/**
	 * Replaces the file with the attachment ID by the given file.
	 */
	public void updateAttachment(String oldAttachmentId, FileItem fileItem, String authorizedNode)
	{
		// The new file is added before the old one is removed. If the add throws, the old file
		// stays; if the remove throws, both files exist.
		addAttachment(fileItem, authorizedNode);
		removeAttachment(oldAttachmentId);
	}

	public void removeAttachment(String attachmentId)
	{
		try {
			IContext context = acquireContext();
			try {
				// The attachment ID is the child's thing ID string as produced by listFiles,
				// resolved back to a thing ID here. The deletion goes through the policy of the
				// child itself.
				IThingID id = (IThingID) PortalSystem.getPortalSystem().acquireURI(attachmentId);
				((IBasicPolicy) getBizPolicyManager().getBizPolicy(id)).delete(context, id);
			} finally {
				releaseContext(context);
			}
		} catch (PortalException e) {
			throw new FacesException(e);
		}
	}

	public List<IAttachmentItem> listAttachments()
	{
		try {
			IThingID parentID = getContainerThingIDNoCreate();
			if (parentID == null) {
				// With no parent the list is replaced by an empty one instead of being left over
				// from an earlier container.
				fAttachmentsList = new ArrayList<IAttachmentItem>();
			} else {
				_listAttachments(parentID);
			}
		} catch (PortalException e) {
			throw new FacesException(e);
		}
		return fAttachmentsList;
	}

	/**
	 * Reads the files of the container into the attachments list.
	 */
	protected void _listAttachments(IThingID parentID) throws PortalException
	{
		IContext context = acquireContext();
		try {
			fAttachmentsList = listFiles(parentID);
		} finally {
			releaseContext(context);
		}
	}

	protected static IBizPolicyManager getBizPolicyManager()
	{
		return (IBizPolicyManager) PortalSystem.getComponentProvider(IBizPolicyManager.class);
	}

	/**
	 * Stores a file as a child of the parent.
	 * @return the ID of the new child
	 */
	public static IThingID storeFile(IContext context, IThingID parentID, FileItem file) throws PortalException
	{
		Map<String, Object> properties = new HashMap<String, Object>();
		String name = file.getName();
		// Keeps only the part after the last slash or backslash. For "C:\docs\a.txt" the indexes
		// are -1 and 7, so the substring starts at 8 and gives "a.txt". A name without separators
		// gives max(-1, -1) + 1 = 0, which is the whole name.
		properties.put("name", name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1));
		properties.put("xtype", "file");
		// get() returns the whole upload as a byte array held in memory.
		properties.put(PROPERTY_CONTENT, file.get());
		properties.put(PROPERTY_CONTENT_TYPE, file.getContentType());
		// The parent's policy must be an IContainerPolicy; any other policy fails this cast with
		// ClassCastException.
		IContainerPolicy cp = (IContainerPolicy) getBizPolicyManager().getBizPolicy(parentID);
		return cp.createChild(context, parentID, properties);
	}

	/**
	 * @return the file children of the parent
	 */
	public static List<IAttachmentItem> listFiles(IThingID parentID) throws PortalException
	{
		List<IAttachmentItem> result = new ArrayList<IAttachmentItem>();
		IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
		IThingIDList children = ((IContainerMechanics) mm.getMechanics(parentID)).listChildren(parentID);
		for (int i = 0; i < children.size(); i++) {
			IThing thing = children.getThingID(i).getThing();
			// Only children whose content property is a byte array count as attachments; any other
			// child is skipped.
			if (thing.getProperty(PROPERTY_CONTENT) instanceof byte[]) {
				// The item ID is the child's thing ID string, the form that removeAttachment
				// resolves.
				result.add(new PortalAttachmentItem(children.getThingID(i).toString(), thing));
			}
		}
		return result;
	}

	/**
	 * A file child of a container.
	 */
	public static class PortalAttachmentItem extends AttachmentItem
	{
		private static final long serialVersionUID = 1L;
		private final byte[] fContent;

		public PortalAttachmentItem(String id, IThing thing)
		{
			// The size is the content length. The link target is a JavaScript URL that does
			// nothing; the bytes are reached through getFileItem.
			super(id, thing.getName(), (String) thing.getProperty(PROPERTY_CONTENT_TYPE),
					((byte[]) thing.getProperty(PROPERTY_CONTENT)).length, "javascript:void(0);");
			fContent = (byte[]) thing.getProperty(PROPERTY_CONTENT);
			// The "created" property serves as the last-modified date and must be a Date or null
			// for this cast.
			setLastModifiedDate((Date) thing.getProperty("created"));
			setDeletable(true);
			setUpdatable(true);
		}

		@Override
		public FileItem getFileItem() throws IOException
		{
			// Copies the held bytes into a new non-form-field item named "file". Closing the
			// stream in the try block completes the write before the item is returned.
			FileItem item = new DiskFileItemFactory().createItem("file", getContentType(), false, getFileName());
			try (OutputStream out = item.getOutputStream()) {
				out.write(fContent);
			}
			return item;
		}
	}
}
