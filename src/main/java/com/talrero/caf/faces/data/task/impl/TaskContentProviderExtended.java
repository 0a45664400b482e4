package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.ThreadLocalUtil;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.task.ITaskServiceProvider;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.caf.portlet.IPortletURL;
import com.talrero.caf.portlet.PortletURLFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.system.PortalSystem;

import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskContentProviderExtended extends TaskContentProvider{

    private Logger logger = LoggerFactory.getLogger(this.getClass());
    
    private static String PROP_COLLAB_ARCHIVED = "task.deleterule.check.collabprocess.archived";
    private static boolean checkCollabProcess = Boolean.parseBoolean(System.getProperty(PROP_COLLAB_ARCHIVED, "true"));

	private static final long serialVersionUID = 1L;

    @Override
	protected ITaskData newTaskData() throws ContentProviderException {
		return null;
	}
    
    
    /**
     * Returns true if the task is votable.
     */
    public boolean canVoteTask() {
    	return (getTaskInfo().getIsVotable().intValue() == 1);
    }
    
	public void voteComplete() throws PortalException {
		if(canVoteTask()){
			vote("completed");
		}else{
			super.completeTask();
		}
	};
    
    /**
    * Votes with the given status if the task is votable, otherwise
    * sets the status of the task directly.
     * @throws Exception 
    */
    public void voteOrSetStatus(String status) throws Exception
    {
       if (canVoteTask()) {
          vote(status); 
       } else {
          makeTransition(getTaskID(), status);
       }
    }
    
    /**
     * Vote, with given status, by the user.
     */
	public boolean vote(String status) throws PortalException{
		if(!canVoteTask()){
			throw new PortalException(new Throwable("Task with id " + getTaskID() +" is not votable."));
		}
		try {
			makeVote(status);
			// check whether voting done; if done
			if (isVotingDone()) {
				ThreadLocalUtil.putTLS("isVotingFinished",
						true);
				attemptTransition(getTaskID(), status);
			}
		} catch (PortalException e) {
			// so next vote does not get confused
			ThreadLocalUtil.removeTLS("isVotingFinished");
			throw new PortalException(e);
		}
		return true;
	}

	/**
	* Sets the given status on the task and removes all votes
	* registered on it.
	
	* @param taskID the taskID
	* @param status the status
	
	*/
	public void attemptTransition(String taskID, String status) throws PortalException{
		makeTransition(taskID, status);
		clearVotes();
	}

	private void makeTransition(String taskID, String status) throws PortalException {
		IContextProvider cp = null;
		IContext previousContext = null;
		try{
			cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
			previousContext = cp.acquireContext(false);
			cp.setCurrentContext(cp.acquireAdminContext());
			setTaskID(taskID);
			refresh();
	        getTaskInfo().setStatus(status);
	        applyChangesNoAccept();
		}catch(Exception e){
			logger.error(e.getMessage(),e);
			throw new PortalException(e);
		}finally{
			if (cp != null) {
				cp.setCurrentContext(previousContext);
			}
		}
	}
	
	/**
	* Registers the user's vote with the given status on the current task
	* and unaccepts the task.
	* Throws an exception if the transition is invalid or there is
	* a server error.
	*
	* @param status the status
	*/
	public void makeVote(String status) throws PortalException{
		String taskID = getTaskID();
		String currentStatus = getTaskInfo().getStatus();
        String nextStatus = status;

		// check if status is ok
        if (validStatusTransition(currentStatus, nextStatus)) {
			ITaskServiceProvider provider = TaskServiceProviderFactory
					.getTaskServiceProvider();

			try {
				provider.voteTask(taskID, status);

				// remove task instance from the user's inboxes if accepted
				provider.unacceptTask(getTaskInfo());

				if (logger.isDebugEnabled()) {
					logger.debug("Voted successfully for task " + taskID
							+ " with status " + status);
				}

			} catch (Exception e) {
				throw new PortalException(e);
			}
		} else {
			throw new PortalException(new Exception("Invalid status: " + status
					+ ", transistion is not supported!"));
		}
	}

	/**
	 * Check if the voting threshold of the task has been reached.
	 * @return true if voting is done
	 * @throws PortalException
	 */
	public boolean isVotingDone() throws PortalException{
		ITaskServiceProvider provider = TaskServiceProviderFactory
				.getTaskServiceProvider();
		return provider.isThresholdReached(getTaskID());
	}
	
	/**
	 * Returns true if status transition is allowed.
	 * @param currentStatus the current status of the task
	 * @param nextStatus the requested status
	 * @return true if the transition from currentStatus to nextStatus is allowed
	 */
	public boolean validStatusTransition(String currentStatus,
			String nextStatus) {
		boolean fromActiveAllowed = (nextStatus.equals("suspended")
				|| nextStatus.equals("cancelled")
				|| nextStatus.equals("completed")
				|| nextStatus.equals("error") || nextStatus
				.equals("expired"));

		boolean fromSuspendedAllowed = (nextStatus.equals("active")
				|| nextStatus.equals("error"));

		return (currentStatus.equals("active") && fromActiveAllowed)
				|| (currentStatus.equals("suspended") && fromSuspendedAllowed);

	}
	
	/** Removes all votes registered on the task.
	 */
	private void clearVotes() {
		
		ITaskServiceProvider provider = TaskServiceProviderFactory
				.getTaskServiceProvider();

		String taskID = getTaskID();

		try {
			provider.removeTaskVotes(taskID);

			if (logger.isDebugEnabled()) {
				logger.debug("Votes for task " + taskID + " cleared successfully.");
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
    
    /**
     * Is the current user authorized to queue new task for execution?
     * @return
     * 			true if the user can queue the task, false otherwise.
     */
    public boolean getCanUserQueueNewTask() {
    	return canUserTaskType("queuetask");
    }
    
    public boolean getCanUserViewTaskData() {
    	return canUserTaskInstance("viewdata");
    }
    
    public boolean getCanUserViewTaskComments() {
    	return canUserTaskInstance("viewcomment");
    } 
    
    /**
     * Is the current user authorized to view the given task's collaboration updates?
     * @return
     * 			true if the user can view the collaboration updates, false otherwise.
     */
    public boolean getCanUserViewTaskCollaboration() {
    	return canUserTaskInstance("viewcollaboration");
    }
    
    public boolean getCanUserViewCollaboration() {
    	return canUserTaskInstance("viewcollaboration");
    }
    
    public boolean getCanUserCreateCollaboration() {
    	return canUserTaskInstance("createcollaboration");
    }
    
    /**
     * Is the current user authorized to view the given task's information?
     * @return
     * 			true if the user can view the task information, false otherwise.
     */
    public boolean getCanUserViewTaskInfo() {
    	return canUserTaskInstance("viewinfo");
    }
    
    public boolean getCanUserViewTaskAudit() {
    	return canUserTaskInstance("viewaudit");
    }
    
    public boolean getCanUserViewTaskContent() {
    	return canUserTaskInstance("viewcontent");
    }
    
    public boolean getCanUserCompleteTask() {
    	return canUserTaskInstance("complete");
    }
    
    public boolean getCanUserCancelTask() {
    	return canUserTaskInstance("cancel");
    }
    
    public boolean getCanUserSuspendTask() {
    	return canUserTaskInstance("suspend");
    }
    
    public boolean getCanUserResumeTask() {
    	return canUserTaskInstance("resume");
    }
    
    public boolean getCanUserModifyTaskData() {
    	return canUserTaskInstance("modifydata");
    }
    
    public boolean getCanUserModifyTaskInfo() {
    	return canUserTaskInstance("modifyinfo");
    }
    
    public boolean getCanUserAcceptTask() {
    	return canUserTaskInstance("accept");
    }
    
    public boolean getCanUserAssignTask() {
    	return canUserTaskInstance("assign");
    }
    
    public boolean getCanUserDelegateTask() {
    	return canUserTaskInstance("delegate");
    }
    
    public boolean getCanUserRollbackTask() {
    	return canUserTaskInstance("rollback");
    }
    
    public boolean getCanUserDeleteTask() {
    	return canUserTaskInstance("delete");
    }
    
    public boolean getCanUserUpdateCollaborationProcess() {
    	return canUserTaskInstance("updatecollaboration");
    }
    
    public boolean getCanUserDeleteCollaborationProcess() {
    	return canUserTaskInstance("deletecollaboration");
    }   
    
    public boolean getCanUserViewTaskVotingStatistics() {
    	return canUserTaskInstance("viewstatistics");
    }
    
    public boolean isProcessArchived() throws Exception{
        String processID = getTaskInfo().getProcessInstanceID();
        String collabProcessID = getTaskInfo().getCollaborationProcessID();
        ITaskServiceProvider tsp = TaskServiceProviderFactory.getTaskServiceProvider();
        boolean result = tsp.isProcessArchived(processID);
        if (checkCollabProcess) {
            result = result && tsp.isProcessArchived(collabProcessID);
        }
        return result;
    }
    
    public void openProcessInstanceDetails() throws Exception {

        String processID = getTaskInfo().getProcessInstanceID();
        // if the task does not have process, don't allow to open the process
        // monitoring portlet.
        if (StringTools.isEmpty(processID))
            return;

        TaskServiceProviderFactory.getTaskServiceProvider().setDefaultMonitorISConfig();

        String deployVersion = TaskServiceProviderFactory
                .getTaskServiceProvider().getProcessDeployVersion(
                        getTaskInfo().getProcessInstanceID());

        FacesContext facesContext = FacesContext.getCurrentInstance();
        if (facesContext == null) {
            return;
        }

        IPortletURL pageUrl = PortletURLFactory.createRenderUrl(facesContext);
        pageUrl.setBaseURL("webm.apps.mon.biz.process.instance.detail");

        IPortletURL portletUrl = pageUrl
                .addPortletURL("webm.apps.mon.biz.process.instance.bpmdetail.info");
        portletUrl.setParameter("modelId",
                getTaskInfo().getProcessModelID());
        portletUrl.setParameter("modelType",
                "1");
        portletUrl.setParameter("instanceId",
                processID);
        portletUrl.setParameter("deployVersion",
                deployVersion);

        facesContext.getExternalContext().redirect(
                pageUrl.toString());
    }
    
    private boolean canUserTaskType(String accessRight){
    	try{
	    	return TaskServiceProviderFactory.getTaskServiceProvider().canUser(getTaskTypeID(), accessRight);
	    }catch(Exception e){
	    	LogUtils.log(e);
    		return false;
	    }
    }

	private boolean canUserTaskInstance(String accessRight){
		try {
			return TaskServiceProviderFactory.getTaskServiceProvider().canUser(getTaskID(), accessRight);
		} catch (Exception e) {
			LogUtils.log(e);
			return false;
		}
	}
}
