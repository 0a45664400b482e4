/*
 * Declares string-keyed alias operations on item URIs; PCAliasHelper.listAliases calls
 * listaliases2 to get the alias keys of one item.
 */
package com.talrero.caf.portalclient.alias.alias2;

import com.talrero.caf.portalclient.impl.AliasValue;
import com.talrero.caf.portalclient.impl.URI;

public interface Ialias2PortType {
	
	void createalias2(java.lang.String key, boolean overwrite, URI value);
	AliasValue lookupalias2(java.lang.String key);
	void removealias2(java.lang.String key);
	java.lang.String[] listaliases2(com.talrero.caf.portalclient.impl.URI itemURI);
	
	
}
