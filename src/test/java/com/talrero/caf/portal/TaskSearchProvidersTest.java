/*
 * Checks that the plain, inbox, indexed and saved-search task providers return the tasks the task
 * service holds for a query. Two Globex tasks, with amounts 100 and 900, are queued once for the
 * whole class in queueTasks and shared by every test. Each test builds a query, runs it with
 * refresh or refreshPage, and compares task IDs in result order, most often through ids().
 */
package com.talrero.caf.portal;

import static org.junit.Assert.assertEquals;

import com.talrero.caf.faces.data.object.SortInfo;
import com.talrero.caf.faces.data.task.ITask;
import com.talrero.caf.faces.data.task.TaskSavedSearchContentProvider;
import com.talrero.caf.faces.data.task.impl.TaskInboxSearchContentProvider;
import com.talrero.caf.faces.data.task.impl.TaskIndexedSearchContentProvider;
import com.talrero.caf.faces.data.task.impl.TaskSearchContentProvider;
import com.talrero.caf.faces.search.query.DefaultSearchQueryFactory;
import com.talrero.caf.faces.search.query.ISearchQuery;
import com.talrero.caf.faces.search.query.SearchStateOptions;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;

/** The task search and inbox providers return the matching tasks of the task service. */
public class TaskSearchProvidersTest {
	/**
	 * The ID of the amount-100 task; large holds the amount-900 one.
	 */
	private static String small;
	private static String large;

	@BeforeClass
	public static void queueTasks() throws Exception {
		// small is queued first, which is the order the inbox and the unsorted indexed page list
		// the two tasks in.
		small = Tasks.queue("Search order 1", "Globex", 100);
		large = Tasks.queue("Search order 2", "Globex", 900);
	}

	/**
	 * Joins the result task IDs with single spaces and trims the trailing one; an empty array
	 * gives an empty string.
	 */
	private static String ids(ITask[] tasks) {
		StringBuilder b = new StringBuilder();
		for (ITask t : tasks) {
			b.append(t.getTaskInfo().getTaskID()).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void searchAndInboxProvidersReturnTheMatchingTasks() throws Exception {
		TaskSearchContentProvider search = new TaskSearchContentProvider();
		// Terms on task data are written as expressions on currentTask; this term and the next
		// both apply, so only the customer Globex with amount above 500 matches.
		search.getSearchQuery().addQueryTerm(new String[] {"#{currentTask.taskData.customer}"}, "=", "Globex");
		search.getSearchQuery().addQueryTerm(new String[] {"#{currentTask.taskData.amount}"}, ">", 500);
		search.refresh();
		// Only the 900 task matches the customer and the amount together.
		assertEquals(large, ids(search.getResults()));

		TaskInboxSearchContentProvider inbox = new TaskInboxSearchContentProvider();
		// The trailing * in the task name matches both Search order 1 and Search order 2.
		inbox.getSearchQuery().getTaskName().setValue("Search order*");
		inbox.refresh();
		assertEquals(small + " " + large, ids(inbox.getResults()));
	}

	@Test
	public void indexedProviderPagesSortedResults() throws Exception {
		TaskIndexedSearchContentProvider indexed = new TaskIndexedSearchContentProvider();
		indexed.getSearchQuery().addQueryTerm(new String[] {"#{currentTask.taskData.customer}"}, "=", "Globex");
		indexed.getSearchQuery().setInvocationID(1);
		// With one row per page, the row count still reports both matches while each page holds
		// one task.
		indexed.setPagingSize(1);
		indexed.refresh();
		assertEquals(2, indexed.getRowCount());
		// refreshPage loads the first page; unsorted, it holds the small task.
		indexed.refreshPage();
		assertEquals(small, indexed.getNextResults().get(0).getTask().getTaskInfo().getTaskID());
		// sorted by a task data column, the larger order comes first
		indexed.setSort(new SortInfo("#{task.taskData.amount}-"));
		indexed.refreshPage();
		assertEquals(large, indexed.getNextResults().get(0).getTask().getTaskInfo().getTaskID());
	}

	@Test
	public void savedSearchProviderRunsTheStoredQuery() throws Exception {
		ISearchQuery query = new DefaultSearchQueryFactory().createSearchQuery();
		// Refine fields on customer Globex and amount 100 select only the small task.
		query.getRefineFields().put("customer", "Globex");
		query.getRefineFields().put("amount", 100);
		IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
		IThingID folder = (IThingID) PortalSystem.getPortalSystem().acquireURI("folder.savedsearches");
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("name", "Small Globex orders");
		properties.put("xtype", "savedsearch");
		// The query is stored in the child's searchTerms property as its search-state string.
		properties.put("searchTerms", query.toSearchStateString(new SearchStateOptions()));
		IContainerPolicy policy = (IContainerPolicy) ((IBizPolicyManager) PortalSystem.getComponentProvider(IBizPolicyManager.class)).getBizPolicy(folder);
		// The saved search is created as a child of the saved-searches folder through that
		// folder's container policy.
		IThingID saved = policy.createChild(cp.acquireContext(true), folder, properties);

		TaskSavedSearchContentProvider provider = new TaskSavedSearchContentProvider();
		provider.setSavedSearchID(saved.toString());
		// refresh loads the saved search by ID and runs its stored query.
		provider.refresh();
		assertEquals("Small Globex orders", provider.getSavedSearch().getDisplayName());
		assertEquals(small, ids(provider.getResults()));
	}

	@Test
	public void searchStateStringReadsOnlyWhatAQueryHolds() throws Exception {
		ISearchQuery query = new DefaultSearchQueryFactory().createSearchQuery();
		// A string array, a date and a list of mixed numbers are each read back below with the
		// same value and type.
		query.getRefineFields().put("customer", new String[] {"Globex"});
		query.getRefineFields().put("due", new Date(0));
		query.getRefineFields().put("amounts", new ArrayList<Object>(Arrays.asList(100, 2.5)));
		Map<String, Object> read = new DefaultSearchQueryFactory().createSearchQuery(query.toSearchStateString(new SearchStateOptions())).getRefineFields();
		assertEquals("[Globex]", Arrays.toString((String[]) read.get("customer")));
		assertEquals(new Date(0), read.get("due"));
		assertEquals(Arrays.asList(100, 2.5), read.get("amounts"));
		// a refine field value of another class: the state string is refused, and the query stays empty
		query.getRefineFields().put("folder", new File("orders"));
		// The whole state is refused, not just the File entry, so customer, due and amounts are
		// lost too.
		assertEquals(Collections.emptyMap(), new DefaultSearchQueryFactory().createSearchQuery(query.toSearchStateString(new SearchStateOptions())).getRefineFields());
	}
}
