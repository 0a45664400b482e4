/*
 * Serializable key and value pair, both typed Object, with value equality over both.
 * View.getProperty scans arrays of these and skips entries whose key is null.
 */
package com.talrero.caf.portalclient.impl;

import com.talrero.caf.wsclient.util.EqualsUtil;
import com.talrero.caf.wsclient.util.HashCodeUtil;

import java.io.Serializable;

public class ViewProperty  implements Serializable {
	private static final long serialVersionUID = -2682097672358330216L;

	public Object key;
	public Object value;
	
	public boolean equals( Object aThat ){
	    if ( this == aThat ) return true;
	    if ( !(aThat instanceof ViewProperty) ) return false;
	    ViewProperty that = (ViewProperty)aThat;
	  
	    return
	      EqualsUtil.areEqual(this.key, that.key) &&
	      EqualsUtil.areEqual(this.value, that.value);
	  }
	    
	/**
	 * Hashes key then value, the same fields that equals compares.
	 */
	public int hashCode( ){
	    int result = 23;

	    result = HashCodeUtil.hash( result, this.key );
	    result = HashCodeUtil.hash( result, this.value );
	    
	    return result;
	}
}
