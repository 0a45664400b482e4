/*
 * Declares queries on a URI: view returns a View, three methods return ListView results, and the
 * two attribute methods return Hashtable maps from String to Object, getattributes taking a second
 * URI.
 */
package com.talrero.caf.portalclient.dir.principal;

import com.talrero.caf.portalclient.impl.ListView;
import com.talrero.caf.portalclient.impl.URI;
import com.talrero.caf.portalclient.impl.View;

import java.util.Hashtable;

public interface IprincipalPortType {
	public View view(URI x0);

	public ListView getgroupmembership(URI x0);

	public ListView getrolemembership(URI x0);

	public Hashtable<String, Object> getallattributes(URI x0);

	public Hashtable<String, Object> getattributes(URI x0, URI x1);

	public ListView getmembers(URI x0);
}
