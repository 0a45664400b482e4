/*
 * Serializable bundle of thirteen public instance fields with value equality. equals requires
 * every one of them to match through EqualsUtil, and hashCode folds the same thirteen into a seed
 * of 23 in the same order. Instances appear as the pagingCookie of a ListView and as an argument
 * to the ex list and search methods of the directory service contract.
 */
package com.talrero.caf.portalclient.impl;

import com.talrero.caf.wsclient.util.EqualsUtil;
import com.talrero.caf.wsclient.util.HashCodeUtil;

import java.io.Serializable;

public class PagingCookie implements Serializable {
	private static final long serialVersionUID = 2276573633968442817L;
	
	public int end;
	public String order;
	public boolean orderAtoZ;
	public int pageCount;
	public int pageIndex;
	public int pageSize;
	public String queryString;
	public URI resourceID;
	public String sort;
	public int start;
	public int total;
	public URI userID;
	public String view;	
	/**
	 * These static constants are not instance state, so equals and hashCode leave them out.
	 */
	public static final String ASCENDING = "ascending";
	public static final String DESCENDING = "descending";
	public static final int ACTION_REFRESH = 3;
	   
    /**
     * A difference in any one field makes two cookies unequal; for example, two cookies that
     * differ only in pageIndex, 0 against 1, do not match.
     */
    public boolean equals( Object aThat ){
	    if ( this == aThat ) return true;
	    if ( !(aThat instanceof PagingCookie) ) return false;
	    PagingCookie that = (PagingCookie)aThat;
	  
	    return
	      EqualsUtil.areEqual(this.end, that.end) &&
	      EqualsUtil.areEqual(this.order, that.order) &&
	      EqualsUtil.areEqual(this.orderAtoZ, that.orderAtoZ) &&
	      EqualsUtil.areEqual(this.pageCount, that.pageCount) &&
	      EqualsUtil.areEqual(this.pageIndex, that.pageIndex) &&
	      EqualsUtil.areEqual(this.pageSize, that.pageSize) &&
	      EqualsUtil.areEqual(this.queryString, that.queryString) &&
	      EqualsUtil.areEqual(this.resourceID, that.resourceID) &&
	      EqualsUtil.areEqual(this.sort, that.sort) &&
	      EqualsUtil.areEqual(this.start, that.start) &&
	      EqualsUtil.areEqual(this.total, that.total) &&
	      EqualsUtil.areEqual(this.userID, that.userID) &&
	      EqualsUtil.areEqual(this.view, that.view);
	  }
	    
	/**
	 * A field added to the class must go into both lists; a field that is hashed but not compared
	 * would let equal cookies get different hashes.
	 */
	public int hashCode( ){
	    int result = 23;

	    result = HashCodeUtil.hash( result, this.end );
	    result = HashCodeUtil.hash( result, this.order );
	    result = HashCodeUtil.hash( result, this.orderAtoZ );
	    result = HashCodeUtil.hash( result, this.pageCount );
	    result = HashCodeUtil.hash( result, this.pageIndex );
	    result = HashCodeUtil.hash( result, this.pageSize );	    
	    result = HashCodeUtil.hash( result, this.queryString );
	    result = HashCodeUtil.hash( result, this.resourceID );
	    result = HashCodeUtil.hash( result, this.sort );
	    result = HashCodeUtil.hash( result, this.start );
	    result = HashCodeUtil.hash( result, this.total );
	    result = HashCodeUtil.hash( result, this.userID );
	    result = HashCodeUtil.hash( result, this.view );
	    
	    return result;
	}
}
