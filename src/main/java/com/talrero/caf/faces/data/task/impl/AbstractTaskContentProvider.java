package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.faces.bean.PageFlowScopeAdapter;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.task.ITaskContentProvider;
import com.talrero.caf.faces.data.task.ITaskExtendedInfo;
import com.talrero.caf.faces.data.task.ITaskInfo;
import com.talrero.caf.faces.data.task.ITaskServiceProvider;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.portal.service.task.ITaskData;

import java.io.Serializable;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.faces.context.FacesContext;

/**
 * Default Abstract Content Provider that provides a default common implementation for simple tasks
 * independent of task type and data type.
 * 
 */
public abstract class AbstractTaskContentProvider extends PageFlowScopeAdapter implements ITaskContentProvider, Serializable {
	/** Generated serialversionuid */
	private static final long serialVersionUID = 8563903425954986620L;
	/**
	 * Current and previous copies of info and data are kept in pairs; refresh() reloads both from
	 * the server, and a transient new task (null task ID) has no previous copy.
	 */
	protected ITaskData       m_currentTaskData;
	protected ITaskInfo       m_previousTaskInfo;
	protected ITaskInfo       m_currentTaskInfo;
	protected ITaskData       m_previousTaskData;
	protected String          m_taskID;
	protected String          m_taskTypeID;
	protected boolean         m_autoAccept = true;
	protected boolean         m_needAcceptToUpdate = true;
	protected int             m_maxAllowedToAccept = 1;
	protected boolean         m_needRefresh = true;
	protected boolean         m_adhocRouting = false;
	
	protected static final String PROPERTY_KEY_TASKDATA = "taskData";
	protected static final String[] PROPERTY_KEYS = {PROPERTY_KEY_TASKDATA};

	/**
	 * Seeds the provider with already loaded info and data, so m_needRefresh is cleared. It also
	 * turns off the accept-before-update requirement and lifts the accept limit to
	 * Integer.MAX_VALUE.
	 */
	public void init(String taskID, ITaskInfo taskInfo, ITaskData taskData, boolean autoAccept)
	{
		m_taskID = taskID;
		try {
			// A failure here is only logged, and m_taskTypeID stays unset. getTaskTypeID() then
			// falls back to looking it up by task ID.
			m_taskTypeID = taskInfo.getTaskTypeID();
		} catch (Exception e) {
			LogUtils.log(e);
		}
		m_currentTaskInfo = taskInfo;
		m_previousTaskInfo = taskInfo;

		m_currentTaskData = taskData;
		m_previousTaskData = taskData;
		m_autoAccept = autoAccept;
		m_needAcceptToUpdate=false;
		m_maxAllowedToAccept=Integer.MAX_VALUE;
		m_needRefresh = false;
	}
	
	public String getTaskID()
	{
		return m_taskID;
	}
	
	public String getTaskTypeID()
	{
		// Lazily resolves the type from the service provider and caches it. setTaskID() clears the
		// cache, so a new ID triggers a new lookup.
		if( m_taskTypeID==null && m_taskID!=null ) {
			try {
				ITaskServiceProvider tp = getTaskServiceProvider();
				m_taskTypeID = tp.getTaskTypeID(m_taskID);
			} catch (Exception e) {
				LogUtils.log(e);
			}
		}
		return m_taskTypeID;
	}
	
	public String getTaskTypeName()
	{
		try {
			ITaskServiceProvider tp = getTaskServiceProvider();
			return tp.getTaskTypeName(getTaskTypeID());
		} catch (Exception e) {
			LogUtils.log(e);
			// Any failure is logged and yields an empty name rather than an exception.
			return "";
		}
	}
	
	public boolean getAutoAccept() {
		return m_autoAccept;
	}

	public void setAutoAccept(boolean autoAccept) {
		m_autoAccept = autoAccept;
	}

	public boolean getAdhocRouting() {
		return m_adhocRouting;
	}

	public void setAdhocRouting(boolean allowAdhocRouting) {
		this.m_adhocRouting = allowAdhocRouting;
	}
	 
	/**
	 * Sets the task ID. Also clears cached taskTypeID.
	 */
	public void setTaskID(String taskID)
	{
		m_taskID = taskID;
		m_taskTypeID = null;
		// Forces the next getTaskInfo() or getValue() to reload, because the cached info belongs
		// to the old ID.
		m_needRefresh = true;
	}
	/**
	 * Sets the task TypeID.
	 * Note: This method will be intended for the internal usage of content provider reflection methods.
	 */
	public void setTaskTypeID(String taskTypeID)
	{
		m_taskTypeID = taskTypeID;
	}
	
	public ITaskInfo getTaskInfo() 
	{
		if (getNeedInfoRefresh()) {
			refresh();
		}
		return m_currentTaskInfo;
	}

	/**
	 * Every status change follows the same pattern: set the status on the local info, push it with
	 * applyChanges(), and refresh on failure. The refresh drops the unsaved local status change
	 * before rethrowing.
	 */
	public void completeTask() throws ContentProviderException
	{
		try {
			getTaskInfo().setStatus("completed");
			applyChanges();
		} catch (ContentProviderException x) {
			refresh();
			throw x;
		} catch (Exception x) {
			refresh();
			throw new ContentProviderException(x);
		}
	}

	public void resumeTask() throws ContentProviderException
	{
		try {
			getTaskInfo().setStatus("active");
			applyChanges();
		} catch (ContentProviderException x) {
			refresh();
			throw x;
		} catch (Exception x) {
			refresh();
			throw new ContentProviderException(x);
		}
	}

	public void suspendTask() throws ContentProviderException
	{
		try {
			getTaskInfo().setStatus("suspended");
			applyChanges();
		} catch (ContentProviderException x) {
			refresh();
			throw x;
		} catch (Exception x) {
			refresh();
			throw new ContentProviderException(x);
		}
	}
	
	public void acceptTask() throws ContentProviderException
	{
		try {
			ITaskServiceProvider tp = getTaskServiceProvider();

			// Reloads first, so the accepted-by checks below see the server's current list rather
			// than a stale copy.
			refresh();

			if (getTaskInfo().isCurrentUserAccepted()) {
				return;
			}
			String[] accepted = getTaskInfo().getAcceptedByList();
			// With the default limit of 1, any existing acceptor blocks this user. init() raises
			// the limit to Integer.MAX_VALUE, which makes this check effectively never block.
			if (accepted !=null && accepted.length >= getMaxAllowedToAccept()) {
				reportAlreadyAccepted();
				return;
			}
			tp.acceptTask(getTaskInfo());
			// hold onto the newly populated instance
			m_currentTaskInfo = tp.getTaskInfo(m_taskID);
			m_previousTaskInfo = tp.getTaskInfo(m_taskID);
		} catch (ContentProviderException x) {
			refresh();
			throw x;
		} catch (Exception x) {
			refresh();
			throw new ContentProviderException(x);
		}
	}

	public void unacceptTask() throws ContentProviderException
	{
		ITaskServiceProvider tp = getTaskServiceProvider();
		try {
			tp.unacceptTask(m_currentTaskInfo);
			// hold onto the newly populated instance
			m_currentTaskInfo = tp.getTaskInfo(m_taskID);
			m_previousTaskInfo = tp.getTaskInfo(m_taskID);		
		} catch (ContentProviderException x) {
			refresh();
			throw x;
		} catch (Exception x) {
			refresh();
			throw new ContentProviderException(x);
		}
	}

	public void applyChangesNoAccept() throws ContentProviderException
	{
		// if we do not want to accept, because we can assume that we are already accepted,
		// then we should just set autoaccept to false, and call apply changes which will call
		// the update method on the task. We will restore our member variable after the fact

		final boolean autoAccept = m_autoAccept;
		final boolean needToAccept = m_needAcceptToUpdate;

		try {
			m_autoAccept = false;
			m_needAcceptToUpdate = false;
			applyChanges();
		} finally {
			// reset our local variable
			m_autoAccept = autoAccept;
			// reset our local variable
			m_needAcceptToUpdate = needToAccept;
		}
	}

	public void applyChanges() throws ContentProviderException
	{
		ITaskServiceProvider tp = getTaskServiceProvider();

		try {
			// if we are autoaccept and the current user has not accepted the task yet,
			// accept it before updating
			if (m_autoAccept) {
				// When auto-accept is on, the task is accepted only for the duration of this
				// update; the finally block below unaccepts it again.
				if( !isCurrentUserAccepted()) {
					// reset the version number within the TaskInfo object
					tp.acceptTask(m_currentTaskInfo);
					if (m_currentTaskInfo instanceof ITaskExtendedInfo) {
						ITaskExtendedInfo extendedTaskInfo = (ITaskExtendedInfo)m_currentTaskInfo;
						// A version number of -1 resets the version held in the info after the
						// accept call, before it is sent to updateTask.
						extendedTaskInfo.setTaskVersionNumber(-1);
					}
				}
			}

			// if we are not updateable
			if (!isUpdateable() ) {
				reportNeedToAccept();
				return;
			}

			try {
				tp.updateTask(m_currentTaskInfo, m_currentTaskData);
			} finally {
				if( m_autoAccept ) {
					// If the user had accepted the task before this call, it stays accepted. Only
					// an accept made implicitly above is undone.
					if( !isCurrentUserAccepted()) {
						// Reload m_currentTaskInfo from the server
						m_currentTaskInfo = tp.getTaskInfo(m_taskID);
						
						// Only an active task is unaccepted again
						if (m_currentTaskInfo.getStatus().equals("active")) {
							try {
								// We can try to unaccept the task so that someone else
								// can accept it next when it becomes available
								tp.unacceptTask(m_currentTaskInfo);
							} catch(Exception ex) {								
								// It is possible that the state of the task had been changed by the above updateTask,
								// e.g. the status might be changed to completed. Then unaccept will not be needed.
								LogUtils.log(ex);
							}
						}
					}					
				}				
			}

			// Losing view rights after the update makes a refresh impossible, so the provider
			// detaches from the task instead.
			if( tp.canUser(m_currentTaskInfo.getTaskID(), "viewdata") ) {
				// Refresh the content provider so we are ensured to have
				// the most current content
				refresh();
			} else {
				// The user can no longer view the data associated with this
				// task ID, so we disassociate this
				setTaskID(null);
			}
		} catch( Exception x ) {
			// The class is compared by name rather than by instanceof. A refresh after an access
			// failure would likely fail the same way, so it is skipped in that case.
			if( !"com.talrero.portal.mech.access.PortalAccessException".equals(LogUtils.getRootCause(x).getClass().getName()) ) {
				// If this is an access exception, may not be able to view the task,
				// so we don't want to refresh here
				refresh();
			}
			if( x instanceof ContentProviderException ) {
				throw (ContentProviderException)x;
			}
			throw new ContentProviderException(x);
		}
	}

	public void cancelChanges() throws ContentProviderException
	{
		// call the method refresh
		refresh();
	}

	/**
	 * Returns false only when acceptance is required, auto-accept is off and the current user has
	 * not accepted; otherwise returns true.
	 */
	public boolean isUpdateable() throws Exception
	{
		boolean canApply = false;
		boolean alreadyAccepted = isCurrentUserAccepted();

		if (m_needAcceptToUpdate) {
			if (!m_autoAccept && !alreadyAccepted) {
				return canApply;
			}
		}        
		return true;
	}

	public void reset() throws Exception
	{
		refresh();
	}

	/**
	 * Refreshes the underlying TaskInfo and TaskData from the server.
	 */
	public void refresh() throws ContentProviderException
	{
		// Two separate fetches per object keep the current and previous copies independent.
		if( m_taskID!=null ) {
			ITaskServiceProvider tp = getTaskServiceProvider();
			try {
				m_currentTaskInfo = tp.getTaskInfo(m_taskID);
				m_previousTaskInfo = tp.getTaskInfo(m_taskID);
				m_currentTaskData = tp.getTaskData(m_taskID);
				m_previousTaskData = tp.getTaskData(m_taskID);      
			} catch (Exception x) {
				throw new ContentProviderException(x);
			}
		} else {
			// this must be a transient new task, so we must change some state around
			m_currentTaskInfo = new TaskInfo();
			m_previousTaskInfo = null;

			m_currentTaskData = newTaskData();
			m_previousTaskData = null;
		}
		
		// reset the needrefresh boolean
		m_needRefresh = false;
	}

	public void queueNewTask() throws ContentProviderException
	{
		ITaskServiceProvider tp = getTaskServiceProvider();

		try {
			if (m_currentTaskData == null) {
				m_currentTaskData = newTaskData();
			}
			// The service assigns the ID. The refresh after it replaces the local info and data
			// with the stored versions.
			m_taskID=tp.queueNewTask(m_taskTypeID, getTaskInfo(), m_currentTaskData);
			refresh();
		} catch (ContentProviderException x) {
			throw x;
		} catch (Exception x) {
			throw new ContentProviderException(x);
		}
	}

	public boolean getNeedInfoRefresh()
	{
		// Before any info is loaded, the flag alone decides. The default true means the first
		// access loads the data.
		if (m_currentTaskInfo == null) {
			// we have not pulled any data, so we need to refresh to be sure
			return m_needRefresh;
		}
		if (m_taskID == null) {
			// a transient new task has nothing to refresh from the server
			return false;
		}

		try {
			// we want to make sure that the m_currentTaskInfo matches the
			// current taskID, otherwise we need to refresh the data
			return (!ObjectUtil.equal(m_currentTaskInfo.getTaskID(), m_taskID) && m_needRefresh);
		} catch (ContentProviderException x) {
			throw x;
		} catch (Exception x) {
			throw new ContentProviderException(x);
		}
	}
	
	public boolean getNeedRefresh()
	{
		// Same rule as getNeedInfoRefresh(), except that missing data also counts as not loaded.
		if (m_currentTaskInfo == null || m_currentTaskData == null) {
			// we have not pulled any data, so we need to refresh to be sure
			return m_needRefresh;
		}
		if (m_taskID == null) {
			// a transient new task has nothing to refresh from the server
			return false;
		}

		try {
			// we want to make sure that the m_currentTaskInfo matches the
			// current taskID, otherwise we need to refresh the data
			return (!ObjectUtil.equal(m_currentTaskInfo.getTaskID(), m_taskID) && m_needRefresh);
		} catch (ContentProviderException x) {
			throw x;
		} catch (Exception x) {
			throw new ContentProviderException(x);
		}
	}


	public boolean isReadOnly(Object propertyKey) throws ELException, PropertyNotFoundException {
		// taskData is reported read-only, and setValue() ignores writes.
		if (PROPERTY_KEY_TASKDATA.equals(propertyKey)) {
			return true;
		}
		return false;
	}

	public void setValue(Object propertyKey, Object value) throws ELException, PropertyNotFoundException {
		//No setters allowed
	}

	public Object[] getPropertyKeys() {
		return PROPERTY_KEYS;
	}

	public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
		if (PROPERTY_KEY_TASKDATA.equals(propertyKey)) {
			// Creating the data here gives EL a concrete type even before anything has been
			// loaded.
			if( m_currentTaskData==null ) {
				m_currentTaskData = newTaskData();
			}
			if( m_currentTaskData!=null ) {
				return m_currentTaskData.getClass();
			}
		}
		return null;
	}

	public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
		if (PROPERTY_KEY_TASKDATA.equals(propertyKey)) {
			// isAutoRefresh() is always true here, so only getNeedRefresh() decides whether to
			// reload. A failure is wrapped in an ELException for the EL caller.
			if (isAutoRefresh() && this.getNeedRefresh()) {
				try{
					refresh();
				} catch (ContentProviderException x) {
					throw new ELException(x);
				}
			}
			if( m_currentTaskData==null ) {
				m_currentTaskData = newTaskData();
			}
			return m_currentTaskData;
		}
		return null;
	}

	public boolean hasProperty(Object propertyKey) {
		if (PROPERTY_KEY_TASKDATA.equals(propertyKey)) {
			return true;
		}
		return false;
	}

	public boolean isAutoRefresh() {
		return true; //we always refresh this way when the bean is consumed directly
	}

	/**
	 * Auto-refresh is fixed on, so this setter and setNeedRefresh() deliberately ignore their
	 * argument.
	 */
	public void setAutoRefresh(boolean autorefresh) throws ContentProviderException {
		//no-op
	}
	public void setNeedRefresh(boolean needRefresh) {
		//no-op
	}

	public boolean supportsAutoRefresh() {		
		return true;
	}


	/**
	 * Gets the max allowed to accept.
	 * @return int
	 */
	public int getMaxAllowedToAccept() {
		return m_maxAllowedToAccept;
	}

	/**
	 * Sets the max allowed to accept.
	 * @param maxAllowedToAccept The m_maxAllowedToAccept to set
	 */
	public void setMaxAllowedToAccept(int maxAllowedToAccept) {
		this.m_maxAllowedToAccept = maxAllowedToAccept;
	}

	public boolean getNeedAcceptToUpdate() {
		return m_needAcceptToUpdate;
	}
	
	public void setNeedAcceptToUpdate(boolean needAcceptToUpdate) {
		this.m_needAcceptToUpdate = needAcceptToUpdate;
	}
	
	public void cancelTask() throws ContentProviderException
	{
		try {
			// Local edits are discarded before the status is set, so only the cancellation is
			// saved.
			cancelChanges();
			getTaskInfo().setStatus("cancelled");
			applyChanges();
		} catch (ContentProviderException x) {
			refresh();
			throw x;
		} catch (Exception x) {
			refresh();
			throw new ContentProviderException(x);
		}
	}

	public void deleteTask() throws ContentProviderException
	{
		// A transient task with no ID has nothing to delete on the server, so this is a no-op.
		if( m_taskID!=null ) {
			try {
				ITaskServiceProvider tp = getTaskServiceProvider();
				tp.deleteTask(m_taskID);
			} catch (ContentProviderException x) {
			refresh();
				throw x;
			} catch (Exception x) {
				refresh();
				throw new ContentProviderException(x);
			}
		}
	}

	/**
	 * Returns the user ID object for the current user.
	 * @throws ContentProviderException
	 */
	public String getCurrentUserID() throws ContentProviderException
	{
		try {
			return getTaskServiceProvider().getCurrentUserID();
		} catch (Exception x) {
			throw new ContentProviderException(x);
		}
	}

	/**
	 * Abstract method that provides the new data that is to be used in the task.
	 */
	protected abstract ITaskData newTaskData() throws ContentProviderException;

	/**
	 * Gets a value that indicates if the current user has already accepted the task.
	 * @return true if it is already accepted by the current user.
	 */
	public boolean isCurrentUserAccepted() throws Exception
	{
		ITaskServiceProvider tp = getTaskServiceProvider();
		String currentUser = tp.getCurrentUserID();

		String[] acceptedList = getTaskInfo().getAcceptedByList();
		boolean found = false;
		for (int i = 0; acceptedList!=null && i < acceptedList.length; i++) {
			// Matching ignores case. A null accepted-by list means no one has accepted, and this
			// returns false.
			if (currentUser.equalsIgnoreCase(acceptedList[i])) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Utility routine that reports an exception that no further actions can be done as a result of
	 * the current task already being accepted by another user.
	 */
	private void reportAlreadyAccepted() throws ContentProviderException
	{
		// Always throws; callers return after it only to satisfy control flow.
		reportMessage("POP.020.0100");
	}

	/**
	 * Utility routine that reports an exception that no further actions can be done as a result of
	 * the current task not being accepted by the current user.
	 */
	private void reportNeedToAccept() throws ContentProviderException
	{
		reportMessage("POP.020.0101");
	}
	
	/**
	* Utility method that localizes an error message and throws it
	* as a ContentProviderException.
	* @param messageKey Key for FacesContext to retrieve localized message for the given key in
	* @throws ContentProviderException
	*/
	private void reportMessage(String messageKey) throws ContentProviderException
	{
		FacesContext cxt = FacesContext.getCurrentInstance();
		String message = ContextUtils.localizeMessage(cxt, "com.talrero.caf.faces.data.task.resources.FacesTaskCommonResources", messageKey, null, true );
		throw new ContentProviderException(message);
	}

	/**
	 * Allows other classes to retrieve this task service provider.
	 */
	protected ITaskServiceProvider getTaskServiceProvider() {
		return TaskServiceProviderFactory.getTaskServiceProvider();
	}

}
