/*
 * Turns a saved search, stored as a portal item, into the inherited task search query and scopes
 * that query to a user. setSavedSearchID or setSavedSearchItem loads the saved search through
 * loadSavedSearch. loadSearchQuery then converts its refine fields into query terms, and
 * applyUserSearchQueryTerm stamps the user's principal on the result. The saved search and the
 * user can be set in either order, because each setter reapplies the current user to the inherited
 * m_searchQuery.
 */
package com.talrero.caf.faces.data.task;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.dir.PrincipalModel;
import com.talrero.caf.faces.data.dir.PrincipalModelList;
import com.talrero.caf.faces.data.dir.UserModel;
import com.talrero.caf.faces.data.object.DateRange;
import com.talrero.caf.faces.data.portal.PortalItemModel;
import com.talrero.caf.faces.data.task.impl.TaskSearchContentProvider;
import com.talrero.caf.faces.search.query.DefaultSearchQueryFactory;
import com.talrero.caf.faces.search.query.IDynamicSearchQueryTerm;
import com.talrero.caf.faces.search.query.ISearchQuery;
import com.talrero.caf.faces.search.saved.ISavedSearch;
import com.talrero.caf.faces.search.saved.SavedSearch;
import com.talrero.caf.faces.search.saved.SavedSearchView;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.TaskSearchQuery;
import com.talrero.portal.service.task.TaskSearchQueryTerm;
import com.talrero.portal.system.PortalSystem;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ContentProvider that gets its query from a saved search.
 *
 */
public class TaskSavedSearchContentProvider extends TaskSearchContentProvider {

	private static final long serialVersionUID = -6365545916405109268L;

	/**
	 * Used both to read the stored query string from the portal thing and as the refine-field key
	 * under which a list of dynamic terms may be kept.
	 */
	private static final String SEARCH_TERMS_PROPERTY = "searchTerms";

	/**
	 * Lazily built by getDefaultQueryTermMap. Maps refine-field keys to the task field and
	 * operator used to query them.
	 */
	protected Map<String,TaskSearchQueryTerm> defaultQueryTermMap;

	protected PortalItemModel savedSearchItem;
	protected UserModel userModel;
	protected ISavedSearch savedSearch;

	public void setSavedSearchID(String savedSearchID) throws Exception {
		PortalItemModel pim = new PortalItemModel();
		pim.setItemID(savedSearchID);
		setSavedSearchItem(pim);
	}

	public PortalItemModel getSavedSearchItem() {
		return savedSearchItem;
	}
	/**
	 * Order matters: the saved search must be loaded before its query is built. The user principal
	 * is applied last because the newly built query replaces the one that carried it. Inbox search
	 * is switched off here; setUserModel switches it back on.
	 */
	public void setSavedSearchItem(PortalItemModel savedSearchItem) throws Exception {
		m_searchInbox = false;
		this.savedSearchItem = savedSearchItem;
		savedSearch = loadSavedSearch(savedSearchItem);
		m_searchQuery = loadSearchQuery(savedSearch);
		m_searchQuery = applyUserSearchQueryTerm(m_searchQuery, getUserModel());
	}


	public UserModel getUserModel() {
		return userModel;
	}

	/**
	 * Inbox search is on exactly when a user is given. A null user clears the principal on the
	 * current query rather than leaving the previous one in place.
	 */
	public void setUserModel(UserModel userModel) {
		this.userModel = userModel;
		m_searchInbox = (userModel!=null);
		m_searchQuery = applyUserSearchQueryTerm(getSearchQuery(), userModel);
	}

	public ISavedSearch getSavedSearch() {
		return savedSearch;
	}

	/**
	 * Only replaces the reference; m_searchQuery is not rebuilt from it.
	 */
	public void setSavedSearch(ISavedSearch savedSearch) {
		this.savedSearch = savedSearch;
	}

	/**
	 * Builds a query for another saved search without touching this provider's state. No user
	 * principal is applied.
	 */
	public TaskSearchQuery createTaskSearchQuery(String savedSearchID) throws Exception {
		PortalItemModel pim = new PortalItemModel();
		pim.setItemID(savedSearchID);
		ISavedSearch ss = loadSavedSearch(pim);
		return loadSearchQuery(ss);
	}

	/**
	 * Parses the saved query state and adds one term per refine field that has a value. Keys in
	 * the default map use their mapped field and operator. Any other key becomes an expression on
	 * the task's data, and the result count is capped at 2000.
	 */
	protected TaskSearchQuery loadSearchQuery(ISavedSearch savedSearch) throws Exception {
		DefaultSearchQueryFactory queryFactory = new DefaultSearchQueryFactory();
		ISearchQuery query = queryFactory.createSearchQuery(savedSearch.getQueryStateString());
		TaskSearchQuery searchQuery = new TaskSearchQuery();

		Map<String,Object> refineFields = query.getRefineFields();
		if (refineFields != null) {
			List<IDynamicSearchQueryTerm> termList = (List<IDynamicSearchQueryTerm>) refineFields.get(SEARCH_TERMS_PROPERTY);
			// A term list under the searchTerms key replaces the whole map with plain
			// fieldName-to-value pairs, so the loop below handles both stored shapes alike.
			if (termList != null) {
				refineFields.clear();
				for (IDynamicSearchQueryTerm term : termList) {
					refineFields.put(term.getFieldName(), term.getFieldValue());
				}
			}
		}

		// A null refineFields map is treated as empty here.
		if (refineFields == null) refineFields = new HashMap<String,Object>();
		Iterator<String> it = refineFields.keySet().iterator();
		while(it.hasNext()) {
			String key = it.next();
			Object value = refineFields.get(key);
			// Null values and values whose string form is empty add no term.
			if (value != null && !"".equals(value.toString())) {
				TaskSearchQueryTerm taskSearchQueryTerm = getDefaultQueryTermMap().get(key);
				if (taskSearchQueryTerm != null) {
					addQueryTerm(searchQuery, value, taskSearchQueryTerm);
				} else {
					// Keys ending in .operator or .field only qualify another key; they are read
					// when that base key is processed.
					if (key.endsWith(".operator") || key.endsWith(".field")) {
						continue;
					} else {
						// Example: key "amount" with "amount.operator" set to ">" and no
						// "amount.field" gives a term on "#{currentTask.taskData.amount}" with ">"
						// and the value. A missing operator defaults to "=", and a missing field
						// name defaults to the key.
						String operatorKey = key + ".operator";
						String fieldKey = key + ".field";
						String operatorField = (String) refineFields.get(operatorKey);
						if (operatorField == null) operatorField = "=";
						String field = (String) refineFields.get(fieldKey);
						if (field == null) field = key;

						searchQuery.addQueryTerm(new String[] {"#{currentTask.taskData." + field + "}"}, operatorField, value);
					}
				}
			}
		}

		// set maxSearchResults to 2000
		searchQuery.setMaxResults(2000);
		return searchQuery;
	}


	/**
	 * A null user clears the principal on a non-null query; a null query is returned unchanged.
	 */
	protected static TaskSearchQuery applyUserSearchQueryTerm(TaskSearchQuery searchQuery,UserModel userModel) {
		if (searchQuery == null || userModel == null) {
			if (searchQuery != null) {
				searchQuery.setPrincipalID(null);
			}
		} else {
			searchQuery.setPrincipalID(userModel.getPrincipalID());
		}
		return searchQuery;
	}

	/**
	 * Resolves the item's URL to a portal thing. The view's name serves as both display name and
	 * ID, the search is marked public, and the raw query state comes from the thing's searchTerms
	 * property.
	 */
	protected ISavedSearch loadSavedSearch(PortalItemModel pim) throws Exception {
		IThingID thingID = (IThingID)PortalSystem.getPortalSystem().acquireURI(pim.getURL());
		SavedSearchView view = new SavedSearchView(thingID);
		ISavedSearch retSearch = new SavedSearch();
		retSearch.setDisplayName( view.getName() );
		retSearch.setID( view.getName() );
		retSearch.setDescription( view.getDescription() );
		retSearch.setPublic( true );

		String searchTermsString = (String)ObjectUtil.getPropertyValue(thingID.getThing(), SEARCH_TERMS_PROPERTY);
		retSearch.setQueryStateString( searchTermsString );
		retSearch.setID( view.getName() );
		return retSearch;
	}


	/**
	 * A DateRange is only resolved when it has a relative range or a non-zero fixed range. It adds
	 * a "between" term only if both ends resolve; otherwise nothing is added. A PrincipalModelList
	 * becomes an array of principal IDs, and any other value is passed through with the mapped
	 * operator.
	 */
	protected void addQueryTerm(TaskSearchQuery searchQuery, Object value, TaskSearchQueryTerm taskSearchQueryTerm) {
		if (value instanceof DateRange) {
			DateRange range = (DateRange)value;
			Date calculateStart = null;
			Date calculateEnd = null;
			if (StringTools.notEmpty(range.getRelativeRange())||range.getFixedRange() != 0) {
				calculateStart = range.calculateStart(ContextUtils.getFacesContext());
				calculateEnd = range.calculateEnd(ContextUtils.getFacesContext());
			}
			if (calculateStart != null && calculateEnd != null) {
				searchQuery.addQueryTerm(taskSearchQueryTerm.getFields(),"between",new Date[] {calculateStart, calculateEnd});
			} else {
				return;
			}
		} else if (value instanceof PrincipalModelList){
			PrincipalModelList list = (PrincipalModelList)value;
			String[] uids = new String[list.size()];
			for(int index=0;index<uids.length;index++) {
				PrincipalModel model = (PrincipalModel)list.get(index);
				uids[index] = model.getPrincipalID();
			}
			searchQuery.addQueryTerm(taskSearchQueryTerm.getFields(),taskSearchQueryTerm.getOperator(),uids);
		} else{
			searchQuery.addQueryTerm(taskSearchQueryTerm.getFields(),taskSearchQueryTerm.getOperator(),value);
		}
	}

	/**
	 * Both the refine-field names (for example createdDateRange) and the task field names
	 * themselves (createdDate) map to the same terms, so either spelling in a saved search is
	 * recognised. processID maps to processInstanceID.
	 */
	protected Map<String, TaskSearchQueryTerm> getDefaultQueryTermMap() {
		if (defaultQueryTermMap == null) {
			defaultQueryTermMap = new HashMap<String, TaskSearchQueryTerm>();

			defaultQueryTermMap.put("taskID", new TaskSearchQueryTerm("taskID", "="));
			defaultQueryTermMap.put("taskTypeID",new TaskSearchQueryTerm("taskTypeID","="));
			defaultQueryTermMap.put("status",new TaskSearchQueryTerm("status","="));
			defaultQueryTermMap.put("priority",new TaskSearchQueryTerm("priority","="));
			defaultQueryTermMap.put("customTaskID",new TaskSearchQueryTerm("customTaskID","="));
			defaultQueryTermMap.put("processID",new TaskSearchQueryTerm("processInstanceID","="));
			defaultQueryTermMap.put("createdDateRange",new TaskSearchQueryTerm("createdDate","between"));
			defaultQueryTermMap.put("expirationDateRange",new TaskSearchQueryTerm("expireDate","between"));
			defaultQueryTermMap.put("modifiedDateRange",new TaskSearchQueryTerm("lastModifiedDate","between"));

			defaultQueryTermMap.put("acceptedByCurrentUser",new TaskSearchQueryTerm("currentUserAccepted","contains"));
			defaultQueryTermMap.put("acceptedPrincipalList",new TaskSearchQueryTerm("acceptedByList","contains"));
			defaultQueryTermMap.put("assignedPrincipalList",new TaskSearchQueryTerm("assignedToList","contains"));

			defaultQueryTermMap.put("createdDate", new TaskSearchQueryTerm("createdDate", "between"));
			defaultQueryTermMap.put("expireDate",new TaskSearchQueryTerm("expireDate","between"));
			defaultQueryTermMap.put("lastModifiedDate",new TaskSearchQueryTerm("lastModifiedDate","between"));

			defaultQueryTermMap.put("currentUserAccepted",new TaskSearchQueryTerm("currentUserAccepted","contains"));
			defaultQueryTermMap.put("acceptedByList",new TaskSearchQueryTerm("acceptedByList","contains"));
			defaultQueryTermMap.put("assignedToList",new TaskSearchQueryTerm("assignedToList","contains"));
		}
		return defaultQueryTermMap;
	}
}
