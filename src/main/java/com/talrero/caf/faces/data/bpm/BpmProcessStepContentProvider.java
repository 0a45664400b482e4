package com.talrero.caf.faces.data.bpm;

import com.talrero.bpm.process.BpmProcessManagerFactory;
import com.talrero.bpm.process.IBpmProcess;
import com.talrero.bpm.process.IBpmProcessError;
import com.talrero.bpm.process.IBpmProcessManager;
import com.talrero.bpm.process.IBpmProcessStep;
import com.talrero.caf.faces.bean.BaseFacesSessionBean;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.IRefreshableContentProvider;
import com.talrero.caf.faces.util.LogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

/**
 * Provides a BPM process step content provider. Based on process ID and step ID, accesses
 * underlying process step information and other properties, like step name and status.
 *
 */
public class BpmProcessStepContentProvider extends BaseFacesSessionBean implements
    IRefreshableContentProvider {
	
	/** Name for the process ID property */
	public static final String PROPERTY_PROCESS_ID = "processID";

	/** Name of the step ID property */
	public static final String PROPERTY_STEP_ID = "stepID";

	/** Name of the step property */
	public static final String PROPERTY_STEP = "step";
	
	protected String processID;
	protected String stepID;

	protected IBpmProcessManager processManager;
	protected IBpmProcess process;
	protected IBpmProcessStep step;

    protected boolean needRefresh;
    protected boolean autoRefresh = true;
    
	public Object[] getPropertyKeys() {
		return new Object[] { PROPERTY_PROCESS_ID, PROPERTY_STEP, PROPERTY_STEP_ID };
	}

	/**
	 * The type comes from the current value; asking for the step type may load the process and
	 * step.
	 */
	public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
		Object value = getValue(propertyKey);
		return ((value != null) ? value.getClass() : null);
	}
	
	public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
		if (PROPERTY_PROCESS_ID.equals(propertyKey)) {
			return getProcessID();
		} else if (PROPERTY_STEP.equals(propertyKey)) {
			return getStep();
		} else if (PROPERTY_STEP_ID.equals(propertyKey)) {
			return getStepID();
		}

		// Unknown keys give null rather than PropertyNotFoundException.
		return null;
	}

	/**
	 * @see com.talrero.caf.faces.bean.BaseFacesSessionBean#hasProperty(java.lang.Object)
	 */
	public boolean hasProperty(Object propertyKey) {
		if (PROPERTY_PROCESS_ID.equals(propertyKey) || PROPERTY_STEP.equals(propertyKey) || PROPERTY_STEP_ID.equals(propertyKey)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @see com.talrero.caf.faces.data.IRefreshableContentProvider#getNeedRefresh()
	 */
	public boolean getNeedRefresh() {
		return needRefresh;
	}

	/**
	 * @see com.talrero.caf.faces.data.IRefreshableContentProvider#isAutoRefresh()
	 */
	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	/**
	 * @see com.talrero.caf.faces.data.IRefreshableContentProvider#setAutoRefresh(boolean)
	 */
	public void setAutoRefresh(boolean autorefresh) throws ContentProviderException {
		this.autoRefresh = autorefresh;
	}

	/**
	 * @see com.talrero.caf.faces.data.IRefreshableContentProvider#setNeedRefresh(boolean)
	 */
	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}

	/**
	 * @see com.talrero.caf.faces.data.IRefreshableContentProvider#supportsAutoRefresh()
	 */
	public boolean supportsAutoRefresh() {
		return true;
	}

	/**
	 * @see com.talrero.caf.faces.data.IRefreshableContentProvider#refresh()
	 */
	public void refresh() throws ContentProviderException {
		// Loads process and step together; an unknown process makes getStep fail and the failure
		// is wrapped in ContentProviderException.
		try {
			this.process = getProcessManager().getProcess(processID);
			this.step = process.getStep(stepID);
		} catch (Exception e) {
			LogUtils.log(e);
			throw new ContentProviderException(e);
		}
	}

	public String getProcessID() {
		return processID;
	}

	public void setProcessID(String processID) {
		this.processID = processID;
	}

	/**
	 * Internal helper method which returns a process manager instance, creating
	 * one if necessary.
	 * 
	 * @return process manager instance
	 */
	protected IBpmProcessManager getProcessManager() {
		// Created lazily on first use with the current user, so it needs a live FacesContext then.
		if ( this.processManager == null ) {
			FacesContext facesContext = FacesContext.getCurrentInstance();
			this.processManager = BpmProcessManagerFactory.getBpmProcessManager(facesContext.getExternalContext().getRemoteUser());				
		}
		return this.processManager;
	}

	/**
	 * @see com.talrero.caf.faces.bean.BaseFacesSessionBean#release()
	 */
	protected void release() {
	}

	/**
	 * Returns the associated BPM Process instance.
	 * @return BPM Process object
	 * @throws ContentProviderException
	 */
	public IBpmProcess getProcess() throws ContentProviderException {
		try {
			// Reloads when nothing is cached or when processID has changed since the last load, so
			// setting a new ID takes effect here without refresh.
			if ( this.process == null || !this.process.getID().equals(this.processID) ) {
				this.process = getProcessManager().getProcess(this.processID);
			}
		} catch (Exception e) {
			LogUtils.log(e);
			throw new ContentProviderException(e);
		}
		return this.process;
	}

	/**
	 * Returns the associated BPM process step instance.
	 * @return BPM process step instance
	 * @throws ContentProviderException
	 */
	public IBpmProcessStep getStep() throws ContentProviderException {
		try {
			// Reloads the step when it is missing or stale by stepID; the process lookup then
			// follows processID changes too.
			if ( this.step == null || !this.step.getStepID().equals(this.stepID) ) {
				if ( getProcess() != null ) {
					this.step = getProcess().getStep(this.stepID);
				}
			}
		} catch (Exception e) {
			LogUtils.log(e);
			throw new ContentProviderException(e);
		}
		return this.step;
	}

	/**
	 * Sets the step ID property value.
	 * @param value BPM process step ID
	 */
	public void setStepID(String value) {
		this.stepID = value;
	}

	/**
	 * Returns the step ID property value of this instance.
	 */
	public String getStepID() {
		return this.stepID;
	}

	/**
	 * Returns the display name of the process step associated with this source.
	 * @return display name
	 */
	public String getName() {
		// Falls back to a localized "unknown" label when there is no step.
		String name = null;
		IBpmProcessStep step = getStep();
		if ( step != null ) {
			name = step.getName();
		} else {
			name = getResource("display.unknown");
		}
		return name;
	}

	/**
	 * Return the status code of the associated process step.
	 * @return status code
	 */
	public int getStatus() {
		// -1 means no step; it has no entry in the status map.
		int stat = -1;
		IBpmProcessStep step = getStep();
		if ( step != null ) {
			stat = step.getStatus();
		}
		return stat;
	}
	
	/**
	 * Returns the display friendly name of the current associated process step status.
	 * @return status name
	 */
	public String getStatusDisplayName() {
		int stat = getStatus();
		// Codes not in the map, including -1, fall back to the "unknown" label.
		String status = getStepStatusMap().get(stat);
		if ( status == null ) {
			status = getResource("display.unknown");
		}
		return status;
	}

	/**
	 * Returns the list of errors attached to the underlying step.
	 * @return error list
	 */
	public List<IBpmProcessError> getErrors() {
		List<IBpmProcessError> errors = Collections.emptyList();
		try {
			IBpmProcessStep step = getStep();
			if ( step != null ) {
				errors = step.getErrors();
			}
		} catch (Exception e) {
			LogUtils.log(e);
			// The step errors are read under the same exception wrapping as the step load.
			throw new ContentProviderException(e);
		}
		return errors;
	}
	
	/**
	 * Specifies whether current process step has any errors.
	 * @return True if current process has errors; otherwise false
	 */
	public boolean getHasErrors() {
		boolean hasErrors = false;
		// getErrors is called twice, so the step lookup may run twice.
		if ( getErrors() != null && !getErrors().isEmpty() ) {
			hasErrors = true;
		}
		return hasErrors;
	}

	/**
	 * Gets all possible Tasks step status options as select items (for use with dropdown lists).
	 * 
	 * @return Array of select items
	 */
	public SelectItem[] getStepStatusItems() {
		// Item order follows HashMap iteration and is not guaranteed.
		SelectItem[] items = null;

		Map<Integer,String> map = getStepStatusMap();
		if ( map != null ) {
			items = new SelectItem[map.size()];

			int ix = 0;
			Iterator<Integer> mapIter = map.keySet().iterator();
			while (mapIter != null && mapIter.hasNext()) {
				Integer key = mapIter.next();
				String val = map.get(key);
				items[ix] = new SelectItem(key, val);
				ix++;
			}
		}

		return items;
	}

	/**
	 * Gets all possible task step status options for use with dropdown lists.
	 * 
	 * @return Map of Integer (key) to String (value) pairs
	 */
	public Map<Integer,String> getStepStatusMap() {
		// Builds a new map on each call; codes 33026 and 2 share the "completed" label.
		Map<Integer,String> map = new HashMap<Integer,String>();
		// step status codes: not queued, queued, accepted, completed, completed synchronously
		map.put(new Integer(0), getResource("task.process.step.notqueued"));
		map.put(new Integer(33024), getResource("task.process.step.queued"));
		map.put(new Integer(33025), getResource("task.process.step.accepted"));
		map.put(new Integer(33026), getResource("task.process.step.completed"));
		map.put(new Integer(2), getResource("task.process.step.completed"));
		return map;
	}
	
	protected static String getResource(String key) {
		return getResource(key, null);
	}

	/**
	 * Messages come from the shared task resource bundle through the current FacesContext.
	 */
	protected static String getResource(String key, Object[] args) {
		return ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), 
				"com.talrero.caf.faces.data.task.resources.FacesTaskCommonResources", 
				key, args, false); 
	}

}
