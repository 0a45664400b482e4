package com.talrero.caf.portalclient.task.task;

import java.io.Serializable;

/**
 * Search criteria for searchTask and searchTaskFields. It declares no serialVersionUID, so the id
 * is computed from the class shape, and changing any field changes that id.
 */
public class TaskSearchQuery implements Serializable {
	/**
	 * Defaults to 0; the shown code puts no limit on the value.
	 */
	public int maxResults;
	public boolean showNonActiveTasks;
	public String searchEngineType;
	public boolean doNotShowAcceptedByOthers;
	/**
	 * Null until set; nothing here guards against null entries.
	 */
	public TaskSearchQueryTerm[] terms;
	/**
	 * Read through isActiveVoting; it defaults to false.
	 */
	public boolean activeVoting;

	public boolean isActiveVoting() {
		return activeVoting;
	}
	public void setActiveVoting(boolean activeVoting) {
		this.activeVoting = activeVoting;
	}

	/**
	 * Optional attribute; if true, tasks accepted by other users are not shown.
	 * 
	 */
	public boolean isDoNotShowAcceptedByOthers() {
		return this.doNotShowAcceptedByOthers;
	}

	public void setDoNotShowAcceptedByOthers(boolean value) {
		this.doNotShowAcceptedByOthers = value;
	}

	/**
	 * An integer defining the maximum number of results to return from the search process.
	 * 
	 */
	public int getMaxResults() {
		return this.maxResults;
	}

	public void setMaxResults(int value) {
		this.maxResults = value;
	}

	/**
	 * Boolean indicating if tasks that are not currently in a state where the business process can be continued should be returned. The default value is false.
	 * 
	 */
	public boolean isShowNonActiveTasks() {
		return this.showNonActiveTasks;
	}

	public void setShowNonActiveTasks(boolean value) {
		this.showNonActiveTasks = value;
	}

	/**
	 * Specifies the datagroup search engine type.
	 * 
	 */

	public String getSearchEngineType() {
		return this.searchEngineType;
	}

	public void setSearchEngineType(String searchEngineType) {
		this.searchEngineType = searchEngineType;
	}

	/*
	 * 
	 * An array of TaskSearchQueryTerm objects that specify the query's search terms.
	 */
	public TaskSearchQueryTerm[] getTerms() {
		return this.terms;
	}

	public void setTerms(TaskSearchQueryTerm[] value) {
		this.terms = value;
	}

}
