/*
 * Holds workspace search criteria: keywords, match-by flags for ID, display name and tag, an
 * AND/OR switch, an owner-only switch and a list of type codes. The generic and analysis accessors
 * wrap setIncludedType and isIncludedType, and a TYPE_ALL entry in the list counts every type as
 * included.
 */
package com.talrero.bpm.noodle.impl;

import com.talrero.bpm.noodle.IWorkspaceQuery;
import com.talrero.bpm.noodle.IWorkspaceServiceProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/* This class creates a WorkspaceQuery object and sets up the search parameters for searching 
     in Workspace */

public class WorkspaceQuery implements IWorkspaceQuery 
{
	String keywords = null;
	List<Integer> includedWorkspaceTypes = new ArrayList<Integer> ();
	boolean searchByDisplayName = false;
	boolean searchByID = false;
	boolean searchByTag = false;
	/**
	 * By default a query uses OR matching and returns only the owner's workspaces, until the
	 * setters change this.
	 */
	boolean useOr = true;
	boolean ownerOnly = true;
	
	/**
	 * Leaves the type list empty, so isIncludedType is false for every type until a type is added.
	 */
	public WorkspaceQuery() {
	}
	/**
	 * Adds TYPE_ALL, so a keyword query matches every workspace type by default.
	 */
	public WorkspaceQuery(String keywords) {
		setSearchKeywords(keywords);
		includedWorkspaceTypes.add(IWorkspaceServiceProvider.TYPE_ALL);
	}

	
	public boolean getIncludeGeneric()
	{
	    return isIncludedType(IWorkspaceServiceProvider.TYPE_GENERIC);
	}
	
	/**
	 * Passing true adds TYPE_GENERIC; passing false removes it from the list.
	 */
	public void setIncludeGeneric(boolean val)
	{
	    // Integer.valueOf makes remove match the element TYPE_GENERIC rather than drop the entry
	    // at index 1.
	    if (val)
	        setIncludedType(IWorkspaceServiceProvider.TYPE_GENERIC);
	    else
	        includedWorkspaceTypes.remove(Integer.valueOf(IWorkspaceServiceProvider.TYPE_GENERIC));
	}
	
	public boolean getIncludeAnalysis()
	{
	    return isIncludedType(IWorkspaceServiceProvider.TYPE_ANALYSIS);
	}
	
	/**
	 * Unlike setIncludeGeneric, the flag is ignored and TYPE_ANALYSIS is always added.
	 */
	public void setIncludeAnalysis(boolean val)
	{
	    setIncludedType(IWorkspaceServiceProvider.TYPE_ANALYSIS);
	}

	/**
	 * Returns the live list, so any change the caller makes to it alters this query.
	 */
	public List<Integer> getIncludedTypes() {
		return includedWorkspaceTypes;
	}
	/**
	 * Keeps the caller's list itself, so a later setIncludedType adds into that list and fails if
	 * the list is fixed-size or unmodifiable.
	 */
	public void setIncludedTypes(List<Integer> typeList) {
		if (null == typeList){
			typeList = new ArrayList<Integer>();
		}
		includedWorkspaceTypes = typeList; 	
	}
	/**
	 * The array is copied into a new ArrayList because Arrays.asList is fixed-size; null empties
	 * the current list in place.
	 */
	public void setIncludedTypes(Integer [] typeArray) {
		if (null!=typeArray)
			includedWorkspaceTypes = new ArrayList<Integer>(Arrays.asList(typeArray));
		else
			includedWorkspaceTypes.clear();
	}
	public void setIncludedType(int workspaceType) {
		if (!includedWorkspaceTypes.contains(workspaceType))
			includedWorkspaceTypes.add(workspaceType);
	}
	/**
	 * TYPE_ALL works as a wildcard: with the list [0] any type returns true, while with [1] a
	 * check for 2 returns false.
	 */
	public boolean isIncludedType(int workspaceType) {
		return (includedWorkspaceTypes.contains(IWorkspaceServiceProvider.TYPE_ALL) ||
				includedWorkspaceTypes.contains(workspaceType));
	}
	
	
	/////////////////
	public boolean getSearchByDisplayName() {
		return searchByDisplayName;
	}
	public void setSearchByDisplayName(boolean val) {
		this.searchByDisplayName = val;
	}
	public boolean getSearchByID() {
		return searchByID;
	}
	public void setSearchByID(boolean val) {
		this.searchByID = val;
	}
	public boolean getSearchByTag() {
        return searchByTag;
    }
	public void setSearchByTag(boolean val) {
        this.searchByTag = val;
    }
	
	public String getSearchKeywords() {
		return keywords;
	}
	public void setSearchKeywords(String val) {
		this.keywords = val;
	}	
    @Override
    public void setUseOrCondition(boolean val)
    {
        this.useOr = val;
    }
    @Override
    public boolean getUseOrCondition()
    {
       return useOr;
    }
    @Override
    public boolean getOwnerOnly()
    {
        return this.ownerOnly;
    }
    @Override
    public void setOwnerOnly(boolean val)
    {
        this.ownerOnly=val;
    }
}
