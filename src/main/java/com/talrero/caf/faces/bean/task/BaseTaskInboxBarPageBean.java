/*
 * Task inbox search bar page bean that finds the view-root component with ID searchBarControl and
 * returns it cast to SearchBar.
 */
package com.talrero.caf.faces.bean.task;

import com.talrero.caf.faces.bean.search.BaseSearchBarPageBean;
import com.talrero.caf.faces.component.search.SearchBar;

public class BaseTaskInboxBarPageBean extends BaseSearchBarPageBean
{
	private static final long serialVersionUID = 1L;	
    
    public SearchBar getSearchBarControl() 
    {
        SearchBar control = (SearchBar)findComponentInRoot("searchBarControl");
        return control;
    }	
}
