/*
 * Points the attachments provider at the container that holds a task's attachments rather than at
 * the task itself. The container ID is turned into a thing ID, and when the task has a related
 * attachments container, that container is used instead and cached in fContainerThingID. Listing
 * goes through the lookup-only path. Contexts are handed out with access-free traits, and the
 * prior traits are kept so that releaseContext can put them back.
 */
package com.talrero.caf.faces.data.task;

import com.talrero.caf.faces.data.attachments.IAttachmentItem;
import com.talrero.caf.faces.data.attachments.PortalContainerAttachmentsProvider;
import com.talrero.caf.faces.data.portal.PortalContainerModel;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.PortalSystem;

import java.util.Collections;
import java.util.List;

import javax.faces.FacesException;

public class TaskAttachmentsProvider extends PortalContainerAttachmentsProvider
{
	private static final long serialVersionUID = -3049677002192649725L;
	
	/**
	 * Traits of the last acquired context, which releaseContext restores. Each acquireContext must
	 * therefore be paired with releaseContext on the same context before the next acquire
	 * overwrites this field.
	 */
	protected ITraits cachedTraits;	

	private IContext context;
	
	public TaskAttachmentsProvider()
	{
	}

	/**
	 * Acquires a context for the given user once. The no-argument constructor leaves it null, so
	 * acquireContext then obtains a fresh context on each call.
	 */
	public TaskAttachmentsProvider(String userID) throws PortalException
	{
		this();
        
        IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
        this.context = cp.acquireContext(userID);

	}

	@Override
	protected IThingID getContainerThingID() throws PortalException
	{
		// Resolves only while the cache is empty; later calls return the cached ID.
		if (fContainerThingID == null)
		{

			// if it is a task container then set it to attachmentsContainer id
			fContainerThingID = ((IThingID) PortalContainerModel.getURI(fContainerID));

			IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
			ITaskMechanics tm = (ITaskMechanics) mm.getMechanics("task");

			IThingID attachmentsContainerID = tm.getAttachmentsContainerID(fContainerThingID);
			// When the task mechanics report no attachments container, the task's own thing ID
			// stays cached and is used.
			if(attachmentsContainerID != null){
				fContainerThingID = attachmentsContainerID;
			}
		}

		return fContainerThingID;
	}

	@Override
	protected IThingID getContainerThingIDNoCreate() throws PortalException
	{
		if (fContainerThingID == null)
		{
			IThingID taskID = ((IThingID) PortalContainerModel.getURI(fContainerID));

			IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
			IBasicMechanics bm = (IBasicMechanics) mm.getMechanics("task");
			// Lookup only, without creation: the first attachmentsContainer child wins, otherwise
			// the task ID is returned without being cached.
			IThingIDList children = bm.listRelatedChildren(taskID, "attachmentsContainer", 0, -1);
			if (children.size() == 0)
			{
				return taskID;
			}
			if (children.size() > 0)
			{
				fContainerThingID = children.getThingID(0);								
			}
			
		}

		return fContainerThingID;
	}

	@Override
	public List<IAttachmentItem> listAttachments()
	{
		try
		{
			// Uses the lookup that lists related children rather than getContainerThingID, and
			// returns an empty list when nothing is resolved.
			IThingID parentID = getContainerThingIDNoCreate();
			if (parentID == null)
			{
				return Collections.emptyList();
			}
			_listAttachments(parentID);		
		}		
		catch (PortalException pe)
		{
			// PortalException is rethrown unchecked as FacesException, since this override
			// declares no checked exceptions.
			throw new FacesException(pe);
		}
		return fAttachmentsList;
	}
	
	protected IContext acquireContext() throws PortalException
	{
		IContext context = this.context;
		IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
		if (context == null)
        {
            context = cp.acquireContext(true); 
        }
		
		cachedTraits = context.getTraits();
		
        // Swaps in access-free traits for the work done with this context; the original traits
        // were saved just above.
        context.setTraits(cp.getSingletonTraits(IContextProvider.SingletonTraits.ACCESS_FREE_TRAITS));
        
		return context;
	}

	protected void releaseContext(IContext context)
	{
		context.setTraits(cachedTraits);
	}
	
	@Override
    public void setContainerID(String containerID) {
        super.setContainerID(containerID);
    }
}
