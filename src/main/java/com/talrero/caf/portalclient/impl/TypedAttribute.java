/*
 * Serializable record of four public fields, with value equality over all four: dataType,
 * displayName and name are strings, and value is any Object. The attribute contract's
 * gettypedattributes returns these in a Hashtable keyed by String.
 */
package com.talrero.caf.portalclient.impl;

import com.talrero.caf.wsclient.util.EqualsUtil;
import com.talrero.caf.wsclient.util.HashCodeUtil;

import java.io.Serializable;

public class TypedAttribute implements Serializable {
	private static final long serialVersionUID = -1420353358975265174L;

	public String dataType;
	public String displayName;
	public String name;
	public Object value;
	
	public boolean equals( Object aThat ){
	    if ( this == aThat ) return true;
	    if ( !(aThat instanceof TypedAttribute) ) return false;
	    TypedAttribute that = (TypedAttribute)aThat;
	  
	    return
	      EqualsUtil.areEqual(this.dataType, that.dataType) &&
	      EqualsUtil.areEqual(this.displayName, that.displayName) &&
	      EqualsUtil.areEqual(this.name, that.name) &&
	      EqualsUtil.areEqual(this.value, that.value);
	  }
	    
	/**
	 * Folds the four fields into the seed 23 in the order equals compares them, keeping equal
	 * attributes at equal hashes.
	 */
	public int hashCode( ){
	    int result = 23;

	    result = HashCodeUtil.hash( result, this.dataType );
	    result = HashCodeUtil.hash( result, this.displayName );
	    result = HashCodeUtil.hash( result, this.name );
	    result = HashCodeUtil.hash( result, this.value );
	    
	    return result;
	}
}
