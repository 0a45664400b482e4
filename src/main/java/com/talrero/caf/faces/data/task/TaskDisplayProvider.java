package com.talrero.caf.faces.data.task;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.bean.BaseFacesSessionBean;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.dir.IPrincipalProvider;
import com.talrero.caf.faces.data.dir.PrincipalModelFactory;
import com.talrero.caf.faces.data.object.ListTableContentProvider;
import com.talrero.caf.faces.data.portal.PortalItemModel;
import com.talrero.caf.faces.data.task.impl.TaskServiceProviderFactory;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskDefinitionService;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is designed to show task properties to the user in user-friendly
 * format. 
 * 
 */
public class TaskDisplayProvider extends BaseFacesSessionBean {

	private static Logger logger = LoggerFactory.getLogger(TaskDisplayProvider.class);

	protected PortalItemModel m_taskDefinition = null;
	
	/**
	 * Array of select-items representing task status codes for selection.
	 */
	protected SelectItem[] taskStatusItems = null;
	
	/**
	 * Same as {@link #taskStatusItems} but with empty entry
	 */
	protected SelectItem[] taskStatusItemsWithBlank = null;
	
	/**
	 * Array of select-items representing task priority codes for selection.
	 */
	protected SelectItem[] taskPriorityItems = null;
	
	
	/**
	 * Map relationships between status-codes and human-readable status name.
	 */
	protected Map<String,String> statusMap = null;
	
	/**
	 * Map relationships between priority-codes and human-readable priority name.
	 */
	protected Map<String,String> priorityMap = null;
	
	/**
	 * Map relationships between status-codes and task icons
	 */
	protected static Map<String,String> s_statusIconMap = null;
	
	/**
	 * This is a key to a ITaskInfo object that is being stored in the request attributes.
	 */
	protected String taskInfoKey = null;

	public TaskDisplayProvider(){
		// The key is per instance so that several providers on one page keep separate task infos
		// in the shared request map; the suffix ranges over 0 to 999, so two instances can still
		// draw the same key.
		taskInfoKey = "tdp_m_taskInfo" + (int)(new SecureRandom().nextDouble() * 1000.0);
	}
	
	/**
	 * The path from the deployment root to the skin-specific images. 
	 */
	protected static final String SKIN_IMAGE_PREFIX = "/skin/images/";
	
	/**
	 * Only the task info is kept, stored in the request map, so it is gone on the next request
	 * even though this bean lives in the session.
	 */
	public void setTask(ITask aTask) {
		getFacesContext().getExternalContext().getRequestMap().put(taskInfoKey, aTask.getTaskInfo());
	}

	public void setTaskInfo(ITaskInfo aTaskInfo) {
		getFacesContext().getExternalContext().getRequestMap().put(taskInfoKey, aTaskInfo);
	}

	/**
	 * An empty or null ID leaves any task info already set for this request in place; a lookup
	 * failure is reported to the faces context rather than thrown.
	 */
	public void setTaskID(String taskID) {
		try {
			if (StringTools.notEmpty(taskID)) {
				ITaskServiceProvider tsp = TaskServiceProviderFactory
						.getTaskServiceProvider();
				getFacesContext().getExternalContext().getRequestMap().put(taskInfoKey, tsp.getTaskInfo(taskID));
			}
		} catch (Exception ex) {
			/*
			 * An error occurred getting task by ID
			 */
			String msg = TaskProviderUtils.getTaskResource("task.display.provider.taskid.error");
			ContextUtils.error(msg, ex);
		}
	}

	/**
	 * Stores null under the key rather than removing it, so getTaskInfo returns null afterwards.
	 */
	public void reset() {
		getFacesContext().getExternalContext().getRequestMap().put(taskInfoKey, null);
	}

	/**
	 * Always returns null, even after setTask, because only the task info is kept.
	 */
	public ITask getTask() {
		/*
		 * Note: Even if a task is set using setTask, we only care about the taskInfo
		 * underlying it - so we just return null here -- not a Task.
		 */
		return null;
	}

	public ITaskInfo getTaskInfo() {
		return (ITaskInfo)getFacesContext().getExternalContext().getRequestMap().get(taskInfoKey);
	}

	public String getTaskID() {
		String taskID = null;
		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				taskID = m_taskInfo.getTaskID();
			} catch (Exception ex) {
				/*
				 * An error occurred getting task ID - this should not happen
				 */
				String msg = TaskProviderUtils.getTaskResource("task.display.provider.taskid.error");
				ContextUtils.error(msg, ex);
			}
		}
		return taskID;
	}
	/**
	 * Returns the task ID parsed as an int.
	 * @return the numeric task ID
	 */
	public int getTaskIDNumber() {
		// Throws NumberFormatException when no task info is set (null ID) or the ID is not
		// numeric.
		return Integer.parseInt(getTaskID());
	}
	/**
	 * The custom task ID is the ID that is assigned externally to the task.
	 * @return the custom task ID, or null
	 */
	public String getCustomTaskID() {
		String customID = null;
		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				customID = m_taskInfo.getCustomTaskID();
			} catch (Exception ex) {
				/*
				 * An error occurred getting custom.task ID 
				 */
				String msg = TaskProviderUtils.getTaskResource("task.display.provider.customid.error");
				ContextUtils.error(msg, ex);
			}
		}
		return customID;
	}
	/**
	 * The process instance ID identifies the related process instance that 
	 * produced this task, if any.
	 * @return the process instance ID, or null
	 */
	public String getProcessInstanceID() {
		String processID = null;
		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				processID = m_taskInfo.getProcessInstanceID();
			} catch (Exception ex) {
				/*
				 * An error occurred getting process instance ID 
				 */
				String msg = TaskProviderUtils.getTaskResource("task.display.provider.processid.error");
				ContextUtils.error(msg, ex);
			}
		}
		return processID;
	}

	/**
	 * Returns the task description as its display name.
	 * @return the task name, or null
	 */
	public String getName() {
		String name = null;
		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				name = m_taskInfo.getDescription();
			} catch (Exception ex) {
				/*
				 * An error occurred getting name 
				 */
				String msg = TaskProviderUtils.getTaskResource(
						"task.display.provider.property.error", 
						new String[]{"name"});
				ContextUtils.error(msg, ex);
			}
		}
		return name;
	}

	public String getDescription() {
		String description = null;
		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				description = m_taskInfo.getDescription();
			} catch (Exception ex) {
				/*
				 * An error occurred getting description 
				 */
				String msg = TaskProviderUtils.getTaskResource(
						"task.display.provider.property.error", 
						new String[]{"description"});
				ContextUtils.error(msg, ex);
			}
		}
		return description;
	}

	public String getStatusDisplayName() {
		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				/*
				 * Get the status fom the task
				 */
				String statusCode = m_taskInfo.getStatus();

				/*
				 * Get the human-readable name from the status-map
				 */
				Map<String, String> map = getStatusMap();
				// The status map has no "new" entry, so "new" falls through to its own resource
				// below.
				if (map != null && map.containsKey(statusCode)) {
					return map.get(statusCode);
				}
				// A null status, an unmapped status or a failure all end in the unknown string.
				if("new".equals(statusCode))
				{
					return TaskProviderUtils.getTaskResource("task.status.new");
				}
			} catch (Exception ex) {
				/*
				 * An error occurred getting status - log the error but allow
				 * return of unknown string.
				 */
				LogUtils.log(ex);
			}
		}
		/*
		 * The status is not in the status map - return unknown.
		 */
		return getUnknownString();
	}
	
	
	public String getStatusIcon() {
		/*
		 * Return the icon image path for the task status, or null
		 */
		String iconPath = null;

		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				/*
				 * Get the status fom the task
				 */
				String statusCode = m_taskInfo.getStatus();

				/*
				 * Get the icon path from the status-icon-map
				 */
				Map<String, String> map = getStatusIconMap();
				if (map != null && map.containsKey(statusCode)) {
					iconPath = map.get(statusCode);
				}
			} catch (Exception ex) {
				/*
				 * An error occurred getting status
				 */
				String msg = TaskProviderUtils.getTaskResource(
						"task.icon.error", 
						new String[]{"status"});
				ContextUtils.error(msg, ex);
			}
		}
		return iconPath;
	}
	
	
	public String getRunningIcon() {
		/*
		 * Return the icon image path for the running state
		 */
		String iconPath = "/img/icon_stopped.gif";

		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				/*
				 * Get the status fom the task
				 */
				
				String statusCode = m_taskInfo.getStatus();
				if("suspended".equals(statusCode))
				iconPath="/img/icon_running.gif";
			} 
			catch (Exception ex) {
				/*
				 * An error occurred getting status
				 */
				String msg = TaskProviderUtils.getTaskResource(
						"task.icon.error", 
						new String[]{"running"});
				ContextUtils.error(msg, ex);
			}
		}
		return iconPath;
	}
	
	public String getPriorityDisplayName() {
		// An unmapped priority shows as unknown, but a failure reading it shows as error, so the
		// two cases stay distinct.
		String displayName = getUnknownString();

		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				/*
				 * Get the priority fom the task
				 */
				String priorityCode = m_taskInfo.getPriority();

				/*
				 * Get the human-readable name from the priority-map
				 */
				Map<String, String> map = getPriorityMap();
				if (map != null && map.containsKey(priorityCode)) {
					displayName = map.get(priorityCode);
				}
			} catch (Exception ex) {
				/*
				 * An error occurred getting priority - and should not be unknown
				 */
				LogUtils.log(ex);
				displayName = getErrorString();
			}
		}
		return displayName;
	}
	
	public String getTaskTypeDisplayName() {
		String displayName = getUnknownString();

		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				/*
				 * Get the task type fom the task
				 */
				String taskTypeID = m_taskInfo.getTaskTypeID();
				// Only a URI that resolves to a thing gives a name; otherwise the unknown string
				// is kept.
				IURI taskTypeURI = PortalSystem.getPortalSystem().acquireURI(taskTypeID);
				if(taskTypeURI instanceof IThingID)
				{
					IThingID taskTypeThingID=(IThingID)taskTypeURI;
					// Prefers the thing's description and falls back to its name when the
					// description is empty.
					displayName=taskTypeThingID.getThing().getDescription();
					if (StringTools.isEmpty(displayName)){
						displayName = taskTypeThingID.getThing().getName();
					}
				}
			} catch (Exception ex) {
				LogUtils.log(ex);
				displayName = getErrorString();
			}
		}
		return displayName;
	}
	
	/**
	 * True when the process instance list item can be resolved to a name; any failure counts as
	 * not available.
	 */
	public boolean isCanOpenProcessInstance()  { 
		PortalItemModel pim = new PortalItemModel();
		pim.setItemID("webm.apps.mon.biz.process.instance.list");
		try {
			return pim.getName() != null;
		} catch (Exception e) {
			return false;
		}
	}
	
	
	/**
	 * Returns the localized true or false text, not a boolean; a failure reads as false.
	 */
	public String isAcceptedByCurrentUser() {
		/*
		 * Start by returning false
		 */
		boolean bAccepted = false;

		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				/*
				 * Get the accepted state fom the task
				 */
				bAccepted = m_taskInfo.isCurrentUserAccepted();
			} catch (Exception ex) {
				/*
				 * An error occurred getting accepted state
				 */
				String msg = TaskProviderUtils.getTaskResource(
						"task.display.provider.property.error", 
						new String[]{"acceptedByCurrentUser"});
				ContextUtils.error(msg, ex);
			}
		}
		return getBoolDisplay(bAccepted);
	}

	public String getDelegatedDisplayName(){
		if(isDelegated()){
			return TaskProviderUtils.getTaskResource("task.delegated.true");
		}
		else{
			return TaskProviderUtils.getTaskResource("task.delegated.false");
		}
	}
	public boolean isDelegated() {
		/*
		 * Start by returning false
		 */
		boolean bDelegated = false;

		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				/*
				 * Get the delegated-to list fom the task
				 */
				String[] delegatedTo = m_taskInfo.getDelegatedToList();
				// A null or empty delegated-to list both count as not delegated.
				if(delegatedTo != null && delegatedTo.length > 0){
					bDelegated = true;
				}
			} catch (Exception ex) {
				/*
				 * An error occurred getting delegated to
				 */
				String msg = TaskProviderUtils.getTaskResource(
						"task.display.provider.property.error", 
						new String[]{"isDelegated"});
				ContextUtils.error(msg, ex);
			}
		}
		return bDelegated;
	}

	

	/**
	 * A missing task definition or an unset flag both read as false; a failure while reading the
	 * value is thrown.
	 */
	public boolean isCommentingEnabled() throws Exception
	{
		PortalItemModel taskDefinition=getTaskDefinition();
		if (taskDefinition != null)
		{
			Boolean b = (Boolean) taskDefinition.getValue("commenting_enabled");
			if (b != null)
			{
				return b;
			}
		}
		return false;
	}
	
	public boolean isCollaborationEnabled() throws Exception
	{
		PortalItemModel taskDefinition=getTaskDefinition();
		if (taskDefinition != null)
		{
			Boolean b = (Boolean) taskDefinition.getValue("collaboration_enabled");
			if (b != null)
			{
				return b;
			}
		}
		return false;
	}
	
	
	/**
	 * Built anew from the current request's task info on each call, so it always follows the type
	 * of the task that is set. It is built only when a task info is present, so a call with no task
	 * leaves it null.
	 */
	private PortalItemModel getTaskDefinition() throws Exception
	{
		m_taskDefinition = null;
		ITaskInfo taskInfo = getTaskInfo();
		if (taskInfo != null)
		{
			m_taskDefinition = new PortalItemModel();
			m_taskDefinition.setItemID(taskInfo.getTaskTypeID());
		}
		return m_taskDefinition;
	}
	
	
	
	
	public boolean isDelegatedToCurrentUser() {
		/*
		 * Start by returning false
		 */
		boolean bDelegated = false;

		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				/*
				 * Check the delegated-to list of the task
				 */
				bDelegated = isCurrentUserInUserIDArray(m_taskInfo.getDelegatedToList());
			} catch (Exception ex) {
				/*
				 * An error occurred getting delegated to
				 */
				String msg = TaskProviderUtils.getTaskResource(
						"task.display.provider.property.error", 
						new String[]{"delegatedTo"});
				ContextUtils.error(msg, ex);
			}
		}
		return bDelegated;
	}
	
	public boolean isDelegatedFromCurrentUser() {
		/*
		 * Start by returning false
		 */
		boolean bDelegated = false;

		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				/*
				 * Check the delegated-from list of the task
				 */
				bDelegated = isCurrentUserInUserIDArray(m_taskInfo.getDelegatedFromList());
			} catch (Exception ex) {
				/*
				 * An error occurred getting delegated from
				 */
				String msg = TaskProviderUtils.getTaskResource(
						"task.display.provider.property.error", 
						new String[]{"delegatedFrom"});
				ContextUtils.error(msg, ex);
			}
		}
		return bDelegated;
	}
	
	/**
	 * Compares IDs with StringTools.equals and the flag true, and stops at the first match; a null
	 * or empty array gives false.
	 */
	protected boolean isCurrentUserInUserIDArray(String[] userIdArray){
		boolean bInArray = false;
		String currentUserID = TaskProviderUtils.getCurrentUserID();
		if(userIdArray != null && userIdArray.length > 0){
			for (int ix=0; ((ix < userIdArray.length) && (!bInArray)); ix++){
				if(StringTools.equals(currentUserID,userIdArray[ix],true)){
					bInArray = true;
				}
			}

		}
		return bInArray;
	}

	public Date getCreatedDate() {
		Date createDate = null;

		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				/*
				 * Return the date as a date for the call
				 */
				createDate = m_taskInfo.getCreatedDate();
			} catch (Exception ex) {
				/*
				 * An error occurred getting create date
				 */
				String msg = TaskProviderUtils.getTaskResource(
						"task.display.provider.property.error", 
						new String[]{"createdDate"});
				ContextUtils.error(msg, ex);
			}
		}
		return createDate;
	}
	
	public String getCreatedByDisplayName() {
		String displayName = getUnknownString();

		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				// When the principal cannot be resolved, the raw ID is shown instead of a name.
				displayName = this.getPrincipalName(m_taskInfo.getCreatedBy());
			} catch (Exception ex) {
				/*
				 * An error occurred getting created by
				 */
				String msg = TaskProviderUtils.getTaskResource(
						"task.display.provider.property.error", 
						new String[]{"createdBy"});
				ContextUtils.error(msg, ex);
			}
		}
		return displayName;
	}
	
	public Date getLastModifiedDate() {
		Date createDate = null;

		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				/*
				 * Return the date as a date for the call
				 */
				createDate = m_taskInfo.getLastModifiedDate();
			} catch (Exception ex) {
				/*
				 * An error occurred getting last modified date
				 */
				String msg = TaskProviderUtils.getTaskResource(
						"task.display.provider.property.error", 
						new String[]{"lastModifiedDate"});
				ContextUtils.error(msg, ex);
			}
		}
		return createDate;
	}
	
	public Date getLastAcceptedDate() {
		Date acceptedDate = null;

		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				/*
				 * Return the date as a date for the call
				 */
				acceptedDate = m_taskInfo.getLastAcceptedDate();
			} catch (Exception ex) {
				/*
				 * An error occurred getting last accepted date
				 */
				String msg = TaskProviderUtils.getTaskResource(
						"task.display.provider.property.error", 
						new String[]{"lastAcceptedDate"});
				ContextUtils.error(msg, ex);
			}
		}
		return acceptedDate;
	}
	
	public String getLastModifiedDisplayName() {
		String displayName = getUnknownString();

		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				displayName = this.getPrincipalName(m_taskInfo.getLastModifiedBy());
			} catch (Exception ex) {
				/*
				 * An error occurred getting last modified by
				 */
				String msg = TaskProviderUtils.getTaskResource(
						"task.display.provider.property.error", 
						new String[]{"lastModifiedBy"});
				ContextUtils.error(msg, ex);
			}
		}
		return displayName;
	}
	
	public String getLastAcceptedDisplayName() {
		String displayName = getUnknownString();

		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				displayName = this.getPrincipalName(m_taskInfo.getLastAcceptedBy());
			} catch (Exception ex) {
				/*
				 * An error occurred getting last accepted by
				 */
				String msg = TaskProviderUtils.getTaskResource(
						"task.display.provider.property.error", 
						new String[]{"lastAcceptedBy"});
				ContextUtils.error(msg, ex);
			}
		}
		return displayName;
	}
	
	public Date getExirationDate() {
		Date createDate = null;

		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				/*
				 * Return the date as a date for the call
				 */
				createDate = m_taskInfo.getExpireDate();
			} catch (Exception ex) {
				/*
				 * An error occurred getting expiration date
				 */
				String msg = TaskProviderUtils.getTaskResource(
						"task.display.provider.property.error", 
						new String[]{"expirationDate"});
				ContextUtils.error(msg, ex);
			}
		}
		return createDate;
	}
	
	public ListTableContentProvider getAcceptedPrincipalsListProvider() {
		ListTableContentProvider listProvider = null;

		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				/*
				 * Return the accepted list  as list-table-content-provider
				 */
				String[] acceptedArray = m_taskInfo.getAcceptedByList();
				listProvider = this.convertListToDisplayListProvider(acceptedArray);
				
			} catch (Exception ex) {
				/*
				 * An error occurred getting accepted-by list
				 */
				String msg = TaskProviderUtils.getTaskResource(
						"task.display.provider.property.error", 
						new String[]{"assignedPrincipalsListProvider"});
				ContextUtils.error(msg, ex);
			}
		}
		return listProvider;
	}
	
	public ListTableContentProvider getAssignedPrincipalsListProvider() {
		ListTableContentProvider listProvider = null;

		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				/*
				 * Return the assigned list as list-table-content-provider
				 */
				String[] assignedArray = m_taskInfo.getAssignedToList();
				listProvider = this.convertListToDisplayListProvider(assignedArray);
				
			} catch (Exception ex) {
				/*
				 * An error occurred getting assigned-to list
				 */
				String msg = TaskProviderUtils.getTaskResource(
						"task.display.provider.property.error", 
						new String[]{"assignedPrincipalsListProvider"});
				ContextUtils.error(msg, ex);
			}
		}
		return listProvider;
	}
	
	/**
	 * Falls back to the ID itself for an empty ID, an unknown principal or a lookup error, so the
	 * result is null only when the ID is null.
	 */
	protected String getPrincipalName(final String principalID) {
		String principalName = principalID;
		try {
			if (StringTools.notEmpty(principalID)) {
				IPrincipalProvider model = PrincipalModelFactory.createPrincipalModel(principalID);
				if (model != null) {
					principalName = model.getDisplayName();
				}
			}
		} catch (PortalException ex) {
			/*
			 * An error occurred looking up the principal
			 */
			String msg = TaskProviderUtils.getTaskResource(
					"task.display.provider.principal.error",
					new String[]{principalID});
			ContextUtils.error(msg, ex);
		}
		return principalName;
	}
	
	protected String getBoolDisplay(boolean boolValue){
		if(boolValue){
			return TaskProviderUtils.getTaskResource("display.bool.true");
		}
		else{
			return TaskProviderUtils.getTaskResource("display.bool.false");
		}
	}
	
	protected String getUnknownString() {
		return TaskProviderUtils.getTaskResource("display.unknown");
	}

	protected String getErrorString() {
		return TaskProviderUtils.getTaskResource("display.error");
	}
	
	protected void release() {
	}
	
	
	/**
	 * Shared by all instances and filled lazily without synchronization, so two threads may each
	 * build it; both fill it with the same entries.
	 */
	protected Map<String,String> getStatusIconMap(){
		if (s_statusIconMap == null){
			s_statusIconMap = new HashMap<String,String>();
			s_statusIconMap.put("new",SKIN_IMAGE_PREFIX + "Icon_New.gif");
			s_statusIconMap.put("active",SKIN_IMAGE_PREFIX + "Status_Green.png");
			s_statusIconMap.put("suspended",SKIN_IMAGE_PREFIX + "Icon_Disabled.gif");
			s_statusIconMap.put("cancelled",SKIN_IMAGE_PREFIX + "Status_Red.png");
			s_statusIconMap.put("completed",SKIN_IMAGE_PREFIX + "Status_GreenCheck.png");
			s_statusIconMap.put("error",SKIN_IMAGE_PREFIX + "Icon_Error.gif");
			s_statusIconMap.put("expired",SKIN_IMAGE_PREFIX + "Status_Yellow.png");
			s_statusIconMap.put("scheduled",SKIN_IMAGE_PREFIX + "Status_Scheduled.png");
		}
		return s_statusIconMap;
	}
	
	/**
	 * Get status map which shows relationships between status codes and human-readable
	 * status names.
	 * @return Map
	 */
	public synchronized Map<String,String> getStatusMap() {
		// Insertion order here fixes the order of the status select items; "new" is left out, so
		// it cannot be chosen in the list.
		if (statusMap == null) {
			statusMap = new LinkedHashMap<String,String>();
			statusMap.put("active",TaskProviderUtils.getTaskResource("task.status.active"));
			statusMap.put("cancelled",TaskProviderUtils.getTaskResource("task.status.cancelled"));
			statusMap.put("completed",TaskProviderUtils.getTaskResource("task.status.completed"));
			statusMap.put("error",TaskProviderUtils.getTaskResource("task.status.error"));
			statusMap.put("expired",TaskProviderUtils.getTaskResource("task.status.expired"));
			statusMap.put("suspended",TaskProviderUtils.getTaskResource("task.status.suspended"));
			statusMap.put("scheduled",TaskProviderUtils.getTaskResource("task.status.scheduled"));
		}
		return statusMap;
	}

	public synchronized Map<String,String> getPriorityMap() {
		if (priorityMap == null) {
			priorityMap = new LinkedHashMap<String,String>();
			// The empty key keeps a blank first entry in the priority select items.
			priorityMap.put("",""); //blank option
			priorityMap.put("low",TaskProviderUtils.getTaskResource("task.priority.low"));
			priorityMap.put("medium",TaskProviderUtils.getTaskResource("task.priority.medium"));
			priorityMap.put("high",TaskProviderUtils.getTaskResource("task.priority.high"));
			priorityMap.put("critical",TaskProviderUtils.getTaskResource("task.priority.critical"));
			priorityMap.put("none",TaskProviderUtils.getTaskResource("task.priority.none"));
		}
		return priorityMap;
	}
	
	protected List<SelectItem> mandatoryTaskStatusMap = null;
	/**
	 * Values are the integers 0 and 1 with fixed English labels rather than resource text.
	 */
	public synchronized List<SelectItem> getMandatoryTaskStatusMap() {
		if (mandatoryTaskStatusMap == null) {
			mandatoryTaskStatusMap = new LinkedList<SelectItem>();
			mandatoryTaskStatusMap.add(new SelectItem(0,"No"));
			mandatoryTaskStatusMap.add(new SelectItem(1,"Yes"));
		}
		return mandatoryTaskStatusMap;
	}
	
	/**
	 * Rebuilt from the task system on every call. A TreeMap keeps names sorted, and the blank
	 * entry sorts first.
	 */
	public static Map<String,String> getTaskTypeMap(){
		Map<String,String> taskTypeMap = new TreeMap<String,String>();
		taskTypeMap.put("", ""); //blank option
		try {
			ITaskSystem taskSystem = (ITaskSystem)PortalSystem.getComponentProvider(ITaskSystem.class);
			ITaskDefinitionService taskDefService = taskSystem.getTaskDefinitionService();
            IListView<ITaskDefinition> allTaskDefs = taskDefService.getAllTaskDefinitions();
            //names shared by task types with different IDs; these get the task type ID appended to keep them apart.
            Set<String> updateTaskNames = new HashSet<String>(11);
            if (allTaskDefs != null){
            	Iterator<ITaskDefinition> taskDefIter = allTaskDefs.iterator();
            	while ((taskDefIter != null) && taskDefIter.hasNext()) {
                    ITaskDefinition taskDefView = taskDefIter.next();
                    String name = taskDefView.getDescription();
					if (StringTools.isEmpty(name)){
                        name = taskDefView.getName();
					}
					String value = taskDefView.getTaskTypeID();
                    // Definitions with no description and no name are skipped with a warning.
                    if(null != name){
                    	String newName=name;
                 		// A second definition with a name already present under another type ID is
                 		// stored as "name (typeID)"; the first holder keeps the plain name until
                 		// the loop below renames it too. Example: two types named "Review" with
                 		// IDs a and b end as "Review (a)" and "Review (b)".
                 		if (taskTypeMap.containsKey(name) && (!value.equals(taskTypeMap.get(name)))){
                			updateTaskNames.add(name);
                			if (logger.isDebugEnabled()){
                				logger.debug("taskTypeMap constains same key [" + name + "] with value [" + taskTypeMap.get(name) + "]");
                			}
                			newName=name+" ("+value+")";
                			if (logger.isDebugEnabled()){
                				logger.debug("use new name [" + name + "] instead for value [" + value + "]");
                			}
                		}
                    	taskTypeMap.put(newName, value);
                    }
                    else
                    	logger.warn("name = " + name + " and value = " + value + " for task[" + taskDefView.getURI().toString() + "]");
                }
            	// Runs after all definitions are seen, so the first holder of each shared name is
            	// also suffixed and no plain name stays ambiguous.
            	for (String name : updateTaskNames){
            		String value = taskTypeMap.get(name);
            		taskTypeMap.remove(name);
            		taskTypeMap.put(name + " (" + value + ")", value);
            	}
            }
		} catch (PortalException ex) {
			/*
			 * An error occurred getting the list of task names
			 */
			String msg = TaskProviderUtils.getTaskResource("task.list.error");
			ContextUtils.error(msg, ex);
		}
		return taskTypeMap;
	}
	
	/**
	 * With switchValues the map value becomes the item value and the key its label; the
	 * description always shows "key ( value )". Non-string keys and values are turned into
	 * strings, and a null map throws.
	 */
	protected static SelectItem[] mapToSelectItems(Map<?, ?> sourceMap, boolean switchValues){
		SelectItem[] items = new SelectItem[sourceMap.size()];
		int ix = 0;
		Iterator<?> mapIter = sourceMap.keySet().iterator();
		while ((mapIter != null) && (mapIter.hasNext())){
			Object key = mapIter.next();
			Object val = sourceMap.get(key);
			
			if ((key != null) && !(key instanceof String)){
				key = key.toString();
			}
			if ((val != null) && !(val instanceof String)){
				val = val.toString();
			}
			String description = key + " ( " + val + " )";
			if (switchValues){
				items[ix] = new SelectItem((String)val, (String)key);
			}else {
				items[ix] = new SelectItem((String)key, (String)val);
			}
			items[ix].setDescription(description);
			ix++;
		}
		return items;
		
	}
	
	protected ListTableContentProvider convertListToDisplayListProvider(String[] principalIDs){
		ListTableContentProvider listProvider = null;
		// A null or empty array gives a null provider, not an empty one.
		if(principalIDs != null && principalIDs.length > 0){
			// implement this with an ArrayList
			List<String> displayNames = new ArrayList<String>(principalIDs.length);
			for (int ix=0; ix<principalIDs.length; ix++){
				String principalName = this.getPrincipalName(principalIDs[ix]);
				displayNames.add(principalName);
			}
			listProvider = new ListTableContentProvider(displayNames);
		}
		return listProvider;
	}
	
	/**
	 * @return Array of select-items representing task status codes for selection.
	 */
	public SelectItem[] getTaskStatusItems() {
		if (taskStatusItems == null) {
			taskStatusItems = mapToSelectItems(getStatusMap(), false);
		}
		return taskStatusItems;
	}
	
	/**
	 * @return Array of select-items representing task status codes for selection - with an empty entry at the front.
	 */
	public SelectItem[] getTaskStatusItemsWithBlank() {
		if (taskStatusItemsWithBlank == null){
			// A new map with the blank entry put first, so the shared status map keeps no blank
			// entry.
			Map<String,String> statusMap = new LinkedHashMap<String,String>();
			statusMap.put("", ""); //some empty, default option 
			statusMap.putAll(getStatusMap());
			taskStatusItemsWithBlank = mapToSelectItems(statusMap, false);
		}
		return taskStatusItemsWithBlank;
	}
	
	/**
	 * @return Array of select-items representing task priority codes for selection.
	 */
	public SelectItem[] getTaskPriorityItems() {
		if (taskPriorityItems == null) {
			taskPriorityItems = mapToSelectItems(getPriorityMap(), false);
		}
		return taskPriorityItems;
	}
	
	protected List<SelectItem> taskMandatoryStatus = null;
	public List<SelectItem> getTaskMandatoryStatus() {
		if (taskMandatoryStatus == null) {
			taskMandatoryStatus = getMandatoryTaskStatusMap();
		}
		return taskMandatoryStatus;
	}
	/**
	 * @return Array of select-items representing the task types, valued by task type ID.
	 */
	public SelectItem[] getTaskTypeItems() {
		// Not cached, so each call queries all task definitions again.
		return mapToSelectItems(getTaskTypeMap(), true);
	}
	
	public boolean isActiveStatus(){
		boolean isActive = false;
		ITaskInfo m_taskInfo = getTaskInfo();
		try{
			if (m_taskInfo != null) {
				String statusCode = m_taskInfo.getStatus();
				// A null status throws here and is reported, leaving the result false; "new"
				// counts as active although the status map lacks it.
				if(statusCode.equals("active") || statusCode.equals("new") || statusCode.equals("error") ||
				   statusCode.equals("suspended") || statusCode.equals("scheduled")){
					isActive = true;
				}

			}
		}
		catch(Exception ex){
			/*
			 * An error occurred getting status
			 */
			String msg = TaskProviderUtils.getTaskResource("task.status.get.error");
			ContextUtils.error(msg, ex);
		}
		return isActive;
	}
	
	public String getErrorCode() {
		String errorCode = null;

		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				errorCode = m_taskInfo.getErrorCode();
			} catch (Exception ex) {
				/*
				 * An error occurred getting error Code
				 */
				String msg = TaskProviderUtils.getTaskResource(
						"task.display.provider.property.error", 
						new String[]{"errorCode"});
				ContextUtils.error(msg, ex);
			}
		}
		return errorCode;
	}
	
	public String getErrorMsg() {
		String errorMsg = null;

		ITaskInfo m_taskInfo = getTaskInfo();
		if (m_taskInfo != null) {
			try {
				errorMsg = m_taskInfo.getErrorMessage();
			} catch (Exception ex) {
				/*
				 * An error occurred getting error Message
				 */
				String msg = TaskProviderUtils.getTaskResource(
						"task.display.provider.property.error", 
						new String[]{"errorMsg"});
				ContextUtils.error(msg, ex);
			}
		}
		return errorMsg;
	}
	
	public Map<String,String> getDelegationDisplayMap(){
		Map<String,String> translatedMap = new HashMap<String,String>();
		ITaskInfo m_taskInfo = getTaskInfo();
		try{
			if (m_taskInfo != null) {
				Map<String,String> map = m_taskInfo.getDelegationMap();
				if (map != null){
					Iterator<String> mapIter = map.keySet().iterator();
					while ((mapIter != null) && mapIter.hasNext()){
						String sourceUserID = mapIter.next();
						String targetUserID = map.get(sourceUserID);
						String sourceUserName = getPrincipalDisplayName(sourceUserID);
						String targetUserName = getPrincipalDisplayName(targetUserID);
						// Keys are display names, so two source users with the same display name
						// collapse into one entry.
						translatedMap.put(sourceUserName,targetUserName);
					}
				}

			}
		}
		catch(Exception ex){
			/*
			 * An error occurred getting the delegation map
			 */
			String msg = TaskProviderUtils.getTaskResource("task.delegated.get.error");
			ContextUtils.error(msg, ex);
		}
		return translatedMap;
	}
	
	public ListTableContentProvider getDelegationListProvider(){
		return createListProvider(this.getDelegationDisplayMap());
	}
	
	/**
	 * Each map entry becomes a two-element row of key and value; a null map gives an empty
	 * provider.
	 */
	public static ListTableContentProvider createListProvider(Map<String,String> aMap){
		try{
			List<String[]> list = new ArrayList<String[]>();
			if (aMap != null){
				Iterator<String> mapIter = aMap.keySet().iterator();
				while ((mapIter != null) && mapIter.hasNext()){
					String key = mapIter.next();
					String val = aMap.get(key);
					list.add(new String[]{key,val});
				}
    		}
			return new ListTableContentProvider(list);
		}
		catch(Exception ex){
			/*
			 * An error occurred creating the list provider
			 */
			String msg = TaskProviderUtils.getTaskResource("create.list.provider.map.error");
			ContextUtils.error(msg, ex);
		}
		return null;
	}
	
	/**
	 * Each string becomes a one-element row; a null array gives an empty provider.
	 */
	public static ListTableContentProvider createListProvider(String[] aString){
		try{
			List<String[]> aList = new ArrayList<String[]>();
			if (aString != null){
				for(int i = 0; i<aString.length; i++){
					aList.add(new String[]{aString[i]});
				}
    		}
			return new ListTableContentProvider(aList);
		}
		catch(Exception ex){
			/*
			 * An error occurred creating the list provider
			 */
			String msg = TaskProviderUtils.getTaskResource("create.list.provider.array.error");
			ContextUtils.error(msg, ex);
		}
		return null;
	}
	
	/**
	 * Lookup errors are ignored and the raw ID is returned.
	 */
	public static String getPrincipalDisplayName(String principalID){
		String display = principalID;
		try{
			IPrincipalProvider model = PrincipalModelFactory.createPrincipalModel(principalID);
			if (model != null) {
				display = model.getDisplayName();
			}
		}
		catch(PortalException e){
			
		}
		return display;
	}
	

	public static List<String> translateIdListToDisplay(List<String> principalIdList){
		List<String> translatedList = new ArrayList<String>();
		if (principalIdList != null){
			Iterator<String> i = principalIdList.iterator();
			while ((i != null) && (i.hasNext()))
			{
				String principalID = i.next(); 
				translatedList.add(TaskDisplayProvider.getPrincipalDisplayName(principalID));
			}
		}
		return translatedList;
	}

}
