/*
 * Inbox search provider that targets the HPSTRA index engine. Its query type carries an extra
 * full-text term, and it shows a warning after a search that included task data and returned
 * results.
 */
package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.portal.service.task.IndexEngineType;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

public class TaskInboxHpstraSearchContentProvider extends TaskInboxIndexedSearchContentProvider{
	private static final long serialVersionUID = 2467698706468685753L;
	
	public static final String FULL_TEXT_SEARCH_TERM = "FTS";

	public class HpstraInboxSearchQuery extends InboxSearchQuery {

		private static final long serialVersionUID = -3853169146861228109L;
		private com.talrero.portal.service.task.TaskSearchQueryTerm fullTextSearch;
		
		public HpstraInboxSearchQuery() {
			super();
			// Every query built through this constructor is tagged with the HPSTRA engine type.
			setSearchEngineType(IndexEngineType.HPSTRA.toString());
		}
				
		public com.talrero.portal.service.task.TaskSearchQueryTerm getFullTextSearch() {
			return fullTextSearch;
		}

		public void setFullTextSearch(com.talrero.portal.service.task.TaskSearchQueryTerm fullTextSearch) {
			this.fullTextSearch = fullTextSearch;
		}
		
		@Override
		protected void init() {
			super.init();
			// Each init resets the full-text term to a fresh FTS term with the = operator,
			// discarding any previous one.
			this.fullTextSearch = new com.talrero.portal.service.task.TaskSearchQueryTerm(FULL_TEXT_SEARCH_TERM, "=");
		}
	}
	
	public TaskInboxHpstraSearchContentProvider() {
		// task data is not included by default
		setIncludeTaskData(false);
	}
	
	/**
	 * Adds an informational message about an unoptimized search when task data is included and results were found.  
	 */
	@Override
	public void refreshPage() {
		super.refreshPage();
		FacesContext ctx = FacesContext.getCurrentInstance();

		// The informational message needs all three: task data included, a non-empty next result
		// set, and an active FacesContext to add it to.
		if (isIncludeTaskData() && (m_NextResults != null && ! m_NextResults.isEmpty()) && ctx != null) {
			String message = ContextUtils.localizeMessage(ctx, "com.talrero.caf.faces.data.task.resources.FacesTaskCommonResources", "com.talrero.te.hpstra.search.unoptimized", null);	
			ctx.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO,  message, null));
		}
	}
}
