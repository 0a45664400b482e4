/*
 * Supplies the comments list for a task and answers whether the current user may create, delete or
 * update a comment. setContainerID maps the task's container ID to the task's comments container
 * URI and refreshes the list only when the ID changes. The permission checks resolve the task URI
 * from the same containerID, so setContainerID must run before them. acquireContext and
 * releaseContext form a pair that share cachedTraits: the first swaps in access-free traits and
 * the second puts the cached traits back.
 */
package com.talrero.caf.faces.data.task;

import com.talrero.caf.faces.data.comments.impl.CommentsListProvider;
import com.talrero.caf.faces.data.portal.PortalContainerModel;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

public class TaskCommentsListProvider extends CommentsListProvider
{
    public TaskCommentsListProvider() throws PortalException {
        super();
    }

    /**
     * Runs the no-argument constructor first, then replaces the inherited context with one the
     * portal context provider acquires for the given user, so later ownership and policy checks
     * use that user.
     */
    public TaskCommentsListProvider(String userID) throws PortalException {
        this();
        IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
        context = cp.acquireContext(userID);
    }

	public void setContainerID(String containerID) throws PortalException
	{
        // Skips the lookup and the refresh when the same ID is set again; a null field always
        // counts as a change, so the first call always loads.
        if( ( this.containerID == null ) || !this.containerID.equals( containerID ) )
        {
            this.containerID = containerID;
            containerURI = PortalContainerModel.getURI( containerID );
            /*
             * For Task Mechanics, the Portal Vault does not get as container  the Corporate Task Thing but its Comment Container Thing child
             * (or more exactly its service record thing which has the same name). 
             */
            IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
            ITaskMechanics tm = (ITaskMechanics) mm.getMechanics("task");
            // The container URI is cast to IThingID, so a container ID that does not resolve to a
            // thing fails here with a ClassCastException.
            IThingID commentsContainerID = tm.getCommentsContainerID( (IThingID) containerURI );
            // With no comments container child, containerURI stays the task's own URI.
            if( null != commentsContainerID )
            {
                containerURI = commentsContainerID;
            }
            
    		// Reloads the list only after containerURI has reached its final value.
    		refresh();
        }
	}
	
	/**
	 * Asks the business policy bound to the task URI whether the context's user holds the
	 * createcomment privilege on that task.
	 */
	public boolean canCreateComment() throws Exception
	{
        IURI taskURI = PortalContainerModel.getURI( containerID );
		IBizPolicyManager bpm = (IBizPolicyManager) PortalSystem.getComponentProvider(IBizPolicyManager.class);
		IBasicPolicy bp = (IBasicPolicy) bpm.getBizPolicy( taskURI );
		boolean can = bp.canUser( context, taskURI, "createcomment", null );
		return can;
	}

	public boolean canDeleteComment( String commentID ) throws Exception
	{
        IURI taskURI = PortalContainerModel.getURI( containerID );
        IURI commentURI = PortalContainerModel.getURI( commentID );
        IThing commentThing = ((IThingID)commentURI).getThing();
        // The owner check picks the privilege: a user who owns the comment needs deletecomment,
        // anyone else needs deleteotherpeoplecomment.
        String privilege = commentThing.getOwnerID().equals( context.getUserID() ) ?
            "deletecomment" :
            "deleteotherpeoplecomment";
		IBizPolicyManager bpm = (IBizPolicyManager) PortalSystem.getComponentProvider(IBizPolicyManager.class);
		IBasicPolicy bp = (IBasicPolicy) bpm.getBizPolicy( commentURI );
		// The policy object comes from the comment's URI, but the privilege is checked against the
		// task URI.
		boolean can = bp.canUser( context, taskURI, privilege, null );
		return can;
	}

    public boolean canUpdateComment( String commentID ) throws Exception
    {
        IURI taskURI = PortalContainerModel.getURI( containerID );
        IURI commentURI = PortalContainerModel.getURI( commentID );
        IThing commentThing = ((IThingID)commentURI).getThing();
        // Same ownership rule as for deletion: own comments need updatecomment, other people's
        // need updateotherpeoplecomment.
        String privilege = commentThing.getOwnerID().equals( context.getUserID() ) ?
            "updatecomment" :
            "updateotherpeoplecomment";
        IBizPolicyManager bpm = (IBizPolicyManager) PortalSystem.getComponentProvider(IBizPolicyManager.class);
        IBasicPolicy bp = (IBasicPolicy) bpm.getBizPolicy( commentURI );
        boolean can = bp.canUser( context, taskURI, privilege, null );
        return can;
    }
	
    /**
     * Holds the user's traits between acquireContext and releaseContext; a second acquireContext
     * before a release overwrites it with the access-free traits.
     */
    protected ITraits cachedTraits;
    
    /**
     *  Suspend the security of the current user.
     */
    protected IContext acquireContext()
    {
        // The traits are cached before they are replaced, because releaseContext restores exactly
        // this value.
        cachedTraits = context.getTraits();
        IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
        // The same context object is changed in place and returned, so the user ID stays and only
        // the traits change.
        context.setTraits( cp.getSingletonTraits( IContextProvider.SingletonTraits.ACCESS_FREE_TRAITS ) );
        return context;
    }

    /**
     * Restore the security of the current user.
     */
    protected void releaseContext( IContext context )
    {
      // Restore the traits cached by acquireContext
      context.setTraits( cachedTraits );
    }
    
    public final static int TASK_TYPE_COMPONENT = 1;

    /**
     * Alias of TASK_TYPE_COMPONENT, so both constants hold 1.
     */
    public final static int TASK_ACTIVITY = TASK_TYPE_COMPONENT;
    
}
