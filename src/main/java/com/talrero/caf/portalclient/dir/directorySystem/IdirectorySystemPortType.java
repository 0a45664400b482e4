/*
 * Declares lookups that answer with a View or a ThingIDList: view takes a URI, authenticateuser
 * and the lookupprincipalby methods take strings, and the list methods return a ThingIDList
 * holding an array of URI.
 */
package com.talrero.caf.portalclient.dir.directorySystem;

import com.talrero.caf.portalclient.impl.ThingIDList;
import com.talrero.caf.portalclient.impl.URI;
import com.talrero.caf.portalclient.impl.View;

public interface IdirectorySystemPortType {
	public View view(URI x0);

	public View authenticateuser(String x0, String x1);
	
	public ThingIDList listroles();

	public ThingIDList listdirectoryservices();
	
	public ThingIDList listdirectoryservicetypes();
	
	public ThingIDList listprincipalattributeproviders(int x0);
			
	public View lookupprincipalbyid(String x0, int x1);
	
	public View lookupprincipalbydn(String x0, int x1);
	
	public View lookupprincipalbyalias(String x0);
}
