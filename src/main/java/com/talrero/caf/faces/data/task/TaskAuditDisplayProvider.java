/*
 * Wraps one task audit entry, set through setTaskAudit, and turns it into display values: a
 * localized operation name, the source's display name and directory URI, a list of change messages
 * and delegation details. Most getters return null, 0 or an empty list while no entry is set.
 * Audits from the four rule-fired operations and audits flagged as voting finished are not treated
 * as principal sources. They get resource-based names and no directory URI.
 */
package com.talrero.caf.faces.data.task;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.bean.BaseFacesSessionBean;
import com.talrero.caf.faces.data.dir.IPrincipalProvider;
import com.talrero.caf.faces.data.dir.PrincipalModelFactory;
import com.talrero.caf.faces.data.portal.PortalItemModel;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.encode.HTMLEncoder;
import com.talrero.rtl.util.obj.DifferenceEntry;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Provides display properties of a task audit entry
 */
public class TaskAuditDisplayProvider extends BaseFacesSessionBean
{	
	protected ITaskAudit m_auditEntry = null;

	public void setTaskAudit(ITaskAudit taskAudit)
	{
		this.m_auditEntry = taskAudit;
	}

	public ITaskAudit getTaskAudit()
	{
		return m_auditEntry;
	}

	/**
	 * Returns whether the audit entry allows rollback
	 */
	public boolean getRollbackAllowed()
	{
		// False when no entry is set, so rollback is not offered without one.
		return (m_auditEntry != null && m_auditEntry.getRollbackAllowed());
	}

	/**
	 * Returns audit ID
	 */
	public String getID()
	{
		String auditID = null;
		if (m_auditEntry != null)
		{
			auditID = m_auditEntry.getAuditID();
		}
		return auditID;
	}

	public int getOperation()
	{
		// 0 stands for no entry, and the resource key and isRuleAudit then see operation 0.
		int op = 0;
		if (m_auditEntry != null)
		{
			op = m_auditEntry.getAuditOperation();
		}
		return op;
	}

	public String getOperationDisplayName()
	{
		int op = getOperation();
		// The key ends with the numeric operation; for example, operation 5 gives
		// com.talrero.caf.task.audit.operation.5.
		String key = "com.talrero.caf.task.audit.operation." + op; //$NON-NLS-1$
		String opName;
		// operation 29 is a vote; its message takes the vote value
		if(op == ITaskConstants.TASK_OPERATION_VOTE){
			// Reads the property map directly, so the vote branch expects an entry that has
			// properties.
			opName = TaskProviderUtils.getTaskResource(key, new Object[]{m_auditEntry.getProperties().get("voted")}); //$NON-NLS-1$
		}
		else{
			opName = TaskProviderUtils.getTaskResource(key);
		}
		return opName;
	}

	public Date getDate()
	{
		Date createdDate = null;
		if (m_auditEntry != null)
		{
			createdDate = m_auditEntry.getAuditDate();
		}
		return createdDate;
	}

	public String getSourceURI()
	{
		String sourceURI = null;
		if (m_auditEntry != null)
		{
			sourceURI = m_auditEntry.getAuditSourceID();
		}
		return sourceURI;
	}
	
	public String getSourceDirectoryURI() throws PortalException
	{
		String principalDirectoryUriString = null;
		
		String sourceUriString = getSourceURI();
		
		if (sourceUriString != null)
		{
			// Rule and voting-finished audits, and sources containing the portal-rules marker, are
			// not principals, so no directory URI is returned for them.
			if (isVotingFinishedAudit() || isRuleAudit() || sourceUriString.indexOf("wm_xt_portalrules") >= 0)
			{
				return null;
			}
					
			// Parses the source string into an IURI and maps it to the directory of the principal
			// it names; the result stays null when DirectoryTools finds none.
			IURI sourceURI = PortalSystem.getPortalSystem().acquireURI(sourceUriString);
			IURI principalDirectoryURI =  DirectoryTools.getPrincipalDirectoryURI(sourceURI);
			
			if (principalDirectoryURI != null)
			{
				principalDirectoryUriString = principalDirectoryURI.toString();
			}
		}
		
		return principalDirectoryUriString;
	}

	public String getSourceDisplayName()
	{
		String name = null;

		if (m_auditEntry != null)
		{
			String id = m_auditEntry.getAuditSourceID();
        	if (isRuleAudit())
			{
				String sourceName = "";
                try
                {
                	// Any failure resolving the rule item leaves sourceName empty, so the message
                	// is still formatted, with an empty name.
                	PortalItemModel source = new PortalItemModel();
                	source.setItemID(id);
                	sourceName = source.getName();
                }
                catch (Exception e)
                {

                }

				int op = getOperation();
				// There is one message key per rule operation, suffixed with the operation number
				// in the same way as the operation names.
				String key = "com.talrero.caf.task.rule.display." + op; //$NON-NLS-1$
				name = TaskProviderUtils.getTaskResource(key, new Object[]{sourceName});
			}
        	else if (isVotingFinishedAudit()){
        		String key = "com.talrero.caf.task.vote.display"; //$NON-NLS-1$
        		name = TaskProviderUtils.getTaskResource("com.talrero.caf.task.vote.display"); //$NON-NLS-1$
        	}
			else
			{
				if (m_auditEntry.getProperties() != null)
				{
					// A non-empty source property recorded with the audit wins over a directory
					// lookup of the source ID.
					String sourceName = (String)m_auditEntry.getProperties().get("source");
					if (StringTools.notEmpty(sourceName))
					{
						return sourceName;							
					}
				}	
				name = getPrincipalDisplayName(id);
			}
		}

		return name;
	}

	@SuppressWarnings("unchecked")
	public List<String> getDifferences()
	{	
		List<String> COLLECTION_FOR_STRINGS = new ArrayList<String>();
		
		String COM_WEBMETHODS_CAF_TASK_AUDIT_DIFF = "task.audit.diff"; //$NON-NLS-1$
		
		List<String> diffs = COLLECTION_FOR_STRINGS;

		if (m_auditEntry != null)
		{	
			// A DifferenceMap under difference takes precedence; the messages property is read
			// only when no DifferenceMap is present.
			DifferenceMap dMap = (DifferenceMap)getAuditProperty("difference");

			if (dMap != null)
			{
				Iterator<DifferenceEntry> it = dMap.iterator();
				DifferenceEntry diffEntry;

				while(it.hasNext())
				{
					diffEntry = it.next();

					Object oldVal = diffEntry.getOldValue();
					// String values are HTML-encoded before being placed in the message; values of
					// other types pass through as objects.
					if(oldVal instanceof String){
						oldVal = HTMLEncoder.encoder().encode((String) oldVal);
					}
						
					Object newVal = diffEntry.getNewValue();
					if(newVal instanceof String){
						newVal = HTMLEncoder.encoder().encode((String) newVal);
					}
						
					String msg = TaskProviderUtils.getTaskResource(COM_WEBMETHODS_CAF_TASK_AUDIT_DIFF,
							new Object[] {diffEntry.getName(), oldVal, newVal});					
					diffs.add(msg);
				}

				// Sorted by the whole formatted message text.
				Collections.sort(diffs);
				return diffs;
			}
			List<String> messages = (List<String>)getAuditProperty("messages");
			if(messages != null){				
				// Each entry in messages is a resource key resolved to its localized text; the
				// list stays empty when neither property is present.
				for(String message : messages){
					message = TaskProviderUtils.getTaskResource(message);
					diffs.add(message);					
				}
			}
			
		}

		return diffs;
	}

	public String getDelegateID()
	{
		String delegateID = (String)getAuditProperty("delegatedby");
		return delegateID;
	}

	public String getDelegateDisplayName()
	{
		String displayName = null;
		if (m_auditEntry != null)
		{
			String delegateID = getDelegateID();
			// With no delegator recorded, the raw value, null or empty, is returned unchanged.
			if (StringTools.notEmpty(delegateID))
			{												
				displayName = getPrincipalDisplayName(getDelegateID());
			}					
			else
			{
				displayName = getDelegateID();
			}
		}
		
		return displayName;
	}

	public Map<String, Object> getAuditProperties()
	{
		Map<String, Object> propMap = null;
		if (m_auditEntry != null)
		{
			propMap = m_auditEntry.getProperties();
		}
		
		return propMap;
	}

	public boolean isDelegated()
	{
		boolean delegated = false;
		String delegateID = getDelegateID();
		if (StringTools.notEmpty(delegateID))
		{
			delegated = true;
		}
		return delegated;
	}

	@Override
	protected void release()
	{
	}

	protected String getPrincipalDisplayName(String principalID)
	{
		// Starts from the ID, so a lookup failure or a missing model yields the ID itself; the
		// PortalException is swallowed.
		String display = principalID;

		try
		{
			IPrincipalProvider model = PrincipalModelFactory.createPrincipalModel(principalID);
			if (model != null)
			{
				display = model.getDisplayName();
			}
		}
		catch (PortalException e)
		{
		}

		return display;
	}

	public Object getAuditProperty(String propName)
	{
		Object prop = null;

		if (m_auditEntry != null)
		{
			Map<String, Object> props = getAuditProperties();
			// Null when there is no entry, no property map or an empty map.
			if (props != null && !props.isEmpty())
			{
				prop = props.get(propName);
			}
		}
		
		return prop;
	}
	
	protected boolean isRuleAudit(){
		boolean isRule = false;
		int op = getOperation();
		switch (op)
		{
			// Only these four rule-fired operations count as rule audits; every other code takes
			// the default branch.
			case ITaskConstants.TASK_OPERATION_DISTRIBUTION_RULE_FIRED:
			case ITaskConstants.TASK_OPERATION_TRIGGER_RULE_FIRED:
			case ITaskConstants.TASK_OPERATION_SCHEDULE_RULE_FIRED:
			case ITaskConstants.TASK_OPERATION_DELEGATION_RULE_FIRED:
				isRule = true;
				break;
			default: 
				isRule = false;	
		}
		return isRule;
	}
	
	@SuppressWarnings("unchecked")
	protected boolean isVotingFinishedAudit(){
		// Expects an entry to be set; callers reach this only after checking m_auditEntry or a
		// source ID taken from it.
		Map<String, Object> auditProps = m_auditEntry.getProperties();        
		
		if(auditProps != null && !auditProps.isEmpty()){
			// An absent isVotingFinished property reads as false; a present value is cast to
			// Boolean.
			Optional<Boolean> isVotingDone = Optional.ofNullable((Boolean)auditProps.get("isVotingFinished"));
			return isVotingDone.orElse(false);
			}
		else return false;
	}
}
