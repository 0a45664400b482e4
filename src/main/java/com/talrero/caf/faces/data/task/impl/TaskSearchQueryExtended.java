/*
 * Extends the portal TaskSearchQueryV2 with optional aggregation info and a readable toString()
 * that lists paging, sorting, principal, search terms and aggregation.
 */
package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.service.task.IQueryAggregationInfo;

import java.util.Arrays;
import java.util.Optional;

public class TaskSearchQueryExtended extends com.talrero.portal.service.task.TaskSearchQueryV2 {

	private static final long serialVersionUID = -6797494246522340172L;
	private IQueryAggregationInfo aggInfo;
	
	public TaskSearchQueryExtended() {
		super();
	}
	
	public IQueryAggregationInfo getQueryAggregationInfo() {
		return aggInfo;
	}
	
	public void setQueryAggregationInfo(IQueryAggregationInfo aggInfo) {
		this.aggInfo = aggInfo;
	}
	
	@Override
	public String toString() {
	    
	    StringBuffer b = new StringBuffer( "Task Search Query (Extended) " );
	    b.append( String.format( "[from: %d; to: %d]; ", getFromIndex(),getToIndex() ) );
	    b.append( String.format( "[sortBy: %s; sortOrder: %s]; ", getSortBy(), getSortOrder() ) );
	    
	    // The user section appears only when m_principalID is non-null, and the aggregation
	    // section likewise only when aggInfo is set.
	    Optional.ofNullable( m_principalID )
	    .ifPresent( e -> b.append( String.format( "[user: %s]; ", e ) ));
	    
	    // Terms whose text is empty are dropped, and each remaining term gets a "; " suffix; for
	    // terms "a", "" and "b" this builds "a; b; ". Arrays.stream requires getTerms() to return
	    // a non-null array.
	    StringBuilder terms = Arrays.stream( getTerms() ).map( e -> e.toString() ).filter( e -> StringTools.notEmpty( e ) )
	            .map( e -> e + "; " )
	            .collect( StringBuilder::new, StringBuilder::append, StringBuilder::append );
	    
	    // drop the trailing "; " separator
	    if ( terms.length() >= 2 ) {
	        // For "a; b; " the length is 6, so characters 4 to 6 are removed, leaving "a; b". With
	        // no terms the builder stays empty and the braces print as "{}".
	        terms.delete( terms.length() - 2, terms.length() );
	    }
	    
	    b.append( String.format( "[searchTerms: {%s}]; ", terms.toString() ) );
	    
	    Optional.ofNullable( aggInfo )
	     .ifPresent( e -> b.append( String.format( "[aggregation: %s]", e ) ) );
	    
	    return b.toString();
	}
}
