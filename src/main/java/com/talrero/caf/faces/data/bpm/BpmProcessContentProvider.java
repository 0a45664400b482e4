/*
 * Session bean that loads a BPM process by ID and exposes it, with that ID, under the property
 * keys process and processID. The constructor binds a process manager to the current remote user.
 * getProcess loads lazily and keeps the cached object until refresh or cancelChanges reloads it,
 * so processID must be set before the first read. applyChanges writes the cached process back, and
 * delete detaches or deletes every task found for the process before deleting the process itself.
 * Manager failures are logged and rethrown as ContentProviderException.
 */
package com.talrero.caf.faces.data.bpm;

import com.talrero.bpm.process.BpmProcessManagerFactory;
import com.talrero.bpm.process.IBpmProcess;
import com.talrero.bpm.process.IBpmProcessManager;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.bean.BaseFacesSessionBean;
import com.talrero.caf.faces.bean.IPageFlowScopeAdapter;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.IRefreshableContentProvider;
import com.talrero.caf.faces.data.ITransactionalContentProvider;
import com.talrero.caf.faces.data.task.ITask;
import com.talrero.caf.faces.data.task.ITaskInfo;
import com.talrero.caf.faces.data.task.impl.TaskContentProviderExtended;
import com.talrero.caf.faces.data.task.impl.TaskSearchContentProvider;
import com.talrero.caf.faces.util.LogUtils;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.faces.context.FacesContext;

/**
 * Content provider exposing a BPM process, looked up by its process ID.
 *
 */
public class BpmProcessContentProvider extends BaseFacesSessionBean implements
    IRefreshableContentProvider, ITransactionalContentProvider, IPageFlowScopeAdapter {
    
    /**
     * Property key for the ID; it is the only key setValue accepts.
     */
    public static final String PROPERTY_PROCESS_ID = "processID";

    /**
     * Property key for the loaded process; reading it may trigger a load.
     */
    public static final String PROPERTY_PROCESS = "process";

    protected String processID;
    protected boolean needRefresh;
    protected boolean autoRefresh = true;

    protected IBpmProcessManager processManager;
    /**
     * Cached process; null means not loaded yet, and getProcess then loads it.
     */
    protected IBpmProcess process;

    /**
     * Initialize this object.
     */
    public BpmProcessContentProvider() {
        // Needs a current FacesContext; the manager is fetched once for this request's remote user
        // and reused for the bean's lifetime.
        FacesContext facesContext = FacesContext.getCurrentInstance();
        processManager = BpmProcessManagerFactory.getBpmProcessManager(
            facesContext.getExternalContext().getRemoteUser());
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
            // On an exception the assignment never happens, so the previous cached process stays
            // while the error is logged and wrapped.
            process = processManager.getProcess(processID);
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

    /**
     * The same two keys that getValue and hasProperty answer.
     */
    public Object[] getPropertyKeys() {
        return new Object[] {PROPERTY_PROCESS, PROPERTY_PROCESS_ID};
    }

    public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
        // The type comes from the current value, so asking for the process type loads the process,
        // and a missing value yields null rather than a declared type.
        Object value = getValue(propertyKey);
        return ((value != null) ? value.getClass() : null);
    }

    public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
        if (PROPERTY_PROCESS.equals(propertyKey)) {
            return getProcess();
        } else if (PROPERTY_PROCESS_ID.equals(propertyKey)) {
            return getProcessID();
        }
        // Unknown keys give null instead of PropertyNotFoundException.
        return null;
    }

    /**
     * @see com.talrero.caf.faces.bean.BaseFacesSessionBean#hasProperty(java.lang.Object)
     */
    public boolean hasProperty(Object propertyKey) {
        if (PROPERTY_PROCESS.equals(propertyKey) || PROPERTY_PROCESS_ID.equals(propertyKey)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @see com.talrero.caf.faces.data.ITransactionalContentProvider#applyChanges()
     */
    public void applyChanges() throws ContentProviderException {
        try {
            // With nothing loaded there is nothing to save, so no load is forced here.
            if (process != null) {
                processManager.updateProcess(process);
            }
        } catch (Exception e) {
            LogUtils.log(e);
            throw new ContentProviderException(e);
        }
    }

    /**
     * @see com.talrero.caf.faces.data.ITransactionalContentProvider#delete()
     */
    public void delete() throws ContentProviderException {
        try {
            
            TaskSearchContentProvider tsp = new TaskSearchContentProvider();
            // With inbox search off, the query term below selects tasks whose
            // collaborationProcessID equals this process's ID.
            tsp.setSearchInbox(false);
            // The process is loaded here if it has not been loaded yet.
            tsp.getSearchQuery().addQueryTerm(new String[] { "collaborationProcessID" }, "=", getProcess().getID());
            tsp.refresh();
            
            ITask[] tasks = tsp.getResults();
            
            for (int i = 0; i < tasks.length; i++)
            {
                ITaskInfo taskInfo = tasks[i].getTaskInfo();
                
                TaskContentProviderExtended tcp = new TaskContentProviderExtended();
                tcp.setTaskID(taskInfo.getTaskID());

                // A task with no parent ID is kept but has its collaboration process and step IDs
                // cleared and saved through applyChangesNoAccept; a task with a parent ID is
                // deleted. Example: one top-level task and two child tasks leave one detached task
                // and two deletions.
                if ( StringTools.isEmpty(taskInfo.getParentTaskID()) )
                {
                    tcp.getTaskInfo().setCollaborationProcessID(null);
                    tcp.getTaskInfo().setCollaborationStepID(null);
                    tcp.applyChangesNoAccept();
                }
                else
                {
                    tcp.deleteTask();
                }
            }

            if (process != null) {
                processManager.deleteProcess(process.getID());
            }
        } catch (Exception e) {
            // A failure part way through is not rolled back: tasks already handled stay changed,
            // while the process and the remaining tasks are left as they were.
            LogUtils.log(e);
            throw new ContentProviderException(e);
        }
    }

    /**
     * @see com.talrero.caf.faces.data.ITransactionalContentProvider#cancelChanges()
     */
    public void cancelChanges() throws ContentProviderException {
        // Discards local edits by reloading from the manager, which needs processID to be set.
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
     * Only processID is writable; values for process or other keys are ignored, and a new ID does
     * not reload an already cached process.
     */
    public void setValue(Object propertyKey, Object value) throws ELException,
        PropertyNotFoundException {
        if (PROPERTY_PROCESS_ID.equals(propertyKey)) {
            setProcessID((String) value);
        }
    }

    public String getProcessID() {
        return processID;
    }

    public void setProcessID(String processID) {
        this.processID = processID;
    }

    /**
     * Returns the BPM Process object for this instance. Will auto refresh the underlying
     * data if necessary.
     * 
     * @return BPM Process object for this instance.
     * 
     * @throws ContentProviderException if an error occurs.
     */
    public IBpmProcess getProcess() throws ContentProviderException {
        // Loads only when nothing is cached; switching processID later, or setting needRefresh,
        // does not trigger a reload here, so call refresh after changing the ID.
        if (process == null) {
            refresh();
        }
        return process;
    }

    /**
     * @see com.talrero.caf.faces.bean.BaseFacesSessionBean#release()
     */
    protected void release() {
    }
}
