/*
 * Serializable key and value pair of Object fields, shaped like ViewProperty; equals requires both
 * fields to match through EqualsUtil, and hashCode mixes them into a seed of 23. A mapItem never
 * equals a ViewProperty with the same contents, because each class's equals checks for its own
 * type.
 */
package com.talrero.caf.portalclient.impl;

import com.talrero.caf.wsclient.util.EqualsUtil;
import com.talrero.caf.wsclient.util.HashCodeUtil;

import java.io.Serializable;

public class mapItem implements Serializable {
	private static final long serialVersionUID = -4606385550071742675L;

	public Object key;
	public Object value;
	
	public boolean equals( Object aThat ){
	    if ( this == aThat ) return true;
	    if ( !(aThat instanceof mapItem) ) return false;
	    mapItem that = (mapItem)aThat;
	  
	    return
	      EqualsUtil.areEqual(this.key, that.key) &&
	      EqualsUtil.areEqual(this.value, that.value);
	  }
	    
	public int hashCode( ){
	    int result = 23;

	    result = HashCodeUtil.hash( result, this.key );
	    result = HashCodeUtil.hash( result, this.value );
	    
	    return result;
	}
}
