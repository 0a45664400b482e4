/*
 * Serializable wrapper around one array of URI with value equality. equals and hashCode both pass
 * the array to EqualsUtil and HashCodeUtil, seeded with 23, so how the elements are compared is up
 * to those helpers.
 */
package com.talrero.caf.portalclient.impl;

import com.talrero.caf.wsclient.util.EqualsUtil;
import com.talrero.caf.wsclient.util.HashCodeUtil;

import java.io.Serializable;

public class ThingIDList implements Serializable {
	private static final long serialVersionUID = 2540005547903830092L;
	
	public URI[] thingids;
	
	public boolean equals( Object aThat ){
	    if ( this == aThat ) return true;
	    if ( !(aThat instanceof ThingIDList) ) return false;
	    ThingIDList that = (ThingIDList)aThat;
	  
	    return
	      EqualsUtil.areEqual(this.thingids, that.thingids);
	  }
	    
	public int hashCode( ){
	    int result = 23;

	    result = HashCodeUtil.hash( result, this.thingids );
	    
	    return result;
	}
}
