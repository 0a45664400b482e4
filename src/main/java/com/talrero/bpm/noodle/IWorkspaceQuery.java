package com.talrero.bpm.noodle;

import java.util.List;

///////////////////////////////////////////////////////////////////////////////////////
//  interface IWorkspaceQuery
//  A query object.  setters and getters should be self-explanatory.
//  The include list specifies which workspace types are valid.  You can also
//  search by workspace display name, ID or tag. 
//////////////////////////////////////////////////////////////////////////////////////////

public interface IWorkspaceQuery {
    ///////////////////////////////////////////////////////////////////////

    // workspace search criteria

    public String getSearchKeywords();
    /**
     * The keywords are matched against the name, ID or tag, depending on which searchBy flags are
     * set.
     */
    public void setSearchKeywords(String searchKeywords);

    ///////////////////////////////////////////////////////////////////////

    // workspace type search criteria

    public void setIncludeAnalysis(boolean include);
    public boolean getIncludeAnalysis();
    
    public void setIncludeGeneric(boolean include);
    public boolean getIncludeGeneric();
    
    /**
     * The included types are the TYPE_* constants of IWorkspaceServiceProvider; TYPE_ALL matches
     * every type.
     */
    public List<Integer> getIncludedTypes();
    public void setIncludedTypes(List<Integer> typesList);
    public void setIncludedTypes(Integer [] typesArray);
    public void setIncludedType(int type); 
    public boolean isIncludedType(int type);
    
    public void setSearchByID(boolean searchByID);
    public boolean getSearchByID();
    
    public void setSearchByDisplayName(boolean searchByDisplayName);
    public boolean getSearchByDisplayName();

    public void setSearchByTag(boolean searchByTag);
    public boolean getSearchByTag();
    
    /**
     * When true, a workspace matches if any enabled criterion matches; when false, all enabled
     * criteria must match.
     */
    public boolean getUseOrCondition();
    public void setUseOrCondition(boolean condition);
    
    /**
     * Limits results to workspaces owned by the current user.
     */
    public boolean getOwnerOnly();
    public void setOwnerOnly(boolean val);
}
