/*
 * Serializable record of a URI and an array of ViewProperty key-value pairs, with value equality
 * over both fields and a lookup by key.
 */
package com.talrero.caf.portalclient.impl;

import com.talrero.caf.wsclient.util.EqualsUtil;
import com.talrero.caf.wsclient.util.HashCodeUtil;

import java.io.Serializable;

public class View implements Serializable {
	private static final long serialVersionUID = 7326393596689833405L;
	
	public URI uri;
	public ViewProperty[] properties; 

	public boolean equals( Object aThat ){
	    if ( this == aThat ) return true;
	    if ( !(aThat instanceof View) ) return false;
	    View that = (View)aThat;
	  
	    return
	      EqualsUtil.areEqual(this.uri, that.uri) &&
	      EqualsUtil.areEqual(this.properties, that.properties);
	  }
	    
	public int hashCode( ){
	    int result = 23;

	    result = HashCodeUtil.hash( result, this.uri );
	    result = HashCodeUtil.hash( result, this.properties );
	    
	    return result;
	}
	
	public Object getProperty(String propertyName) {
		Object val = null;
		if (properties != null) {
			// The loop does not stop at the first match, so with duplicate keys the last match
			// wins. Null comes back when properties is null, when nothing matches, or when the
			// matching value is null, and the caller can't tell these cases apart.
			for (int i = 0; i < properties.length; i++) {
				ViewProperty prop = properties[i];
				if (prop.key != null && prop.key.equals(propertyName)) {
					val = prop.value;
				}
			}
		}
		return val;
    }
}
