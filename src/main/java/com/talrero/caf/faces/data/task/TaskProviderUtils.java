package com.talrero.caf.faces.data.task;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.object.DateRange;
import com.talrero.caf.faces.data.task.impl.TaskContentProviderExtended;
import com.talrero.caf.faces.data.task.impl.TaskServiceProviderFactory;
import com.talrero.caf.rules.IRule;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.mech.rules.IPortalRulesMechanics;
import com.talrero.portal.mech.rules.IRuleMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.task.ITaskHelper;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.meta2.IThingIDService;
import com.talrero.portal.service.meta2.directory.IUser;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskDefinitionService;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;

/**
 * Utility class used by the various task component to perform common
 * tasks. In particular this class is used by the delegation
 * components basic component to facilitate the creation, update,
 * deletion of delegation rules. 
 */
public class TaskProviderUtils {

	/** TASK_TYPE_ID_VALUE. */
	final static String TASK_TYPE_ID_VALUE = "TASK_TYPE_ID_VALUE"; //$NON-NLS-1$

    /** DELEGATE_TO_VALUE. */
    final static String DELEGATE_TO_VALUE = "DELEGATE_TO_VALUE"; //$NON-NLS-1$

    /** DELEGATE_FROM_VALUE. */
    final static String DELEGATE_FROM_VALUE = "DELEGATE_FROM_VALUE"; //$NON-NLS-1$

    /** DELEGATE_START_DATE. */
    final static String DELEGATE_START_DATE = "DELEGATE_START_DATE"; //$NON-NLS-1$

    /** DELEGATE_END_DATE. */
    final static String DELEGATE_END_DATE = "DELEGATE_END_DATE"; //$NON-NLS-1$

    /** DELEGATE_RULE_URI. */
    final static String DELEGATE_RULE_URI = "ruleURI"; //$NON-NLS-1$

	static final String ROOT_RULE_FOLDER_ALIAS = " task.rules.storage";	 //$NON-NLS-1$

	/**
	 * The pattern puts literal markers between the fields: the year is followed by Y, the month by
	 * M, and the day by "dT", then comes HH:mm:ss. This is the form written into the fromTimestamp
	 * and toTimestamp attributes.
	 */
	static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy'Y'MM'M'dd'dT'HH:mm:ss");	 //$NON-NLS-1$

	/** DELEGATION_RULE_XTYPE. */
	static final String DELEGATION_RULE_XTYPE = "wm_xt_portalrules"; //$NON-NLS-1$

	/**
	 * Placeholders are filled in this order: delegation target as the rule result, start
	 * timestamp, end timestamp, delegation source, delegation target again, and task type.
	 * Reordering them means the argument array in createDelegationRuleXML has to be reordered to
	 * match.
	 */
	static final String DELEGATION_RULE_TEMPLATE = "<rule>"  //$NON-NLS-1$
			+"<condition>" //$NON-NLS-1$
			+"<boolean constant=\"true\"/>" //$NON-NLS-1$
			+"</condition>" //$NON-NLS-1$
			+"<result>" //$NON-NLS-1$
			+"<string constant=\"%s\"/>" //$NON-NLS-1$
			+"</result>" //$NON-NLS-1$
			+"<attributes>" //$NON-NLS-1$
			+"<attribute name=\"ruleType\">delegation</attribute>" //$NON-NLS-1$
			+"<attribute name=\"fromTimestamp\">%s</attribute>" //$NON-NLS-1$
			+"<attribute name=\"fireOnce\">true</attribute>" //$NON-NLS-1$
			+"<attribute name=\"toTimestamp\">%s</attribute>" //$NON-NLS-1$
			+"<attribute name=\"delegationSource\">%s</attribute>" //$NON-NLS-1$
			+"<attribute name=\"delegationTarget\">%s</attribute>" //$NON-NLS-1$
			+"<attribute name=\"taskDefinitionURI\">%s</attribute>" //$NON-NLS-1$
			+"</attributes>" //$NON-NLS-1$
			+"</rule>"; //$NON-NLS-1$

	public static final String ALL_USERS   = "ALLUSERS";   //$NON-NLS-1$
	
	///////////////////////////////////////////////////////////////////////////
	//
	// H E L P E R S
	//
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Return the local explanatory string for the given key.
	 * 
	 * @param key Name of the string properties to retrieve.
	 * @return The string found in the properties.
	 */
	public static String getTaskResource(String key){
		return getTaskResource(key, new String[0]);
	}

	/**
	 * Return the local explanatory string for the given key.
	 * 
	 * @param key Name of the string properties to retrieve.
	 * @param args Arguments used to format the result.
	 * @return The string found in the properties.
	 */
	public static String getTaskResource(String key, Object[] args){
		String value;
		// The resource bundle is resolved through the thread context class loader. This class's
		// own loader is swapped in so the bundle is found, and the original loader is restored in
		// finally even when localizing throws.
		ClassLoader tccl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(TaskProviderUtils.class.getClassLoader());
			value = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), "com.talrero.caf.faces.data.task.resources.FacesTaskCommonResources", key, args, false); //$NON-NLS-1$
			
		} finally {
			Thread.currentThread().setContextClassLoader(tccl);
		}
		return value;
	}
	
	/**
	 * Return an Task service provider instance.
	 * 
	 * @return Service provide to be used by the delegation component.
	 */
	public static ITaskServiceProvider getTaskService(){
		return TaskServiceProviderFactory.getTaskServiceProvider();
	}
	
	public static void removeAllDelegations(String taskID) {
		TaskContentProviderExtended tpx = getTaskContentProvider(taskID);
		// Tasks the current user may not delegate are skipped without any message.
		if (!tpx.getCanUserDelegateTask()) {
    		return;
		}
		try {
			// Delegating to empty lists clears every delegation of the task.
			ITaskServiceProvider tsp = TaskServiceProviderFactory.getTaskServiceProvider();
			// Passing empty arrays with replace set to true leaves the task with no delegations.
			tsp.delegateTask(taskID, new String[0], new String[0], true);
		} catch(Exception ex) {
			String msg = getTaskResource("task.delegate.remove.error", new String[]{taskID, ex.toString()}); //$NON-NLS-1$
			ContextUtils.error(msg);
		}
	}
	
	public static void removeUserFromDelegation(String taskID, String fromUserID) {
		try {	
    		TaskContentProviderExtended tpx = getTaskContentProvider(taskID);
    		if (!tpx.getCanUserDelegateTask()) {
        		return;
    		}
    		// A null user removes nothing. Use removeAllDelegations to clear everything.
    		if (fromUserID == null) {
    			return;
    		}
			// The delegation map is changed and then sent back whole with replace set to true. The
			// entries that remain are the task's complete new delegation set.
			Map<String, String> delegationMap = tpx.getTaskInfo().getDelegationMap();
			if (delegationMap.containsKey(fromUserID)) {
				delegationMap.remove(fromUserID);
			}
			String[] delegatedToArray = new String[0];
			String[] delegatedFromArray = new String[0];
			// The map keys become the first array and the values the second, in matching iteration
			// order, so pair i stays aligned.
			delegatedToArray = delegationMap.keySet().toArray(delegatedToArray);
			delegatedFromArray = delegationMap.values().toArray(delegatedFromArray);			
			ITaskServiceProvider tsp = 
				TaskServiceProviderFactory.getTaskServiceProvider();
			tsp.delegateTask(taskID, delegatedToArray, delegatedFromArray, true);
		} catch(Exception ex){
			String msg = getTaskResource("task.delegate.remove.error", new String[]{taskID}); //$NON-NLS-1$
			ContextUtils.error(msg, ex);
		}
	}
	
	
	/**
	 * Delegate Task(s)
	 * 
	 * @param taskIDs List of task IDs to delegate.
	 * @param fromUserID delegator User ID (outgoing).
	 * @param toUserID delegate User ID (incoming). 
	 */
	public static void delegateTasks(List<String> taskIDs, String fromUserID, String toUserID) {
		// Need service to perform delegate update. Might as well 
		// do it once up front.
		ITaskServiceProvider tsp = getTaskService();
		// Need a temporary task content provider to delegate for the moment.
		TaskContentProviderExtended tpx = getTaskContentProvider(null);		
		if (taskIDs !=  null) {
			Iterator<String> taskIter = taskIDs.iterator();
			while(taskIter != null && taskIter.hasNext()) {
				String taskID = taskIter.next();
				// Errors are caught per task, so one failing task does not stop the rest of the
				// list.
				try {
    				// One content provider is reused for every task and pointed at each task ID in
    				// turn before its permission is checked.
    				tpx.setTaskID(taskID);
    				if (tpx.getCanUserDelegateTask()) {
    		    		// A null target skips the task silently. No error is reported for it.
    		    		if (toUserID != null) {
			    			tsp.delegateTask( taskID, 
			    					new String[]{toUserID}, 
			    					new String[]{fromUserID}, false);
    		    		}
    				} else {
    					ContextUtils.error(getTaskResource("task.action.delegate.error", new String[]{taskID})); //$NON-NLS-1$
    				}
				}catch(Exception ex){
					ContextUtils.error(getTaskResource("task.delegate.error", new String[]{taskID}), ex);		 //$NON-NLS-1$
				}				
			}
		}
	}

	/**
	 * Remove All/Single Delegations for TaskID(s). Remove all if fromUserID is
	 * null otherwise remove for specific fromUserID only. 
	 * @param taskIDs List of task IDs to undelegate.
	 * @param fromUserID delegator User ID (outgoing).
	 */
	public static void undelegateTasks(List<String> taskIDs, String fromUserID) {
		if (taskIDs !=  null) {
			Iterator<String> taskIter = taskIDs.iterator();
			while(taskIter != null && taskIter.hasNext()) {
				String taskID = taskIter.next();
				try {
					// A null fromUserID means every delegation of the task is removed. Otherwise
					// only that delegator is removed.
					if (fromUserID == null) {
						removeAllDelegations(taskID);
					} else {
						removeUserFromDelegation(taskID, fromUserID);
					}
				}catch(Exception ex){
					ContextUtils.error(getTaskResource("task.delegate.remove.error", new String[]{taskID})	, ex);			 //$NON-NLS-1$
				}
			}
		}
	}
	
	
	protected static TaskContentProviderExtended getTaskContentProvider(String taskID) {
		TaskContentProviderExtended taskContentProvider = new TaskContentProviderExtended();
		// Avoid tasks autoaccepting and avoid acceptance for updates.
    	taskContentProvider.setAutoAccept(false);
    	taskContentProvider.setNeedAcceptToUpdate(false);
		// A null ID leaves the provider unbound, so callers set the task ID later.
		if (taskID != null) {
			taskContentProvider.setTaskID(taskID);
		}
		return taskContentProvider;
	}
	

	/**
	 * Returns null, after reporting the error, when the task service cannot supply the user.
	 */
	public static String getCurrentUserID() {
		String currentUserID = null;
		try {
			ITaskServiceProvider tsp = getTaskService();
			currentUserID = tsp.getCurrentUserID();
		} catch (Exception ex) {
			String s = getTaskResource("task.currentuser.error");
			ContextUtils.error(s, ex);
		}
		return currentUserID;
	}

	/**
	 * Return displayName property for a user.
	 * 
	 * @param userID User IId
	 * @return Display Name for user.
	 */
	public static String getUserDisplayName(String userID) {
		// Returns null when the principal is not found or the lookup fails. Failures are reported,
		// not thrown.
		String displayName = null;
		try {
			IMechanicsManager mechMgr = (IMechanicsManager)
					PortalSystem.getComponentProvider(IMechanicsManager.class);
			IDirSystemMechanics directoryMechanics = (IDirSystemMechanics) 
					mechMgr.getMechanics("directorysystem"); //$NON-NLS-1$
			IDirPrincipal dirPrincipal = 
				directoryMechanics.lookupPrincipalByID(userID, 0);
			if (dirPrincipal != null) {
    			IViewableMechanics viewMechanics = (IViewableMechanics) 
    					mechMgr.getMechanics(dirPrincipal.getDirectoryURI()); 
   	    		displayName = viewMechanics.getListProperty(dirPrincipal, "name"); //$NON-NLS-1$
			}
		} catch (PortalException ex) {
			String s = getTaskResource("user.display.name.error", new String[]{userID});
			ContextUtils.error(s, ex);
		}
		return displayName;
	}
	
	/**
	 * Given a prinicipalID i.e. a userId of a groups return it's DN.
	 * 
	 * @param principalID principalID
	 * @return UserDN. This name is needed for querying our rule storage.
	 */
	public static String getPrincipalDnFromID(String principalID) {
		// Returns null when the principal is unknown or the lookup fails.
		String principalDN = null;
		try {
			IMechanicsManager mechMgr = (IMechanicsManager)
					PortalSystem.getComponentProvider(IMechanicsManager.class);
			IDirSystemMechanics directoryMechanics = (IDirSystemMechanics) 
					mechMgr.getMechanics("directorysystem"); //$NON-NLS-1$
			IDirPrincipal dirPrincipal = directoryMechanics.lookupPrincipalByID(principalID, 0);
			if (dirPrincipal != null) {
				principalDN = dirPrincipal.getDN();
			}
		} catch (PortalException ex) {
			String s = getTaskResource("user.dn.from.id.error", new String[]{principalID});
			ContextUtils.error(s, ex);
		}
		return principalDN;
	}
	
	/**
	 * Format schedule date time into rule friendly string repr.
	 * 
	 * @param date Schedule date value.
	 * @return String repr.
	 */
	public static String formatScheduleDate(Date date) {
		// A null date gives null, which ends up as the text "null" in the rule XML.
		String dateString = null;
		if (date != null) {
			dateString = ((SimpleDateFormat) TaskProviderUtils.dateFormatter.clone()).format(date);
		}
		return dateString;		
	}


	/**
	 * Create the storage representation  of the delegation rule. This method 
	 * simply fills the table template with the delegation rule parameters. 
	 * 
	 * @param taskTypeID Type of task to be delegated.
	 * @param fromPrincipalID Prinicipal's userID to delegate from.
	 * @param toPrincipalID Prinicipal's userID to delegate to.
	 * @param dateRange Date range over which tasks should be delegated.
	 * @return XML formatted rule text/
	 */
	public static String createDelegationRuleXML(String taskTypeID, 
			String fromPrincipalID, 
			String toPrincipalID, 
			DateRange dateRange) {
		
		// Without a range, the rule covers the current year as computed by DateRange at call time.
		if (dateRange == null) {
			dateRange = new DateRange();
			dateRange.setRelativeRange("THIS_YEAR"); //$NON-NLS-1$
		}
		String delegateStartString = 
			TaskProviderUtils.formatScheduleDate(dateRange.calculateStart());
		String delegateEndString = 
			TaskProviderUtils.formatScheduleDate(dateRange.calculateEnd());
		
		// The order must follow the %s slots in DELEGATION_RULE_TEMPLATE. toPrincipalID appears
		// twice because the target is both the rule result and the delegationTarget attribute.
		// Each value is escaped so it cannot break the XML. A null value is printed as the text
		// "null" by String.format.
		Object[] args = 
			new Object[]{escapeXml(toPrincipalID), 
				escapeXml(delegateStartString), 
				escapeXml(delegateEndString), 
				escapeXml(fromPrincipalID), 
				escapeXml(toPrincipalID), 
				escapeXml(taskTypeID) };
		String delegationRuleXML = 
			String.format(TaskProviderUtils.DELEGATION_RULE_TEMPLATE, args);

		return delegationRuleXML;
	}

	/**
	 * Escapes the five XML special characters. For example, a&b becomes a&amp;b. Null is returned
	 * unchanged.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break; //$NON-NLS-1$
				case '<': sb.append("&lt;"); break; //$NON-NLS-1$
				case '>': sb.append("&gt;"); break; //$NON-NLS-1$
				case '"': sb.append("&quot;"); break; //$NON-NLS-1$
				case '\'': sb.append("&apos;"); break; //$NON-NLS-1$
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Create a delegation rule for a single task type.
	 *
	 * @param taskTypeID Type of tasks being delegated.
	 * @param fromPrincipalID Prinicipal's userID to delegate from.
	 * @param toPrincipalID Prinicipal's userID to delegate to.
	 * @param dateRange Date range over which tasks should be delegated.
	 */
	public static IThingID createTaskTypeDelegationRule(String taskTypeID, 
			String fromPrincipalID, 
			String toPrincipalID,
			DateRange dateRange) {
		// Returns null on any PortalException, after reporting it.
		IThingID ruleThingID = null;
		try {
			// An ID that does not resolve to a URI creates nothing, and the method returns null.
			IURI taskTypeURI = PortalSystem.getPortalSystem().acquireURI(taskTypeID);
			if (taskTypeURI != null) {
				ITaskSystem taskSystem = (ITaskSystem)
						PortalSystem.getComponentProvider(ITaskSystem.class);  	
				ITaskDefinitionService taskDefService = taskSystem.getTaskDefinitionService();
				ITaskDefinition taskDef = taskDefService.getTaskDefinition(taskTypeURI);
    			IURI delegationRulesFolderURI = taskDef.getDelegationRulesFolderURI();
    			IThingID delegationRulesFolderThingID = (IThingID) delegationRulesFolderURI;
    			IContainerMechanics containerMechanics = getContainerMechanics(delegationRulesFolderThingID);
    			String delegationRuleXML = createDelegationRuleXML(taskTypeID, fromPrincipalID, toPrincipalID, dateRange);
    			String principalDN = TaskProviderUtils.getPrincipalDnFromID(fromPrincipalID);
    			// The rule name starts with the delegator's DN. getDelegationRule finds a user's
    			// rules by this name prefix, so the naming must stay in step with it.
    			String ruleName = containerMechanics.makeUniqueName(delegationRulesFolderThingID, principalDN);
    			Map<String, Object> properties = new HashMap<String, Object>();
    			properties.put("xtype", TaskProviderUtils.DELEGATION_RULE_XTYPE); //$NON-NLS-1$
    			properties.put("name", ruleName); //$NON-NLS-1$
    			properties.put("ruleStorage", delegationRuleXML); //$NON-NLS-1$
    			IContextProvider contextProvider = (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
    			IContext context = contextProvider.acquireContext(true);
    			IBizPolicyManager bpm = (IBizPolicyManager)
    					PortalSystem.getComponentProvider(IBizPolicyManager.class);
    			IContainerPolicy cp = (IContainerPolicy) bpm.getBizPolicy(delegationRulesFolderThingID);
    			// Our delegation rule must be added to the folder by the user that has the tasks.
    			// Add a fudge factor since we might currently be doing this as an admin user.
    			// BUG: If this is for a Group Principal the delegation rule will be created by the user performing the operation.
    			if (context.getUserName().equals(fromPrincipalID)) {
    				boolean canUser = cp.canUser(context, taskTypeURI, "delegate", null); //$NON-NLS-1$
    				if (!canUser) {
    					throw new PortalException(BizPolicy.class, "POP.002.0114", new String[] {context.getUserName(), taskTypeID}); //$NON-NLS-1$ 
    				}
    				// The traits flag is switched off only on this self-delegation path. It is set
    				// back to true after the child rule is created.
    				context.getTraits().updateTraits(1, false);
    			}		
    			try {
    				ruleThingID = cp.createChild(context, delegationRulesFolderThingID, properties);
    			} finally {
    				context.getTraits().updateTraits(1, true);
    			}
			}
		} catch (PortalException ex) {
			String s = getTaskResource("rule.create.error", new String[]{taskTypeID});
			ContextUtils.error(s, ex);
		}
		return ruleThingID;
	}
	

	/**
	 * Create a delegation rule for every type of task.
	 *
	 * @param fromPrincipalID Prinicipal's userID to delegate from.
	 * @param toPrincipalID Prinicipal's userID to delegate to.
	 * @param dateRange Date range over which tasks should be delegated.
	 */
	public static List<IThingID> createAllTaskDelegationRule(String fromPrincipalID, 
			String toPrincipalID, 
			DateRange dateRange) {
		List<IThingID> ruleList = new ArrayList<IThingID>();
		try {
			ITaskSystem taskSystem = (ITaskSystem)
					PortalSystem.getComponentProvider(ITaskSystem.class);  	
			ITaskDefinitionService taskDefService = taskSystem.getTaskDefinitionService();
			IListView<ITaskDefinition> allTaskDefs = taskDefService.getAllTaskDefinitions();
			if (allTaskDefs != null) {
				Iterator<ITaskDefinition> taskDefIter = allTaskDefs.iterator();
				while(taskDefIter != null && taskDefIter.hasNext()) { 
					ITaskDefinition taskDefView = taskDefIter.next();
					String taskTypeID = taskDefView.getTaskTypeID();
					IThingID ruleThingID = createTaskTypeDelegationRule(taskTypeID, 
							fromPrincipalID, 
							toPrincipalID, 
							dateRange);
					// Entries may be null where creating the rule for a task type failed, so the
					// list size always equals the number of task definitions.
					ruleList.add(ruleThingID);
				}
			}
		} catch(PortalException ex){
			String s = getTaskResource("rule.create.all.error");
			ContextUtils.error(s, ex);
		}
		return ruleList;
	}
	
	/**
	 * Given a thingID, return the container mechanics object
	 * from the mechanics manager.
	 */
	protected static IContainerMechanics getContainerMechanics(IThingID folderID) throws PortalException {
		IMechanicsManager mgr = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
		IContainerMechanics containerMechanics = (IContainerMechanics) mgr.getMechanics(folderID);
		return containerMechanics;
	}

	protected static IBasicMechanics getBasicMechanics(IThingID thingID) throws PortalException {
		IMechanicsManager mgr = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
		IBasicMechanics mech = (IBasicMechanics) mgr.getMechanics(thingID);
		return mech;
	}

	protected static IRuleMechanics getRuleMechanics(IThingID ruleID) throws PortalException {
		IMechanicsManager mgr = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
		IRuleMechanics mech = (IRuleMechanics) mgr.getMechanics(ruleID);
		return mech;
	}

	/**
	 * A null userID returns rules from every task type's folder. If the user cannot be resolved,
	 * userDN stays null.
	 */
	public static List<IRule> getDelegationRulesForUser(String userID) {
		List<IRule> ruleList = new ArrayList<IRule>();
		try {
			String userDN = null;
			boolean bAllRules = false;
			// A null userID indicates we do not what to restrict based 
			// on a principals DN. I.e. we get all viable delegation rules. This is 
			// useful in the case of the rule management page, where you need to be
			// able to change rules for any task delegated by any principal. 
			if (userID == null) {
				bAllRules = true;
			} else {
				ITaskHelper th = 
					(ITaskHelper) MWSServiceHelper.lookupOSGIService(ITaskHelper.class);
				IThingID userThingID = th.lookupUser(userID);
				if (userThingID != null) {
					Object o = userThingID.getThing();
					if (o != null && o instanceof IUser) {
						IURI userURI = ((IUser) o).getDirectoryURI();
						userDN = DirectoryTools.getDN(userURI);
					}
				}
			}
			ITaskSystem taskSystem = (ITaskSystem)
			PortalSystem.getComponentProvider(ITaskSystem.class);  	
			ITaskDefinitionService taskDefService = taskSystem.getTaskDefinitionService();
			IListView<ITaskDefinition> allTaskDefs = taskDefService.getAllTaskDefinitions();
			if (allTaskDefs != null) {
				Iterator<ITaskDefinition> taskDefIter = allTaskDefs.iterator();
				while(taskDefIter != null && taskDefIter.hasNext()) { 
					ITaskDefinition taskDefView = taskDefIter.next();
					IURI delegationRulesFolderURI = taskDefView.getDelegationRulesFolderURI();
					// Task definitions without a delegation rule folder contribute no rules.
					if (delegationRulesFolderURI != null) {
						IThingID delegationRulesFolderURIThingID = (IThingID) delegationRulesFolderURI;
						IContainerMechanics containerMech = getContainerMechanics(delegationRulesFolderURIThingID);
						IThingIDList ruleThingIDList = null;
						if (bAllRules) {
							ruleThingIDList = containerMech.listChildren(delegationRulesFolderURIThingID);
						} else {
							ruleThingIDList = getDelegationRule(userDN, delegationRulesFolderURIThingID);
						}
						for (int ix = 0 ; ix < ruleThingIDList.size(); ix++) { 
							IThingID ruleThingID = ruleThingIDList.getThingID(ix);
							IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
							IPortalRulesMechanics ruleMech = (IPortalRulesMechanics) mm.getMechanics(TaskProviderUtils.DELEGATION_RULE_XTYPE);
							IRule rule = ruleMech.getRuleFromThingID(ruleMech.getRuleBuilder(false), ruleThingID);
							Map<String, Object> ruleAttrib = rule.getAttributes();
							// The rule's thing ID is stored under ruleURI so callers can later
							// pass it to deleteDelegationRules.
							ruleAttrib.put(TaskProviderUtils.DELEGATE_RULE_URI, ruleThingID.toString());
							ruleList.add(rule);
						}
					}
				}
			}
		} catch(Exception ex){
			String s = getTaskResource("rule.load.error");
			ContextUtils.error(s, ex);
		}
		return ruleList;		
	}
	
	public static List<IRule> getDelegationRulesForUserPerTaskType(String userID, String taskTypeID) {
		List<IRule> ruleList = new ArrayList<IRule>();
		try {
			String userDN = null;
			boolean bAllRules = false;
			// A null userID indicates we do not what to restrict based 
			// on a principals DN. I.e. we get all viable delegation rules. This is 
			// useful in the case of the rule management page, where you need to be
			// able to change rules for any task delegated by any principal. 
			if (userID == null) {
				bAllRules = true;
			} else {
				ITaskHelper th = 
					(ITaskHelper) MWSServiceHelper.lookupOSGIService(ITaskHelper.class);
				IThingID userThingID = th.lookupUser(userID);
				if (userThingID != null) {
					Object o = userThingID.getThing();
					if (o != null && o instanceof IUser) {
						IURI userURI = ((IUser) o).getDirectoryURI();
						userDN = DirectoryTools.getDN(userURI);
					}
				}
			}
			ITaskSystem taskSystem = (ITaskSystem)
			PortalSystem.getComponentProvider(ITaskSystem.class);  	
			ITaskDefinitionService taskDefService = taskSystem.getTaskDefinitionService();
			IListView<ITaskDefinition> allTaskDefs = taskDefService.getAllTaskDefinitions();
			if (allTaskDefs != null) {
				Iterator<ITaskDefinition> taskDefIter = allTaskDefs.iterator();
				while(taskDefIter != null && taskDefIter.hasNext()) { 
					ITaskDefinition taskDefView = taskDefIter.next();
					// Only the matching task type is read. A null taskTypeID yields an empty list.
					if (taskTypeID == null || !taskDefView.getTaskTypeID().equals(taskTypeID)) {
						continue;
					}
					IURI delegationRulesFolderURI = taskDefView.getDelegationRulesFolderURI();
					if (delegationRulesFolderURI != null) {
						IThingID delegationRulesFolderURIThingID = (IThingID) delegationRulesFolderURI;
						IContainerMechanics containerMech = getContainerMechanics(delegationRulesFolderURIThingID);
						IThingIDList ruleThingIDList = null;
						if (bAllRules) {
							ruleThingIDList = containerMech.listChildren(delegationRulesFolderURIThingID);
						} else {
							ruleThingIDList = getDelegationRule(userDN, delegationRulesFolderURIThingID);
						}
						for (int ix = 0 ; ix < ruleThingIDList.size(); ix++) { 
							IThingID ruleThingID = ruleThingIDList.getThingID(ix);
							IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
							IPortalRulesMechanics ruleMech = (IPortalRulesMechanics) mm.getMechanics(TaskProviderUtils.DELEGATION_RULE_XTYPE);
							IRule rule = ruleMech.getRuleFromThingID(ruleMech.getRuleBuilder(false), ruleThingID);
							Map<String, Object> ruleAttrib = rule.getAttributes();
							ruleAttrib.put(TaskProviderUtils.DELEGATE_RULE_URI, ruleThingID.toString());
							ruleList.add(rule);
						}
					}
				}
			}
		} catch(Exception ex){
			String s = getTaskResource("rule.load.error");
			ContextUtils.error(s, ex);
		}
		return ruleList;		
	}
	
	protected static IThingIDList getDelegationRule(String userDN,
			IThingID delegationRulesFolderURIThingID) throws PortalException {
		IThingIDService thingIDService = delegationRulesFolderURIThingID.getMetaContext().getThingIDService();
		IThingIDList ruleThingIDList = thingIDService.createThingIDList(0);
		IContainerMechanics containerMech = getContainerMechanics(delegationRulesFolderURIThingID);
		IThingIDList children = containerMech.listChildren(delegationRulesFolderURIThingID);
		// Rule names start with the DN of the delegating principal.
		for (int i=0; i<children.size(); i++) {
			IThingID childID = children.getThingID(i);
			String childName = childID.getThing().getName();
			if (childName != null) {
				// This is a prefix match on the rule name, which createTaskTypeDelegationRule
				// builds from the delegating principal's DN.
				if (childName.startsWith(userDN)) {
					ruleThingIDList.add(childID);
				}
			}
		}
		return ruleThingIDList;		
	}
	
	
	public static void deleteDelegationRules(List<String> ruleURIs) {
		if (ruleURIs !=  null) {
			Iterator<String> uriIter = ruleURIs.iterator();
			while(uriIter != null && uriIter.hasNext()) {
				String ruleUriString = uriIter.next();
				try {
					IURI ruleURI = PortalSystem.getPortalSystem().acquireURI(ruleUriString);
					// Strings that do not resolve to a thing ID are skipped silently.
					if (ruleURI != null && ruleURI instanceof IThingID) {
						IThingID ruleThingID = (IThingID) ruleURI;
						IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
						IContext context = cp.acquireContext(true);
						IBizPolicyManager bpm = (IBizPolicyManager)
								PortalSystem.getComponentProvider(IBizPolicyManager.class);  	
						IBasicPolicy bp = (IBasicPolicy) bpm.getBizPolicy(ruleThingID);
						bp.delete(context, ruleThingID);
					}
				}catch(Exception ex){
					String s = getTaskResource("rule.delete.error", new String[]{ruleUriString});
					ContextUtils.error(s, ex);
		   		}				
			}
		}
	}
	
}
