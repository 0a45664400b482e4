/*
 * Serializable result that holds an array of View objects and a PagingCookie. equals compares both
 * fields through EqualsUtil, and hashCode folds the same two fields into a seed of 23 through
 * HashCodeUtil.
 */
package com.talrero.caf.portalclient.impl;

import com.talrero.caf.wsclient.util.EqualsUtil;
import com.talrero.caf.wsclient.util.HashCodeUtil;

import java.io.Serializable;

public class ListView implements Serializable {
	private static final long serialVersionUID = -4805458059952691180L;
	
	public PagingCookie pagingCookie;
    public View[] views;
	
	public boolean equals( Object aThat ){
	    if ( this == aThat ) return true;
	    if ( !(aThat instanceof ListView) ) return false;
	    ListView that = (ListView)aThat;
	  
	    return
	      EqualsUtil.areEqual(this.pagingCookie, that.pagingCookie) &&
	      EqualsUtil.areEqual(this.views, that.views);
	  }
	    
	public int hashCode( ){
	    int result = 23;

	    // Hash the same fields that equals compares, so equal lists keep equal hashes.
	    result = HashCodeUtil.hash( result, this.pagingCookie );
	    result = HashCodeUtil.hash( result, this.views );
	    
	    return result;
	}
}
