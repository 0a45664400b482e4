/*
 * Session bean that loads a BPM process definition by ID and exposes it, with that ID, under the
 * property keys processDef and processDefID. The constructor binds a process manager to the
 * current remote user. getProcessDef loads lazily and keeps the cached definition until refresh or
 * cancelChanges reloads it. applyChanges saves the cached definition, and delete removes the
 * definition by ID. Manager failures are logged and rethrown as ContentProviderException.
 */
package com.talrero.caf.faces.data.bpm;

import com.talrero.bpm.process.BpmProcessManagerFactory;
import com.talrero.bpm.process.IBpmProcessDefinition;
import com.talrero.bpm.process.IBpmProcessManager;
import com.talrero.caf.faces.bean.BaseFacesSessionBean;
import com.talrero.caf.faces.bean.IPageFlowScopeAdapter;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.IRefreshableContentProvider;
import com.talrero.caf.faces.data.ITransactionalContentProvider;
import com.talrero.caf.faces.util.LogUtils;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.faces.context.FacesContext;

/**
 * Content provider exposing a BPM process definition, looked up by its definition ID.
 *
 */
public class BpmProcessDefContentProvider extends BaseFacesSessionBean implements
		IRefreshableContentProvider,
		ITransactionalContentProvider, IPageFlowScopeAdapter {

	/**
	 * The only key setValue accepts.
	 */
	public static final String PROPERTY_PROCESS_DEF_ID = "processDefID";
	public static final String PROPERTY_PROCESS_DEF = "processDef";

	protected String processDefID;
	protected boolean needRefresh;
	protected boolean autoRefresh = true;

	protected IBpmProcessManager processManager;
	/**
	 * Cached definition; null means not loaded yet.
	 */
	protected IBpmProcessDefinition processDef;

	/**
	 * Initialize this object.
	 */
	public BpmProcessDefContentProvider() {
		// Needs a current FacesContext; the manager for this request's remote user is kept for the
		// bean's lifetime.
		FacesContext facesContext = FacesContext.getCurrentInstance();
		processManager = BpmProcessManagerFactory
				.getBpmProcessManager(facesContext
						.getExternalContext().getRemoteUser());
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
	 * @see com.talrero.caf.faces.data.IRefreshableContentProvider#refresh()
	 */
	public void refresh() throws ContentProviderException {
		try {
			// An exception leaves the earlier cached definition in place, since the assignment
			// never runs.
			processDef = processManager.getProcessDefinition(processDefID);
		} catch (Exception e) {
			LogUtils.log(e);
			throw new ContentProviderException(e);
		}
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

	public Object[] getPropertyKeys() {
		return new Object[] { PROPERTY_PROCESS_DEF, PROPERTY_PROCESS_DEF_ID };
	}

	public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
		// Derived from the current value, so asking for the processDef type loads the definition,
		// and a null value yields a null type.
		Object value = getValue(propertyKey);
		return ((value != null) ? value.getClass() : null);
	}

	public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
		if (PROPERTY_PROCESS_DEF.equals(propertyKey)) {
			return getProcessDef();
		} else if (PROPERTY_PROCESS_DEF_ID.equals(propertyKey)) {
			return getProcessDefID();
		}
		// Unknown keys return null rather than throwing PropertyNotFoundException.
		return null;
	}

	/**
	 * @see com.talrero.caf.faces.bean.BaseFacesSessionBean#hasProperty(java.lang.Object)
	 */
	public boolean hasProperty(Object propertyKey) {
		if (PROPERTY_PROCESS_DEF.equals(propertyKey) || PROPERTY_PROCESS_DEF_ID.equals(propertyKey)) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * @see com.talrero.caf.faces.data.ITransactionalContentProvider#delete()
     */
    public void delete() throws ContentProviderException 
    {
        try 
        {
            // Deletes by ID without loading the definition; with a null ID nothing is deleted, and
            // the cached processDef is left as it was.
            if ( processDefID != null ) 
            	processManager.deleteProcessDefinition(processDefID);
        } 
        catch (Exception e) 
        {
            LogUtils.log(e);
            throw new ContentProviderException(e);
        }
    }
    
	/**
	 * @see com.talrero.caf.faces.data.ITransactionalContentProvider#applyChanges()
	 */
	public void applyChanges() throws ContentProviderException {
		try {
			// Nothing loaded means nothing to save, so no load is forced.
			if (processDef != null) {
				processManager.updateProcessDefinition(processDef);
			}
		} catch (Exception e) {
			LogUtils.log(e);
			throw new ContentProviderException(e);
		}
	}

	/**
	 * @see com.talrero.caf.faces.data.ITransactionalContentProvider#cancelChanges()
	 */
	public void cancelChanges() throws ContentProviderException {
		// Discards local edits by reloading the definition for the current processDefID.
		refresh();
	}

	/**
	 * @see com.talrero.caf.faces.data.ITransactionalContentProvider#isReadOnly(java.lang.Object)
	 */
	public boolean isReadOnly(Object propertyKey) throws ELException, PropertyNotFoundException {
		// Always assume updatable by default
		return false;
	}

	/**
	 * Only processDefID can be written; other keys are ignored, and a new ID does not replace an
	 * already cached definition.
	 */
	public void setValue(Object propertyKey, Object value) throws ELException, PropertyNotFoundException {
		if (PROPERTY_PROCESS_DEF_ID.equals(propertyKey)) {
			setProcessDefID((String) value);
		}
	}

	public String getProcessDefID() {
		return processDefID;
	}

	public void setProcessDefID(String processDefID) {
		this.processDefID = processDefID;
	}

	/**
	 * Returns the BPM Process definition object for this instance. Will
	 * auto refresh the underlying data if necessary.
	 *
	 * @return BPM Process definition object for this instance.
	 *
	 * @throws ContentProviderException if an error occurs.
	 */
	public IBpmProcessDefinition getProcessDef() throws ContentProviderException {
		// Reloads only when nothing is cached, so after changing processDefID call refresh to load
		// the new definition.
		if (processDef == null) {
			refresh();
		}
		return processDef;
	}

	/**
	 * @see com.talrero.caf.faces.bean.BaseFacesSessionBean#release()
	 */
	protected void release() {
	}
}
