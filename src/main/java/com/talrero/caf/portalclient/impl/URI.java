/*
 * Wraps one string value as a serializable portal URI whose equality and hash come from that value
 * alone, so equal strings, including two nulls, give equal URIs and equal hash codes.
 */
package com.talrero.caf.portalclient.impl;

import com.talrero.caf.wsclient.util.EqualsUtil;
import com.talrero.caf.wsclient.util.HashCodeUtil;

import java.io.Serializable;

/**
 * The WSDL form of a portal URI: its string value (see PortalClient.createAlias and
 * InProcHelper.toWsdlURI).
 */
public class URI implements Serializable {
	private static final long serialVersionUID = 3107623479470612734L;

	public String value;

	public boolean equals( Object aThat ){
	    if ( this == aThat ) return true;
	    if ( !(aThat instanceof URI) ) return false;
	    URI that = (URI)aThat;

	    return EqualsUtil.areEqual(this.value, that.value);
	  }

	public int hashCode( ){
	    int result = 23;

	    result = HashCodeUtil.hash( result, this.value );

	    return result;
	}

	/**
	 * Returns null when no value is set.
	 */
	public String toString() {
		return value;
	}
}
