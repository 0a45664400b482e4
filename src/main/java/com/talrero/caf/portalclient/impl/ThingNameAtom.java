/*
 * Serializable holder of the strings desc, lang and name, with value equality over all three.
 * Unlike the other types here it declares no serialVersionUID, so the serialization runtime
 * computes one from the class shape. Changing the class can then stop older serialized forms from
 * being read.
 */
package com.talrero.caf.portalclient.impl;

import com.talrero.caf.wsclient.util.EqualsUtil;
import com.talrero.caf.wsclient.util.HashCodeUtil;

import java.io.Serializable;

public class ThingNameAtom implements Serializable {
	public String desc;
	public String lang;
	public String name;
	
	public boolean equals( Object aThat ){
	    if ( this == aThat ) return true;
	    if ( !(aThat instanceof ThingNameAtom) ) return false;
	    ThingNameAtom that = (ThingNameAtom)aThat;
	  
	    return
	      EqualsUtil.areEqual(this.desc, that.desc) &&
	      EqualsUtil.areEqual(this.lang, that.lang) &&
	      EqualsUtil.areEqual(this.name, that.name);
	  }
	    
	public int hashCode( ){
	    int result = 23;

	    result = HashCodeUtil.hash( result, this.desc );
	    result = HashCodeUtil.hash( result, this.lang );
	    result = HashCodeUtil.hash( result, this.name );
	    
	    return result;
	}
}
