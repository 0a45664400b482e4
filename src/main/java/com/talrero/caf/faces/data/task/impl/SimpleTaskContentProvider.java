/*
 * A task content provider whose refresh() loads task info for a single task ID through the service
 * provider, keeping a current and a previous copy, and which supplies no task data of its own.
 */
package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.task.ITaskServiceProvider;
import com.talrero.portal.service.task.ITaskData;

public class SimpleTaskContentProvider extends TaskContentProviderExtended {

	private static final long serialVersionUID = 7511696358777125025L;

	@Override
	protected ITaskData newTaskData() throws ContentProviderException {
		return null;
	}

	public void refreshment() {

	}

	@Override
	public void refresh() throws ContentProviderException {
		// With a task ID, the current and previous info are fetched by separate calls; without
		// one, a blank TaskInfo becomes current and there is no previous. Either way the refresh
		// flag is cleared.
		if (m_taskID != null) {
			ITaskServiceProvider tp = getTaskServiceProvider();
			try {
				m_currentTaskInfo = tp.getTaskInfo(m_taskID);
				m_previousTaskInfo = tp.getTaskInfo(m_taskID);
			} catch (Exception e) {
				throw new ContentProviderException(e);
			}
		} else {
			m_currentTaskInfo = new TaskInfo();
			m_previousTaskInfo = null;
		}
		m_needRefresh = false;
	}

	public Object getTaskData() {

		// Reads through the inherited taskData property lookup.
		return this.getValue("taskData");
	}

}
