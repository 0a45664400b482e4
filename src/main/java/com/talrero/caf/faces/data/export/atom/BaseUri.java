/*
 * Adapts BaseURI to getBaseUri/setBaseUri accessors that delegate to the inherited getBaseURI and
 * setBaseURI.
 */
package com.talrero.caf.faces.data.export.atom;

import com.talrero.caf.common.net.BaseURI;

public class BaseUri extends BaseURI {
	public BaseUri() {
		super();
	}
	
	public BaseUri(String baseUri) {
		setBaseUri(baseUri);
	}
	
	public String getBaseUri() {
		return getBaseURI();
	}
	
	public void setBaseUri(String x) {
		setBaseURI(x);
	}
}
