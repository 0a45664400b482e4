/*
 * Declares a contract addressed by URI values, with no implementation here: view returns one View,
 * the list and search methods return ListView results, and the add and remove methods each take
 * two URIs and return nothing. The ex variants take a PagingCookie, the same type a ListView
 * carries in its pagingCookie field.
 */
package com.talrero.caf.portalclient.dir.directoryService;

import com.talrero.caf.portalclient.impl.ListView;
import com.talrero.caf.portalclient.impl.PagingCookie;
import com.talrero.caf.portalclient.impl.URI;
import com.talrero.caf.portalclient.impl.View;

import java.util.Hashtable;

public interface IdirectoryServicePortType {
	public View view(URI x0);

	public ListView listprincipals(URI x0, int x1, int x2, int x3);

	public ListView listprincipalsex(URI x0, PagingCookie x1, int x2);

	public URI initializeprincipal(URI x0);

	public ListView searchdirectory(URI x0, String x1, int x2);

	public ListView searchdirectoryex(URI x0, PagingCookie x1, String x2, int x3);

	public View createprincipal(URI x0, Hashtable<String, ?> x1, int x2, String x3);

	public void deleteprincipal(URI x0);

	public void addprincipaltogroup(URI x0, URI x1);

	public void removeprincipalfromgroup(URI x0, URI x1);

	public void addprincipaltorole(URI x0, URI x1);

	public void removeprincipalfromrole(URI x0, URI x1);		
}
