/*
 * Serializable language, country and variant triple declared in this package, separate from
 * java.util.Locale, with value equality over all three fields.
 */
package com.talrero.caf.portalclient.impl;

import com.talrero.caf.wsclient.util.EqualsUtil;
import com.talrero.caf.wsclient.util.HashCodeUtil;

import java.io.Serializable;

public class Locale implements Serializable {
	private static final long serialVersionUID = -2507854372415033461L;
	
	public String language;
    public String country;    
    public String variant;
    
    public boolean equals( Object aThat ){
	    if ( this == aThat ) return true;
	    if ( !(aThat instanceof Locale) ) return false;
	    Locale that = (Locale)aThat;
	  
	    return
	      EqualsUtil.areEqual(this.language, that.language) &&
	      EqualsUtil.areEqual(this.country, that.country) &&
	      EqualsUtil.areEqual(this.variant, that.variant);
	  }
	    
	/**
	 * Starts at 23 and folds the three fields in the order equals checks them. A new field must go
	 * into both methods so equal locales still hash alike.
	 */
	public int hashCode( ){
	    int result = 23;

	    result = HashCodeUtil.hash( result, this.language );
	    result = HashCodeUtil.hash( result, this.country );
	    result = HashCodeUtil.hash( result, this.variant );
	    
	    return result;
	}
}
