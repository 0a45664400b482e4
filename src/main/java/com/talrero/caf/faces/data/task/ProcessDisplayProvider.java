/*
 * Session bean that holds one BPM process and exposes its ID, name, parent links, localized status
 * and the display names of its creator and last modifier. The process is either loaded by ID
 * through the current user's process manager or set directly. Each string getter returns an empty
 * string while no process is held, so pages can bind to it before a process is chosen.
 */
package com.talrero.caf.faces.data.task;

import com.talrero.bpm.process.BpmProcessManagerFactory;
import com.talrero.bpm.process.IBpmProcess;
import com.talrero.bpm.process.IBpmProcessManager;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.bean.BaseFacesSessionBean;
import com.talrero.caf.faces.context.ContextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Provides display properties of a process
 */
public class ProcessDisplayProvider extends BaseFacesSessionBean
{
	/**
	 * Null until setProcessID loads a process or setProcess assigns one; each getter tests it
	 * before use.
	 */
	protected IBpmProcess m_process = null;
	
	public void setProcessID(String processID)
	{
		String user = TaskProviderUtils.getCurrentUserID();
		IBpmProcessManager procMgr = BpmProcessManagerFactory.getBpmProcessManager(user);
		
		// Skips the lookup when the requested ID matches the one already held; with no process
		// held, the current ID is the empty string.
		if (!StringTools.equals(getProcessID(), processID, true))
		{
			try
			{
				m_process = procMgr.getProcess(processID);
			}
			catch (Exception ex)
			{
				// On failure the previously held process stays in place, and a localized error
				// naming the ID goes to the faces context.
				String msg = TaskProviderUtils.getTaskResource("process.display.provider.processID.error", new String[] { processID });
				ContextUtils.error(msg, ex);
			}
		}
	}

	/**	
	 * @param process the process to set
	 */
	public void setProcess(IBpmProcess process)
	{
		m_process = process;
	}
	
	public String getProcessID()
	{
		if (m_process != null)
		{
			return m_process.getID();
		}
		return "";
	}
	
	/**
	 * @return the process
	 */
	public IBpmProcess getProcess()
	{
		return m_process;
	}

	
	public String getName()
	{
		if (m_process != null)
		{
			return m_process.getName();
		}
		return "";
	}
	
	public String getParentProcessID()
	{
		if (m_process != null)
		{
			return m_process.getParentProcessID();
		}
		return "";
	}
	
	public String getParentStepID()
	{
		if (m_process != null)
		{
			return m_process.getParentStepID();
		}
		return "";	
	}

	public String getStatusDisplayName()
	{
		if (m_process != null)
		{
			int statusCode = m_process.getStatus();
			Map<Integer, String> map = getStatusMap();
			// Status codes missing from the map fall through to the empty string rather than
			// showing a raw number.
			if (map.containsKey(new Integer(statusCode)))
			{
				return map.get(statusCode);
			}
		}
		return "";
	}
	
	public String getCreatedByDisplayName()
	{
		String displayName = "";
		if (m_process != null)
		{
			String principalID = m_process.getCreatedBy();
			// A null or empty creator skips the directory lookup and leaves the empty string.
			if (StringTools.notEmpty(principalID))
			{
				displayName = TaskDisplayProvider.getPrincipalDisplayName(principalID);
			}
		}
		return displayName;
	}
	

	public String getLastModifiedByDisplayName()
	{
		String displayName = "";
		if (m_process != null)
		{
			String principalID = m_process.getLastModifiedBy();
			if (StringTools.notEmpty(principalID))
			{
				displayName = TaskDisplayProvider.getPrincipalDisplayName(principalID);
			}
		}
		return displayName;
	}
	

	@Override
	protected void release()
	{
	}
	
	/**
	 * Builds a new map on each call, with labels read from the task resources; LinkedHashMap keeps
	 * the order ended, failed, started, undefined when iterated.
	 */
	public static Map<Integer, String> getStatusMap()
	{
		Map<Integer, String> statusMap = new LinkedHashMap<Integer, String>();

		statusMap.put(new Integer(IBpmProcess.PROCESS_STATUS_ENDED), TaskProviderUtils.getTaskResource("process.status.ended"));
		statusMap.put(new Integer(IBpmProcess.PROCESS_STATUS_FAILED), TaskProviderUtils.getTaskResource("process.status.failed"));
		statusMap.put(new Integer(IBpmProcess.PROCESS_STATUS_STARTED), TaskProviderUtils.getTaskResource("process.status.started"));
		statusMap.put(new Integer(IBpmProcess.PROCESS_STATUS_UNDEFINED), TaskProviderUtils.getTaskResource("process.status.undefined"));

		return statusMap;
	}
	
}
