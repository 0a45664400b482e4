package com.talrero.caf.faces.data.dir;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.data.object.SelectableListTableContentProvider;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.common.search.util.SearchUtil;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IDirServiceBizPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.framework.presentation.IDynamicExpressionTools;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.faces.FacesException;
import javax.faces.context.FacesContext;

/**
 * Implementation of SearchProvider interface; queries one of the
 * defined Directory Services to retrieve a list of DirPrincipals.
 */
public class DirectorySearchProvider extends SelectableListTableContentProvider {
    private static final long	serialVersionUID = 3741930441858107334L;
    
    protected Integer	fMaxResults = 200;
    /**
     * -1 matches none of the search types handled in refresh(), so by default a refresh yields a
     * null list.
     */
    protected Integer	fSearchType = -1; // disabled
    protected String	fDirService = "*";
    protected String	fQueryString = null;

    protected List<IPrincipalProvider> fExcludePrincipalsList = null;
	
    /**
     * Default constructor
     */
    public DirectorySearchProvider() {
        super();
        setRowVariable("row");
        FacesContext ctx = FacesContext.getCurrentInstance();
        ELContext elContext = ctx.getELContext();
        ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
        // Rows are identified by their principal URI, which the selectable-list base class relies
        // on to track selection across refreshes. This needs a current FacesContext, so the
        // provider can only be built during a faces request.
        setRowIdExpression(expressionFactory.createValueExpression(elContext, "#{row.principalURI}", Object.class));
    }

    /**
     * Retrieves the DirectoryService used as the search source
     * 
     * @return String containing the actual DirService name or "*" to search across all known DirServices
     */
    public String getDirService() {
    	return fDirService;
    }

    /**
     * (Re)Defines the DirectoryService used as the search source
     * 
     * @param dirService String containing the actual DirService name or "*" to search across all known DirServices
     */
    public void setDirService(String dirService) {
    	fDirService = dirService;
    }
    
    /**
     * Retrieves the maximum number of results the search should return.
     * @return Integer Number
     */
    public Integer getMaxResults() {
    	return fMaxResults;
    }
    
    /**
     * Defines the maximum number of results the search should return.
     */
    public void setMaxResults(Integer maxResults) {
    	fMaxResults = maxResults;
    }

    /**
     * Retrieves the query (search) string attribute
     * @return String containing the current query string
     */
    public String getQueryString() {
    	return fQueryString;
    }

    /**
     * Defines the query (search) string attribute
     * @param queryString - String containing the query string
     */
    public void setQueryString(String queryString) {
    	fQueryString = queryString;
    }
   
    /**
     * Returns an Integer indicating which type of search should be performed.
     * Valid types are defined in IDirService, they include:
     *  - SEARCH_ALL
     *  - SEARCH_USERS
     *  - SEARCH_GROUPS
     *  
     * @return Integer corresponding to the search type
     */
    public Integer getSearchType() {
    	return fSearchType;
    }
    
    /**
     * Defines which type of search should be performed by the underlying provider.
     * Valid types are defined in IDirService, they include:
     *  - SEARCH_ALL
     *  - SEARCH_USERS
     *  - SEARCH_GROUPS
     *  
     * @param searchType Integer corresponding to the search type
     */
    public void setSearchType(Integer searchType) {
    	fSearchType = searchType;
    }

    /**
     * Defines the list of principals which should be excluded from the final, resulting list of principals
     * @param excludePrincipalsList List&lt;IPrincipalProvider&gt; of principals to exclude
     */
    public void setExcludePrincipalsList(List<IPrincipalProvider> excludePrincipalsList) {
        this.fExcludePrincipalsList = excludePrincipalsList;
    }

    /**
     * Left empty because ordering is done inside refresh(), both while merging the directories and
     * in the final sort.
     */
    protected void sort() {
	}
    
    /**
     * @param sort ISortInfo
     */
    public void setSort(ISortInfo sort) {
    	// Re-runs the search only when the sort differs. The incoming value is stored first, so
    	// refresh() reads it through getSort(). A null argument throws NullPointerException.
    	if (!sort.equals(getSort())) {
    		super.setSort(sort);
    		refresh();
    	}
    }
    

    /**
     * Returns true when the URI's principal model equals any entry in the exclude list. A null or
     * empty list excludes nothing and skips building the model.
     */
    protected boolean isPrincipleExcluded(IURI principalURI) throws PortalException {
        if (fExcludePrincipalsList == null || fExcludePrincipalsList.isEmpty()) {
            return (false);
        }
        
        IPrincipalProvider tempPrincipalModel = PrincipalModelFactory.createPrincipalModel(principalURI);

        for (IPrincipalProvider exPrincipal : fExcludePrincipalsList) {
            if (exPrincipal.equals(tempPrincipalModel)) {
                return (true);
            }
        }

        return (false);
    }
    
    protected boolean isPrincipleExcluded(IDirPrincipal principal) throws PortalException {
        if (fExcludePrincipalsList == null || fExcludePrincipalsList.isEmpty()) {
            return (false);
        }
        
        IPrincipalProvider tempPrincipalModel = PrincipalModelFactory.createPrincipalModel(principal);

        for (IPrincipalProvider exPrincipal : fExcludePrincipalsList) {
            if (exPrincipal.equals(tempPrincipalModel)) {
                return (true);
            }
        }

        return (false);
    }
    
    /**
     * Refresh the list of resulting principals for the search request
     */
    public void refresh() {
    	try {
    		List<IPrincipalProvider> searchResultsList = null;

    	    // Do not query the server if no query string is valid
            int maxResults = getMaxResults();
            String queryString = getQueryString();
            
    		// A null query skips the server entirely and shows an empty list. An empty but
    		// non-null query still runs a search.
    		if (queryString == null) {
    			searchResultsList = Collections.emptyList();
            } else {
                IBizPolicyManager bizManager = (IBizPolicyManager)PortalSystem.getComponentProvider(IBizPolicyManager.class);
                IContextProvider cp = (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
                IContext portalContext = cp.acquireContext(true);
                // If using Role Directory Service, use the generic Role Provider Directory Service API
                // Otherwise, use the current implementation
            	String sortBy = getAsString((getSort().size() > 0) ? getSort().getKey(1) : null, "{name}");
            	boolean isAscending = (getSort().size() > 0) ? getSort().isAscending(1) : true;                
            	// Search type 2 goes through the role provider container instead of the directory
            	// services. Types 0 and 1 use the merged directory search. Any other value,
            	// including the default -1, leaves searchResultsList null.
            	if (getSearchType().intValue() == 2) { 
                    IThingID roleFolderID = (IThingID)PortalSystem.getPortalSystem().acquireURI("role.provider.roles");
                    IContainerPolicy rolePolicy = (IContainerPolicy)bizManager.getBizPolicy(roleFolderID);
                    IPagingCookie pagingCookie = rolePolicy.getPagingCookie(portalContext, roleFolderID, "roledirsearch");
                    pagingCookie.setStart(1);
                    pagingCookie.setPageSize(getMaxResults());
                    pagingCookie.setSort(sortBy);
                    pagingCookie.setOrder(isAscending ? "ascending" : "descending");
                    String keywordQuery = queryString;
                    // An empty query becomes "*", and a term with no wildcard is wrapped so it
                    // matches as a substring. For example, "adm" becomes "*adm*". A term that
                    // already contains '*' is passed unchanged.
                    if (StringTools.isEmpty(queryString)) {
                        keywordQuery = "*";
                    } else if (keywordQuery.indexOf('*') < 0) {
                        keywordQuery = "*" + keywordQuery + "*";
                    }
                    
                    pagingCookie.setQueryString(keywordQuery);
                    
		            // Here we get the roles matching the server filtered list...
		            keywordQuery = StringTools.removeChars(keywordQuery,"\"");
		            String regEx = SearchUtil.buildRegExForTerm(keywordQuery);
		            // Get the list of principals
                    IListView<? extends IView> viewList = rolePolicy.matchChildren(portalContext, roleFolderID, regEx, pagingCookie, new RightSet(new int[] {0}));
                    
                    // Only the first maxResults views are read, even if the container returned
                    // more. Exclusions are applied after this cut, so the result can be smaller
                    // than maxResults.
                    int end = Math.min(maxResults, viewList.size());
                    
                    // Prepare the list of Principal URIs
                    List<IURI> uriList = new ArrayList<IURI>();
                    for (int i = 0;i < end;i++) {
                        IURI uri = viewList.get(i).getURI();
                        if (!isPrincipleExcluded(uri)) {
                            uriList.add(uri);
                        }
                    }
                    
                    searchResultsList = new PrincipalModelList(uriList);

                } else if (getSearchType().intValue() == 0 || getSearchType().intValue() == 1) {
	            	String selectedDirSvc = getAsString(getDirService(), "*");
	    			
	                IThingIDList directories = getDirectoryServices(); 

	                ArrayList<IThingID>selectedDirectories = new ArrayList<IThingID>();
	                // Use selected directory services  (namely, either the current or all)
	    			if (directories != null && directories.size() > 0) {
    	        		// The "*" branch is already covered by the non-empty test. Because of the
    	        		// default from getAsString, selectedDirSvc is never null or empty here, so
    	        		// this test always passes.
    	        		if (!StringTools.isEmpty(selectedDirSvc) || (selectedDirSvc != null && (selectedDirSvc.compareTo("*") == 0))) { // can be null...
    	                    for (int ix=0; ix < directories.size(); ix++) {
    	                        IThingID dirSvcThingID = directories.getThingID(ix);
    	                        // A directory is chosen when its ThingID string equals the
    	                        // configured name, or when "*" selects every directory.
    	                        if ((selectedDirSvc.compareTo(dirSvcThingID.toString()) == 0) || (selectedDirSvc.compareTo("*") == 0)) {
    	                            selectedDirectories.add(dirSvcThingID);
    	                        }
    	                    }
    	                }
	    			}
	    				    			
	                // iterate through each directory service to execute the query and aggregate the results till we satisfy our search
	                ArrayList<IDirPrincipal> aggregatedList = new ArrayList<IDirPrincipal>();
	                ArrayList<DirectoryPagingIterator> dirIteratorsList = new ArrayList<DirectoryPagingIterator>(selectedDirectories.size());
	
	                Iterator<IThingID> selectedDirSvcIter = selectedDirectories.iterator();
	                while (selectedDirSvcIter != null && selectedDirSvcIter.hasNext()) {
	                    IThingID dirSvcID  = selectedDirSvcIter.next();
	                    try {
	                        DirectoryPagingIterator dirPageIter = new DirectoryPagingIterator(dirSvcID);
	                        // The iterator is advanced once before being kept, so getPrincipal()
	                        // already holds the first result. An iterator that fails while being
	                        // set up or primed is logged and left out, and the other directories
	                        // are still searched.
	                        dirPageIter.next();
	                        dirIteratorsList.add(dirPageIter);
	                    } catch (Exception ex) {
	                        String s = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(),
	                                          "com.talrero.caf.faces.resources.FacesPortalResources",
	                                          "POP.018.0005.DirSearchProvider",
	                                          new String[] {
	                                              dirSvcID.toString(),
	                                              ex.toString()}, true);
	                        LogUtils.log(LogUtils.LEVEL_WARN, s, ex);
	                    }
	                }
	    		
                    // From each DirService we'll pull pages of data until we exceed the 
                    // max results requested or the DirServices all run out of data.
                    // NOTE: One possibility is to have this code run in its own thread here, 
                    // and consumers of this data read from instead of calling next(). 
                    // That would remove some of the blocking during waits for results.
                    boolean endOfPrincipals = false;
                    ArrayList<SortEntry> currentPrincipals = new ArrayList<SortEntry>();
                    
                    // Prime the pump...
                    Iterator<DirectoryPagingIterator> dirListIter = dirIteratorsList.iterator();
                    while (dirListIter != null && dirListIter.hasNext()) {
                        DirectoryPagingIterator dirPageIter = dirListIter.next();

                        if (dirPageIter != null) {
                            IDirPrincipal dirPrincipal = dirPageIter.getPrincipal();
                            if (dirPrincipal != null) {
                                // Compute current sort val (name)...
                                String sortValue = getSortValue(dirPrincipal, sortBy);
                                SortEntry entry = new SortEntry(sortValue, dirPageIter);
                                currentPrincipals.add(entry);
                            }
                        }
                    }
                    
                    int resultsCount = 0;
                    // resultsCount counts only principals that pass the exclusion check, so
                    // excluded entries do not use up the maxResults budget; the loop stops once
                    // the budget is met or every iterator is exhausted.
                    while (resultsCount < maxResults && !endOfPrincipals) {
                        // Merges the per-directory streams k-way: each iterator contributes only
                        // its current principal, the smallest key is taken, and that iterator is
                        // advanced and re-entered. This keeps the combined output in sort order
                        // while reading at most one principal ahead per directory.
                        if (currentPrincipals.size() > 0) {
                            // sort/pick top one from currentPrincipals

                            // Sort this list - we may want to do this only when the list is modified...
                            Collections.sort(currentPrincipals, new PrincipalSortComparator("Key", isAscending));

                            // Pick the top element after sorting
                            SortEntry sortEntry = currentPrincipals.get(0);
                            DirectoryPagingIterator dirPageIter = sortEntry.getDirectoryIterator();
                            currentPrincipals.remove(0);

                            IDirPrincipal dirPrincipal = dirPageIter.getPrincipal();
                            if (dirPrincipal != null) {
                                // Determine if the current principal should be added to the final list...
                                if (!isPrincipleExcluded(dirPrincipal)) {
                                    aggregatedList.add(dirPrincipal);
                                    resultsCount += 1;
                                }

                                // Advancing after the current principal is taken means a directory
                                // whose page ran out yields null here and simply drops out of
                                // currentPrincipals.
                                dirPageIter.next();
                                IDirPrincipal nextPrincipal = dirPageIter.getPrincipal();
		                if (nextPrincipal != null) {
                                    String nextKey = getSortValue(nextPrincipal, sortBy);
                                    SortEntry nextSortEntry = new SortEntry(nextKey, dirPageIter);
                                    currentPrincipals.add(nextSortEntry);
                                }
                            }
                        } else {
                            // Once no iterator has a pending principal, every selected directory
                            // has run dry, so the loop ends even if fewer than maxResults were
                            // gathered.
                            endOfPrincipals = true;
                        }
                    } // end of while adding principals
                    
                    // We could sort the final list too, at some (small?) expense
                    Collections.sort(aggregatedList, new PrincipalSortComparator(sortBy, isAscending));
                    searchResultsList = new PrincipalModelList(aggregatedList);
                }
            }
    		// When the search type matches no branch, null is passed here.
    		setList(searchResultsList);
		} catch (PortalException pe) {
			// Portal failures are rethrown as FacesException for JSF. Failures inside individual
			// directory iterators are logged instead and do not reach this point.
			throw new FacesException(pe);
		} finally {
			// Clearing the flag in finally means a failed search is not retried automatically on
			// the next render.
			setNeedRefresh(false);
		}        
    }
    
    /**
     * Implements an iterator that pages through a Directory Service.
     * It accumulates Principals 50 at a time, and will remain at the current
     * 50 principals until next() is called again and all 50 have been returned.
     */
    public class DirectoryPagingIterator {     
        public int currentPage = 0;        // set to 0 for initial impl
        public int currentIdxInPage = 1;   // set to 1 for initial impl
        public int pageStartIdx = 1;       // records page offset as row starts at 1
        public int pageSize = 50;
        public String sortExpression = "{name}";
        public String sortOrder = "";      // ascending
        public IThingID directoryServiceThingID = null;
        public IPagingCookie pagingCookie = null;
        public IDirPrincipalList principalList = null;
        
        public IDirServiceBizPolicy bizPolicy = null;
        public IDirPrincipal currentPrincipal = null;
        
        public DirectoryPagingIterator(IThingID directoryService) throws Exception {
            directoryServiceThingID = directoryService;
            init();
        }
        
        protected void init() throws Exception {
            if (bizPolicy == null) {
                IBizPolicyManager bizManager = (IBizPolicyManager)PortalSystem.getComponentProvider(IBizPolicyManager.class);
                bizPolicy = (IDirServiceBizPolicy)bizManager.getBizPolicy("directoryservice");
            }
            
            // pagingCookie will persist for lifetime of the DirectoryPagingIterator.
            if (pagingCookie == null) {
                IContextProvider cp = (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
                IContext portalContext = cp.acquireContext(true);
                
                // Create it to start with...
                pagingCookie = bizPolicy.getPagingCookie(portalContext, directoryServiceThingID,
                                                         "dirPageIterator" + directoryServiceThingID.getThing().getName(),
                                                         0, pageSize, sortExpression, sortOrder, true);
            }
            
            // See if this is the system dir service
            IDirSystem dirSystem = (IDirSystem)PortalSystem.getComponentProvider(IDirSystem.class);
            IDirService dirService = dirSystem.getDirectoryServiceFromThingID(directoryServiceThingID);
            if (dirService.isSystemDirectory()) {
                // The system directory is read in one very large page so it is effectively never
                // paged. This runs after the cookie is created with 50, and next() sets the
                // cookie's page size before every query.
                pageSize = 100000;
            }
        }
        
        /**
         * Returns the current DirPrincipal at the iterator's location.
         * 
         * @return IDirPrincipal the current principal if available
         */
        public IDirPrincipal getPrincipal() {
            return currentPrincipal;
        }
        
        /**
         * Moves the iterator to the next entry; if the current page is
         * exhausted, it tries to get another page from the DirectoryService.
         * 
         * @throws PortalException
         */
        public void next() throws PortalException {
            IDirPrincipal nextPrincipal = null;
            
            IContextProvider cp = (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
            IContext portalContext = cp.acquireContext(true);
            
            // A fetch happens on the first call, or once currentIdxInPage reaches pageSize. Before
            // the first fetch, currentIdxInPage starts at 1 and currentPage at 0, so the
            // currentPage test is what triggers the initial query.
            if (currentPage == 0 || currentIdxInPage >= pageSize) {
                if (currentPage > 0) {
                    // Rows are 1-based, so with pageSize 50 the starts run 1, 51, 101 and so on.
                    // The first page keeps pageStartIdx at 1.
                    pageStartIdx += pageSize;
                }
                
                pagingCookie.setStart(pageStartIdx);
                pagingCookie.setPageSize(pageSize);
                pagingCookie.setSort(sortExpression);
                pagingCookie.setOrder(sortOrder);
                
                // Run Query and get first page of results
                try {
                    principalList = 
                        bizPolicy.searchDirectory(portalContext, directoryServiceThingID, 
                                                  getSearchType(), getQueryString(),
                                                  pagingCookie);
                } catch (Exception ex) {
                    String s = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(),
                                                   "com.talrero.caf.faces.resources.FacesPortalResources",
                                                   "POP.018.0003.DirSearchProvider",
                                                   new String[] {
                                                       directoryServiceThingID.getThing().getName(),
                                                       ex.toString()}, true);
                    LogUtils.log(LogUtils.LEVEL_WARN, s, ex);
                    // Proceed with null data - allow other data to be picked up
                    // rather than fail
                    principalList = null;
                }
                // Reset before reading so the new page is indexed from 0. This happens even when
                // the search failed and principalList is null.
                currentIdxInPage = 0;                
                currentPage++;
            }
            
            if (principalList != null) {
                // A page shorter than pageSize leaves currentPrincipal null, which callers treat
                // as the end of this directory. No further page is requested, because
                // currentIdxInPage never reaches pageSize.
                if (currentIdxInPage < principalList.size()) {
                    nextPrincipal = principalList.get(currentIdxInPage);
                    currentIdxInPage++;                    
                }
            }
            
            currentPrincipal = nextPrincipal;
        }
    }
    
    /**
     * Pairs a sort key with the directory iterator it was taken from.
     */
    protected class SortEntry implements Comparable<Object> {
        protected String m_sortExpression = null;
        protected DirectoryPagingIterator m_dirIter = null;
        
        public SortEntry(String sortKey, DirectoryPagingIterator directoryIterator) {
            setKey(sortKey);
            setDirectoryIterator(directoryIterator);
        }
        
        protected void setKey(String key) {
            m_sortExpression = key;
        }
        
        public String getKey() {
            return m_sortExpression;
        }
        
        protected void setDirectoryIterator(DirectoryPagingIterator directoryIterator) {
            m_dirIter = directoryIterator;
        }
        
        public DirectoryPagingIterator getDirectoryIterator() {
            return m_dirIter;
        }
        
        @Override
        public int compareTo(Object o) {
            String thisKey = getKey();
            String thatKey = null;
            if (o != null) {
                if (o instanceof SortEntry) {
                    thatKey = ((SortEntry)o).getKey();
                }
            }
            
            // thatKey is null when the other object is null or not a SortEntry, and
            // String.compareTo then throws NullPointerException.
            return thisKey.compareTo(thatKey);
        }
    }
    
    /**
     * Comparator used to sort principals following a simple JSF-like sort criteria.
     * This implementation only checks on property at a time; sort property can be
     * specified using an EL-like syntax. By default, it uses {name}
     */        
    protected class PrincipalSortComparator implements Comparator<Object> {
        String m_sortProp = null;
        boolean m_ascending = true;
        
        public PrincipalSortComparator(String sortProperty, boolean ascendingSort) {
            m_sortProp = sortProperty;
            m_ascending = ascendingSort;
        }
        
        @Override
        public int compare(Object o1, Object o2) {
            int cmp = -1;
            
            String sortVal1 = getSortValue(o1, m_sortProp);
            String sortVal2 = getSortValue(o2, m_sortProp);
            
            // Comparison ignores case, while SortEntry.compareTo is case-sensitive, so the merge
            // order and the final sort can disagree on keys that differ only in case.
            cmp = sortVal1.compareToIgnoreCase(sortVal2);

            if (!m_ascending) {
                // Reverses the order for descending sorts. For a positive cmp, cmp | (cmp >>> 1)
                // stays positive and nonzero, so negating it gives a negative value. For a
                // negative cmp the sign bit survives the OR, and negating gives a positive value
                // (for example, -1 becomes 1). Zero stays zero. Unlike plain negation, this also
                // avoids the overflow case of -Integer.MIN_VALUE.
                cmp = -(cmp | (cmp >>> 1));
            }
            
            return cmp;
        }
    }
    
    /**
     * Evaluates the sort expression against a principal or a SortEntry. The merge passes "Key" so
     * that SortEntry.getKey() is read.
     */
    public static String getSortValue(Object obj, String propertyExpression) {
        // Principals whose expression fails, yields a non-string or yields an empty string sort
        // under this fixed key, near the end in ascending order. The key is never null, which the
        // string comparisons above depend on.
        String retStr = "ZZZZ";  // way high for now...
        try {
            IDynamicExpressionTools det = (IDynamicExpressionTools)
                MWSServiceHelper.lookupOSGIService(IDynamicExpressionTools.class);
            
            Object objVal = det.evaluate(propertyExpression, obj, null, null, null);
            
            if (objVal != null && objVal instanceof String && ((String)objVal).length() > 0) {
                retStr = (String)objVal;
            }
        } catch (PortalException ex) {
            String s = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(),
                                           "com.talrero.caf.faces.resources.FacesPortalResources",
                                           "POP.018.0004.DirSearchProvider",
                                           new String[] {
                                               propertyExpression,
                                               obj.toString(),
                                               ex.toString()}, true);
            LogUtils.log(LogUtils.LEVEL_WARN, s, ex);
        }
        
        return retStr;
    }
    
    protected String getAsString(Object o, String defaultValue) {
    	if (o != null) {
    		String s = o.toString();
    		if (s.length() > 0) {
    			return s;
    		}
    	}
    	return defaultValue;
    }
    
    /**
     * Non-numeric strings, other types and null all give defaultValue.
     */
    protected int getAsInt(Object o, int defaultValue) {
    	if (o instanceof Integer) {
    		Integer i = (Integer) o;
    		return i.intValue();
    	} else if (o instanceof String) {
    		String s = (String) o;
    		if (s.length() > 0) {
    			try {
    				return Integer.parseInt(s);
    			} catch(Exception e) {
    				return defaultValue;
    			}
    		}
    	}
    	
    	return defaultValue;
    }
        
    protected IThingIDList getDirectoryServices() throws PortalException {
        IDirSystem dirSystem = (IDirSystem)PortalSystem.getComponentProvider(IDirSystem.class);
        IThingIDList directories = dirSystem.getDirectoryServices();
        
        return directories;
    }
}
